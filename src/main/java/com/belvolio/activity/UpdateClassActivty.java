/*
 * Loads the class locations for the given cid from the server and lets the user pick one location
 * and one of its time slots, then returns the choice to the caller. Each location object carries
 * its own "cktimelist" array of time slots, which becomes the time list whenever that location is
 * picked. Two pairs of grids share one location adapter and one time adapter, so the chosen
 * indexes live in activity fields and take effect when the adapters redraw. While drawing the
 * highlighted cells, the adapters also write the address, time, goodsid and oneprice fields. The
 * confirm button sends these four fields back with result code 1.
 */
package com.belvolio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.belvolio.R;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.JsonUtils;
import com.belvolio.server.MyGridView;
import com.belvolio.server.ToastUtil;

import java.util.ArrayList;
import java.util.List;

//添加修改班级信息
public class UpdateClassActivty extends BaseActivity implements View.OnClickListener, IHttpCallSuccessed {

	private Context context;
	private TextView mTitlename;
	private ImageView mBackImage;
	private GridView mAddressGrid, mTimeGrid;
	private TextView mBottomTime, mSelectAddress, mMakeSure,myTime;
	private ScrollView mScrollView;
	private MyGridView myAddressGrid, myTimeGrid;
	private LinearLayout mMainLinear, mMainAddressLinear;
	private RelativeLayout mTitle;//班级详情头布局
	/**
	 * Location objects from the server, in server order; only ever appended to, so indexes into it
	 * stay valid for the adapters.
	 */
	private List<JSONObject> list = null;
	/**
	 * Time slots of the current location; this field is replaced by the click handlers, while the
	 * adapter keeps its own copy filled through replaceAll.
	 */
	private List<JSONObject> timelist = null;
	private addressAdapter aAdapter;
	private timeAdapter tAdpter;
	/**
	 * Indexes of the highlighted cells, compared with each row's position in the adapters'
	 * convert; both start at 0 to match the first location seeding the time list.
	 */
	private int addressposition = 0;
	private int timeposition = 0;
	/**
	 * time is cktime followed directly by cktimeweek, set both on time clicks and while the
	 * selected time cell is drawn.
	 */
	private String cid,time;
	private String goodsid;
	private String address;
	private String oneprice;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updateclass);
		initview();
		setonclick();
		showDialog();
		setMsg("请稍后...");
		// Tag 1 routes the reply to the first case of onSuccess; cid is only read in initview, so
		// that call must come first.
		HttpService.get().addressTime(this, 1, cid);
	}

	public void initview() {
		context = this;
		// The launching Intent must carry extras with a "cid" entry, otherwise getExtras() can
		// return null here.
		cid = getIntent().getExtras().getString("cid");
		mTitlename = (TextView) findViewById(R.id.title_name);
		mBackImage = (ImageView) findViewById(R.id.title_back);
		mTitlename.setText("添加/修改班级信息");
		
		mAddressGrid = (GridView) findViewById(R.id.updateclass_address_grid);
		mTimeGrid = (GridView) findViewById(R.id.updateclass_time_grid);
		myAddressGrid = (MyGridView) findViewById(R.id.myupdateclass_address_grid);
		myTimeGrid = (MyGridView) findViewById(R.id.myupdateclass_time_grid);
		mBottomTime = (TextView) findViewById(R.id.bottom_time);
		mScrollView = (ScrollView) findViewById(R.id.updateclass_scrollview);
		mMainLinear = (LinearLayout) findViewById(R.id.updateclass_main_linear);
		mMainAddressLinear = (LinearLayout) findViewById(R.id.main_address_linear);
		mSelectAddress = (TextView) findViewById(R.id.updateclass_select_address);
		mMakeSure = (TextView) findViewById(R.id.updateclass_makesure);
		myTime = (TextView) findViewById(R.id.myupdateclass_time);
		mTitle = (RelativeLayout) findViewById(R.id.title_title);
		list = new ArrayList<JSONObject>();
		timelist = new ArrayList<JSONObject>();

		// Each adapter backs both the plain and the MyGridView grid, so one replaceAll refreshes
		// both views.
		aAdapter = new addressAdapter(context, R.layout.address_class_item, list);
		tAdpter = new timeAdapter(context, R.layout.item_address_time, timelist);

		mTimeGrid.setAdapter(tAdpter);
		mAddressGrid.setAdapter(aAdapter);
		myTimeGrid.setAdapter(tAdpter);
		myAddressGrid.setAdapter(aAdapter);
		mAddressGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中该地点后所有的时间列表
				timelist = JsonUtils.getListFromFastJson(list.get(position), "cktimelist");
				addressposition = position;
				timeposition = 0;
				// The location list is unchanged; it is passed again only to force a redraw so the
				// highlight moves to the new position.
				aAdapter.replaceAll(list);
				tAdpter.replaceAll(timelist);
			}
		});

		mTimeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: cktime "10:00" and cktimeweek "Sat" give the time "10:00Sat".
				time = timelist.get(position).getString("cktime")+timelist.get(position).getString("cktimeweek");
				timeposition = position;
				tAdpter.replaceAll(timelist);
			}
		});

		myAddressGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				timelist = JsonUtils.getListFromFastJson(list.get(position), "cktimelist");
				addressposition = position;
				timeposition = 0;
				aAdapter.replaceAll(list);
				tAdpter.replaceAll(timelist);
				// Set here directly, and set again by the adapter when the highlighted cell is
				// drawn.
				address = list.get(position).getString("point_name");
				ToastUtil.showShortToast(context, "请选择上课时间");
				// 滚动到上课时间区域
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						// location[1] is the screen Y of the time header; values below 0 are
						// clamped to 0, and anything under 1000 becomes 1200. For example, Y 400
						// gives a scroll of 1200, and Y 1500 gives 1500.
						int[] location = new int[2];
						myTime.getLocationOnScreen(location);
						int distance = location[1];
						if (distance < 0)
							distance = 0;
						if (distance < 1000) {
							distance = 1200;
						}
						// The view is reset to the top first, so scrollBy moves to an absolute
						// offset rather than adding to the current scroll.
						mScrollView.scrollTo(0, 0);
						mScrollView.scrollBy(0, distance);
					}
				});

			}

		});

		myTimeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Unlike the other time grid, this one does not set time itself; time, goodsid and
				// oneprice are filled when timeAdapter redraws the selected cell.
				timeposition = position;
				tAdpter.replaceAll(timelist);

			}

		});

	}

	public void setonclick() {
		mBackImage.setOnClickListener(this);
		mBottomTime.setOnClickListener(this);
		mMakeSure.setOnClickListener(this);
		mAddressGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateclass_makesure:
			// The extras hold whatever the last click or redraw stored; if no data arrived, all
			// four are null.
			Intent intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("time", time);
			intent.putExtra("goodsid", goodsid);
			intent.putExtra("oneprice", oneprice);
			setResult(1,intent);
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.bottom_time:
			// Hides the location section together with the bottom bar and the location prompt,
			// leaving only the time part.
			mMainAddressLinear.setVisibility(View.GONE);
			mBottomTime.setVisibility(View.GONE);
			mSelectAddress.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public void onSuccess(String result, int tag) {
		switch (tag) {
		case 1:
			stopDialog();
			// The reply must be a JSON array of objects; a null or empty result leaves both lists
			// as they were.
			List<JSONObject> atemplist = JSON.parseArray(result,JSONObject.class);
			if (atemplist != null && atemplist.size() > 0) {
				list.addAll(atemplist);// 地点列表
				aAdapter.replaceAll(list);
				// 时间列表，以后台传过来的第一个地点为基准
				List<JSONObject> ttemplist = JsonUtils.getListFromFastJson(list.get(0), "cktimelist");
				if(ttemplist!=null&&ttemplist.size()>0){
					timelist.addAll(ttemplist);
					tAdpter.replaceAll(timelist);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFail(int tag) {
		// On failure only the dialog is dismissed; the grids keep whatever they already showed.
		stopDialog();
	}

	private class addressAdapter extends QuickAdapter<JSONObject> {

		public addressAdapter(Context context, int layoutResId, List<JSONObject> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, final JSONObject item) {
			// Each location cell shows point_name, and its map area opens MapLocationActivity with
			// the item's lat and lng strings.
			TextView view = helper.getView(R.id.map_address_item);
			LinearLayout mLinear = helper.getView(R.id.address_class_linear);
			LinearLayout mMapLocation = helper.getView(R.id.map_location);
			mMapLocation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MapLocationActivity.class);
					intent.putExtra("latitude", item.getString("lat"));
					intent.putExtra("longtitude", item.getString("lng"));
					context.startActivity(intent);
					
				}
			});
			view.setText(item.getString("point_name"));
			// Drawing the selected cell also stores its point_name in the activity's address
			// field.
			if (helper.getPosition() == addressposition) {
				address = item.getString("point_name");
				mLinear.setBackgroundResource(R.drawable.addresstimecheck);
				view.setTextColor(context.getResources().getColor(R.color.textcolotcheck));
			} else {
				mLinear.setBackgroundResource(R.drawable.addresstimenocheck);
				view.setTextColor(context.getResources().getColor(R.color.itemtextcolor));
			}
		}
	}

	private class timeAdapter extends QuickAdapter<JSONObject> {

		public timeAdapter(Context context, int layoutResId, List<JSONObject> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, JSONObject item) {
			TextView view = helper.getView(R.id.address_time_item);
			// The cell shows three lines: start time, time limit and price.
			view.setText(item.getString("cktime") + "\n" + item.getString("timelimit") + "\n"
					+" ￥"+ item.getString("price"));
			if (helper.getPosition() == timeposition) {
				// Drawing the selected slot stores its time, goods_id and price and updates the
				// confirm label; for example, price "99" gives "确定(￥99)".
				time = item.getString("cktime")+item.getString("cktimeweek");
				goodsid = item.getString("goods_id");
				view.setBackgroundResource(R.drawable.addresstimecheck);
				view.setTextColor(context.getResources().getColor(R.color.textcolotcheck));
				String price = "￥" +item.getString("price");
				oneprice = item.getString("price");
				mMakeSure.setText("确定(" + price + ")");
			} else {
				view.setBackgroundResource(R.drawable.addresstimenocheck);
				view.setTextColor(context.getResources().getColor(R.color.itemtextcolor));
			}
		}
	}
}
