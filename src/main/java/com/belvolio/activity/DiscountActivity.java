/*
 * Shows a list of coupons fetched from the server for a given cid, lets the user pick at most one,
 * and hands the pick back to the calling screen. onCreate reads cid, builds the views and sends a
 * type 1 discountList request; onSuccess appends the parsed JSON array to the shared list and
 * refreshes the adapter. A row tap toggles selectionpostion and rebinds every row, and
 * DiscountAdapter.convert, when it binds the selected row, copies that coupon's name, time and id
 * into activity fields. The confirm button returns those fields with result code 3.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.belvolio.R;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.List;

public class DiscountActivity extends BaseActivity implements IHttpCallSuccessed{
	
	private ListView mlistview;
	private ImageView mbackimg;
	private TextView mMakeSure;
	private List<JSONObject> list;
	private DiscountAdapter adapter;
	private String cid;
	private TextView mtitlename;
	/**
	 * -1 means no coupon is selected; a tap on the selected row puts it back to -1.
	 */
	private int selectionpostion=-1;
	
	private String name,time,discountid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount);
        // If the intent has no extras, getExtras() returns null and the exception is caught, so
        // cid stays null and the request below is still sent with it.
        try {
        	cid  = getIntent().getExtras().getString("cid");
        }catch (Exception e) {
        	e.printStackTrace();
        }
        initview();
        setonclick();
        // The type value 1 is echoed back to onSuccess, which only handles this case.
        HttpService.get().discountList(this, 1, PromoteConfig.uid,cid);
    }
    
    public void  initview(){
    	mbackimg=(ImageView)findViewById(R.id.title_back);
    	mtitlename = (TextView)findViewById(R.id.title_name);
    	mlistview = (ListView)findViewById(R.id.discount_listview);
    	mMakeSure = (TextView)findViewById(R.id.discount_makesure);
    	mtitlename.setText("使用优惠券");
    	list = new ArrayList<JSONObject>();
    	// The adapter gets the same list object that onSuccess later appends to.
    	adapter = new DiscountAdapter(this, R.layout.item_new_discount, list);
    	mlistview.setAdapter(adapter);
    }
    public void setonclick(){
    	mbackimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscountActivity.this.finish();
			}
		});
    	
    	mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with row 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
				if(selectionpostion==position){
					selectionpostion=-1;
				}else{
					selectionpostion=position;
				}
				// discountid becomes non-null again only when convert binds the selected row, so
				// it stays null while nothing is selected.
				discountid=null;
				// Rebinding runs convert for the rows, which redraws the check marks and refills
				// the selection fields.
				adapter.replaceAll(list);
			}
		});
    	
    	mMakeSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name",name);
				intent.putExtra("time",time);
				intent.putExtra("discountid", discountid);
				// The caller reads the extras name, time and discountid under result code 3.
				setResult(3, intent);
				finish();
			}
		});
    }

	@Override
	public void onSuccess(String data, int type) {
		switch (type) {
		case 1: {
			List<JSONObject> templist = JSONObject.parseArray(data,
					JSONObject.class);
			if (templist != null && templist.size() > 0) {
				list.addAll(templist);
				adapter.replaceAll(list);
			}
			break;
		}

		}
	}

	@Override
	public void onFail(int type) {

	}
	
	public class DiscountAdapter extends QuickAdapter<JSONObject>{

		public DiscountAdapter(Context context, int layoutResId, List<JSONObject> data) {
			super(context, layoutResId, data);
		}
		@Override
		protected void convert(BaseAdapterHelper helper, JSONObject item) {
			View view =helper.getView(R.id.newdiscount_item);
			RelativeLayout detailInfo =helper.getView(R.id.newdiscount_detail_info);
			ImageView mcheck = helper.getView(R.id.newdiscount_check);
			ImageView img = helper.getView(R.id.newdiscount_detail_img);
			TextView mdetailinfo=helper.getView(R.id.newdiscount_info);
			
			// Each "@@" in use_info becomes a line break.
			mdetailinfo.setText(item.getString("use_info").replace("@@", "\n"));
			
			// Binding the selected row also writes the coupon's data into the activity fields that
			// the confirm button sends.
			if(helper.getPosition()==selectionpostion){//当前选中
				view.setBackgroundResource(R.drawable.discountcheck);
				name=item.getString("coupon_card_name");
				// With start_time A and end_time B, time becomes "A—B".
				time=item.getString("start_time")+"—"+item.getString("end_time");
				discountid=item.getString("coupon_id");
				mcheck.setImageResource(R.drawable.membercheck);
			}else{
				mcheck.setImageResource(R.drawable.membernocheck);
				// The down arrow is only set for unselected rows.
				img.setImageResource(R.drawable.down);
				view.setBackgroundResource(R.drawable.disocuntnocheck);
			}
			
			helper.setText(R.id.newdiscount_name, item.getString("coupon_card_name"));
			helper.setText(R.id.newdiscount_price, item.getString("coupon_price"));
			helper.setText(R.id.newdiscount_number, "券号: "+item.getString("coupon_sn"));
			helper.setText(R.id.newdiscount_time, item.getString("start_time")+"—"+item.getString("end_time"));
		}
	}
}
