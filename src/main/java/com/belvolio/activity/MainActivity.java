/*
 * Hosts the app's main screen, which switches among three tab fragments from a bottom radio group
 * and shows the signed-in user's avatar and name from the "userInfo" preferences. At creation it
 * requests the city list and starts Baidu location; the first usable location fix picks a city id,
 * shows or hides the second and third tabs, and asks for an ad for that city. HTTP replies come
 * back through onSuccess by type: type 1 fills the city list that the location handler matches
 * against, and type 2 builds an ad dialog shown at most once per day. A broadcast receiver
 * refreshes the header on login, logout and avatar change.
 */
package com.belvolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belvolio.R;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.CustomDialog;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.TimeUtil;
import com.belvolio.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, IHttpCallSuccessed{
	private FragmentManager fragemanager = null;
	private RadioGroup mainBttomRadioGroup = null;
	private RadioButton books_rb, class_rb, camp_rb;
	private LocationClient mLocationClient;
	/**
	 * Set once a location fix with a province has been handled, so the city choice, ad request and
	 * saved location happen a single time.
	 */
	private boolean isFirstLoc;
	/**
	 * Whether the located city has courses; drives tab visibility and the "avacation" location
	 * value on every location callback.
	 */
	private boolean isShow;

	private MyBooksFragment mBookFragment;
	private ClassCoruseFragment mClassFragment;
	private CampFragment mCampFragment;
	private SharedPreferences sp = null;
	private SharedPreferences avavationsp=null;

	private MyReciver reciver;
	private Intent mBroaseIntent = new Intent();
	/**
	 * Fragment tags let onCreate find fragments the fragment manager restored after recreation
	 * instead of adding duplicates.
	 */
	private String bookTag="lifeselect";
	private String classTag="evalue";
	private String campTag="myself";
	private RoundImageView mHeadImage;
	private TextView mUsrName;
	private String uid;
	private LinearLayout mUsrLinear;
	/**
	 * Index of the tab to show on the next onResume (0, 1 or 2); kept in step with the radio
	 * selection.
	 */
	private int item=0;
	/**
	 * City rows from the type 1 cityList reply; each row is read for its "city" name and
	 * "city_id".
	 */
	private List<JSONObject> list;
	/**
	 * City id from saved preferences or the located city; sent with the ad request and saved as
	 * "location".
	 */
	private String cityid;
	private View dialogview;
	private ImageView mdialogbannerimg;
	private TextView mtitle, mcontent,madtopic,madtopic1;
	/**
	 * Created anew for each type 2 ad reply and dismissed from the banner's click handler.
	 */
	private Dialog mDialog;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHeadImage=(RoundImageView) findViewById(R.id.userheadimg);
		mUsrName=(TextView) findViewById(R.id.username);
		mUsrLinear=(LinearLayout) findViewById(R.id.userlinear);
		dialogview=LayoutInflater.from(this).inflate(R.layout.concerndetailad, null);
		mdialogbannerimg=(ImageView) dialogview.findViewById(R.id.ad_img);
		mtitle=(TextView) dialogview.findViewById(R.id.ad_title);
		mcontent=(TextView) dialogview.findViewById(R.id.ad_content);
		madtopic=(TextView) dialogview.findViewById(R.id.ad_topic);
		madtopic1=(TextView) dialogview.findViewById(R.id.ad_topic1);
		// Reply arrives in onSuccess as type 1 and fills list, which the location handler needs
		// for places outside the province matched by name.
		HttpService.get().cityList(this, 1);
		// 初始化定位
		mLocationClient = new LocationClient(this);
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The listener runs every second until a fix is handled and the client is stopped.
		option.setScanSpan(1000);// 1秒定位一次
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		sp=getSharedPreferences("userInfo", MODE_PRIVATE);
		avavationsp=getSharedPreferences("avacation", MODE_PRIVATE);
		PromoteConfig.login=sp.getBoolean("isLogin", false);
		if(PromoteConfig.login){
			uid=sp.getString("user_id", null);
			String avator=sp.getString("avatar", null);
			String nickname=sp.getString("realname", null);
			String cityids=sp.getString("location", null);
			// A logged-in user with no saved location falls back to city id "1", the same id used
			// for a fix in the named province.
			if(TextUtils.isEmpty(cityids)){
				cityid=Integer.toString(1);
			}else{
				cityid=cityids;
			}
			String phone=sp.getString("phone", null);
			PromoteConfig.password=sp.getString("authyk", null);
			PromoteConfig.cityid=cityid;
			PromoteConfig.phone=phone;
			PromoteConfig.uid=uid;
			if(!TextUtils.isEmpty(avator)){
				ImageLoader.getInstance().displayImage(avator, mHeadImage);
			}else{
				mHeadImage.setImageResource(R.drawable.login_head);
			}
			if(!TextUtils.isEmpty(nickname)){
				mUsrName.setText(nickname);
			}
		}else{
			mHeadImage.setImageResource(R.drawable.login_head);
		}
		fragemanager = getSupportFragmentManager();
		// After recreation the manager has already re-added the fragments, so they are looked up
		// by tag; leaving the fields null would make setChioceItem add a second copy.
		if (savedInstanceState != null) {
			// 恢复已有的fragment
				mBookFragment= (MyBooksFragment) fragemanager.findFragmentByTag(bookTag);
				mClassFragment = (ClassCoruseFragment) fragemanager.findFragmentByTag(classTag);
				mCampFragment = (CampFragment) fragemanager.findFragmentByTag(campTag);
		}
		
		mainBttomRadioGroup = (RadioGroup) findViewById(R.id.main_rg);
		books_rb = (RadioButton) findViewById(R.id.main_books_rb);
		class_rb = (RadioButton) findViewById(R.id.main_class_rb);
		camp_rb = (RadioButton) findViewById(R.id.main_camp_rb);
		mainBttomRadioGroup.setOnCheckedChangeListener(this);
		reciver=new MyReciver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("message");//有通知
		filter.addAction("exitout");//退出
		filter.addAction("success");//登录成功
		filter.addAction("havemessage");//有新通知
		filter.addAction("avatar");//头像
		filter.addAction("english");
		registerReceiver(reciver, filter);
		mUsrLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(PromoteConfig.login){
					goPersonCenterActivity();
				}else{
					// Resetting item makes the first tab show when this screen resumes after
					// login.
					goLoginActivity();
					item=0;
				}
			}
		});
		// Created after the request and listener are set up; onSuccess and onReceiveLocation both
		// use it.
		list=new ArrayList<JSONObject>();
		
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	/**
	 * 当radioButton按钮发生改变时，调用到此方法，我们可以监听按钮的改变来操作fragment的替换。
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Highlights the chosen button's text, greys the other two, shows the matching fragment
		// and records the index for onResume.
		switch (checkedId) {
		case R.id.main_books_rb:
			books_rb.setTextColor(getResources().getColor(R.color.textcolotcheck));
			class_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			camp_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			setChioceItem(0);
			item=0;
			break;
		case R.id.main_class_rb:
			books_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			class_rb.setTextColor(getResources().getColor(R.color.textcolotcheck));
			camp_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			setChioceItem(1);
			item=1;
			break;
		case R.id.main_camp_rb:
			books_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			class_rb.setTextColor(getResources().getColor(R.color.textcolornormal));
			camp_rb.setTextColor(getResources().getColor(R.color.textcolotcheck));
			setChioceItem(2);
			item=2;
			break;
		default:
			break;
		}
	}
	/**
	 * 设置点击项
	 * @param index
	 * 每个tab页对应下标0 1 2 
	 */
	public void setChioceItem(int index){
		// Every existing tab fragment is hidden first, then the chosen one is shown, or created
		// and added on first use, in one transaction, so exactly one tab is visible.
		FragmentTransaction transaction = fragemanager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mBookFragment == null) {
				mBookFragment = new MyBooksFragment();
				transaction.add(R.id.main_fragement_content, mBookFragment, bookTag);
			} else {
				transaction.show(mBookFragment);
			}
			break;
		case 1:
			if (mClassFragment == null) {
				mClassFragment = new ClassCoruseFragment();
				transaction.add(R.id.main_fragement_content, mClassFragment,classTag);
			} else {
				transaction.show(mClassFragment);
			}
			break;
		case 2:
			if (mCampFragment == null) {
				mCampFragment = new CampFragment();
				transaction.add(R.id.main_fragement_content, mCampFragment,campTag);
			} else {
				transaction.show(mCampFragment);
			}
			break;

		default:
			break;
		}
		transaction.commit();
	}
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments not yet created are null and skipped; only fragments this activity created or
		// restored are hidden.
		if (mBookFragment != null) {
			transaction.hide(mBookFragment);
		}
		if (mClassFragment != null) {
			transaction.hide(mClassFragment);
		}
		if (mCampFragment != null) {
			transaction.hide(mCampFragment);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location, which a handled fix may already have done, and unregisters the receiver
		// registered in onCreate.
		mLocationClient.stop();
	
		unregisterReceiver(reciver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reselects the remembered tab; if the button was not already checked, setChecked also
		// fires onCheckedChanged, which runs setChioceItem again with the same index.
		if(item==0){
			setChioceItem(0);
			books_rb.setChecked(true);
		}else if(item==1){
			setChioceItem(1);
			class_rb.setChecked(true);
		}else if(item==2){
			setChioceItem(2);
			camp_rb.setChecked(true);
		}
	}

	public void goLoginActivity(){
		Intent intent=new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	public void goPersonCenterActivity(){
		Intent intent=new Intent();
		intent.setClass(this, PersonCenterActivity.class);
		startActivity(intent);
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			SharedPreferences.Editor editor= sp.edit();
			// isFirstLoc becomes true only after a fix with a non-null province has been handled,
			// so a fix without a province, or one outside Sichuan before the city list has
			// arrived, is skipped and the next one retried; the one handled fix sets the city,
			// tabs and saved location.
			if (!isFirstLoc) {
				PromoteConfig.city=location.getCity();
				PromoteConfig.area=location.getDistrict();
				PromoteConfig.lat=Double.toString(location.getLatitude());
				PromoteConfig.lng=Double.toString(location.getLongitude());
				// Example: province containing "四川省" takes the first branch even with an empty
				// list; any other non-null province is handled only once list has rows, otherwise
				// the fix is skipped.
				if(location.getProvince()!=null && (location.getProvince().contains("四川省") || list.size()>0)){
					if(location.getProvince().contains("四川省")){
						PromoteConfig.areacity="四川省";
						PromoteConfig.cityid=Integer.toString(1);
						cityid=Integer.toString(1);
						isShow=true;
						// Binds the located city name as a push tag; both callbacks are empty, so
						// a failed bind is ignored.
						CloudPushService pushService = PushServiceFactory.getCloudPushService();
						pushService.bindTag(1, new String[] {PromoteConfig.city}, "nidaye", new CommonCallback() {
						    @Override
						    public void onSuccess(String s) {
						    }
						    @Override
						    public void onFailed(String s, String s1) {
						    }
						});
						}else{
							// Substring match of the located city against the names from the
							// cityList reply (type 1), which has arrived by now; with no match
							// the tabs stay hidden.
							for(int i=0;i<list.size();i++){
								if(location.getCity().contains(list.get(i).getString("city"))){
									cityid=list.get(i).getString("city_id");
									PromoteConfig.cityid=cityid;
									isShow=true;
									break;
								}
							}
						}
					
						
					// Set even when no city name matched, so an unmatched fix ends location and
					// still requests an ad with the earlier cityid.
					isFirstLoc = true;
					mLocationClient.stop();
					// Reply comes back to onSuccess as type 2 and may open the ad dialog.
					HttpService.get().getDetailConcernAd(MainActivity.this,2, cityid);
					if(!TextUtils.isEmpty(cityid)){
						editor.putString("location", cityid);
						editor.commit();
					}
				}							
			}
			// Runs on every callback, including before a fix is handled, so the tabs stay hidden
			// until isShow becomes true.
			SharedPreferences.Editor avaedito=avavationsp.edit();
			// The tabs are hidden until a fix matches a city with courses, then shown again.
			if(!isShow){
				class_rb.setVisibility(View.GONE);
				camp_rb.setVisibility(View.GONE);
				avaedito.putString("location", "buxiaode");
			}else{
				class_rb.setVisibility(View.VISIBLE);
				camp_rb.setVisibility(View.VISIBLE);
				avaedito.putString("location", "sichuan");
			}
			avaedito.commit();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	private class MyReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// "message" and "havemessage" are registered but do nothing here.
			if(intent.getAction().equals("message")){
				
			}else if(intent.getAction().equals("exitout")){
				// Logout only resets the header; PromoteConfig.login is left as it is.
				mHeadImage.setImageResource(R.drawable.login_head);
				mUsrName.setText("");	
			}else if(intent.getAction().equals("success")){
				uid=sp.getString("user_id", null);
				String avator=sp.getString("avatar", null);
				String nickname=sp.getString("realname", null);
				// This local cityid hides the field, so a login updates PromoteConfig.cityid but
				// not the id this activity sends with requests.
				String cityid=sp.getString("location", null);
				String phone=sp.getString("phone", null);
				PromoteConfig.password=sp.getString("authyk", null);
				PromoteConfig.cityid=cityid;
				PromoteConfig.phone=phone;
				PromoteConfig.uid=uid;
				PromoteConfig.login=true;
				if(!TextUtils.isEmpty(avator)){
					ImageLoader.getInstance().displayImage(avator, mHeadImage);
				}else{
					mHeadImage.setImageResource(R.drawable.login_head);
				}
				if(!TextUtils.isEmpty(nickname)){
					mUsrName.setText(nickname);
				}
			}else if(intent.getAction().equals("havemessage")){
			}else if(intent.getAction().equals("avatar")){
				// The new avatar URL comes as the "avatar" extra of the broadcast.
				String imgurl=intent.getExtras().getString("avatar");
				ImageLoader.getInstance().displayImage(imgurl, mHeadImage);
			}else if(intent.getAction().equals("english")){
				// Only changes the remembered tab; the switch happens on the next onResume.
				item=0;
			}
			
		}
		
	}
	@Override
	public void onSuccess(String data, int type) {
		switch (type) {
		case 1:
			// An empty or unparsable reply leaves list unchanged, so only places in the named
			// province can enable the tabs.
			List<JSONObject> templist = JSONObject.parseArray(data, JSONObject.class);
			if (templist != null && templist.size() > 0) {
				list.addAll(templist);
			}
			break;
		case 2:
			// "noad" means no ad for this city; nothing is shown.
			if(!data.equals("noad")){
				String oldtime=sp.getString("adtime", null);
				if(!TextUtils.isEmpty(oldtime)){
					// "adtime" holds the day the ad was last shown; a matching day returns before
					// the dialog is built, which limits the ad to once per day.
					if(oldtime.equals(TimeUtil.getTodayTime())){
						return;
					}
				}
				JSONObject object=JSONObject.parseObject(data);
				String bannerimg=object.getString("banner");
				BitmapUtils bitmaputils=new BitmapUtils(this);
				bitmaputils.configDefaultLoadFailedImage(R.drawable.bannerdefault);
				if(!TextUtils.isEmpty(bannerimg)){
					bitmaputils.display(mdialogbannerimg, bannerimg);
				}
				final String title=object.getString("title");
				if(!TextUtils.isEmpty(title)){
					mtitle.setText(title);
				}
				JSONArray array=object.getJSONArray("content");
				// Each content entry becomes one line with a trailing newline; a missing or empty
				// array leaves the text empty.
				StringBuffer sb=new StringBuffer();
				if(array!=null && array.size()>0){
					for(int i=0;i<array.size();i++){
						sb.append(array.get(i)).append("\n");
					}
				}
				mcontent.setText(sb.toString());
				final String link=object.getString("link");
				// getIntValue gives 0 when "cid" is absent, which routes a click to the link
				// branch.
				final int cid=object.getIntValue("cid");
				dialogview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A positive cid opens the course detail screen through PromoteConfig.cid;
						// otherwise a non-empty link opens in the web view; the dialog closes in
						// either case.
						if(cid>0){
							Intent intent=new Intent(MainActivity.this,ClassCourseDetailActivity.class);
							intent.putExtra("state", 2);
							PromoteConfig.cid=Integer.toString(cid);
							startActivity(intent);
						}else{
							if(!TextUtils.isEmpty(link)){
								Intent intent=new Intent(MainActivity.this,WebViewActivity.class);
								intent.putExtra("url", link);
								intent.putExtra("title", title);
								intent.putExtra("flag", false);
								startActivity(intent);
							}
						}
						mDialog.dismiss();
					}
				});
				mDialog=new CustomDialog(this, R.style.dialog);
				mDialog.setContentView(dialogview,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				mDialog.show();
				Display display  =getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp=mDialog.getWindow().getAttributes();
				// Width is set after show and is 180 pixels narrower than the screen, e.g. 1080
				// gives 900.
				lp.width=display.getWidth()-180;
				mDialog.getWindow().setAttributes(lp);
				SharedPreferences.Editor adeditor=sp.edit();
				// Recorded only after the dialog has been shown, so a reply that fails before this
				// point allows another try the same day.
				adeditor.putString("adtime", TimeUtil.getTodayTime());
				adeditor.commit();
				final String topic=object.getString("keystr1");
				final String topic1=object.getString("keystr2");
				// Appending "" prints a missing key as the text "null" rather than passing null to
				// setText.
				madtopic.setText(topic+"");
				madtopic1.setText(topic1+"");
			}
			break;
		}
	}

	@Override
	public void onFail(int type) {
		
	}
	
}
