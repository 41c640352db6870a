/*
 * Drives a camp sign-up form: the user picks a class, adds members through a picker screen,
 * optionally picks a coupon, enters a contact name and phone, and confirms with an SMS code before
 * an order is submitted. Every network request goes through HttpService with this activity as the
 * callback. onSuccess dispatches on the integer type passed with each call: 1 for the class list,
 * 2 for the code hash, 3 for the coupon count, 4 for the price and 5 for the order. Class, member
 * and coupon changes each lead into resultMoney, which rebuilds the member ids and asks the server
 * for a new total. The fields goodsid, memberid, discountid and resultvertifacation are written by
 * these callbacks and read on confirm, so confirm can succeed only after they are filled.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.belvolio.R;
import com.belvolio.application.MyApplication;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.DownTimer;
import com.belvolio.server.MD5ForPwd;
import com.belvolio.server.MyListView;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *营地 报名流程
 *
 */
public class CampSignUpActivity extends BaseActivity implements View.OnClickListener, IHttpCallSuccessed{

	private MyListView mlistview;
	private CampSignUpClassAdapter adater;
	private Context context;
	private List<JSONObject> list;
	private List<JSONObject> memberlist;
	/**
	 * Position of the highlighted class row. Starting at 0 means the first class is selected, and
	 * its goods_id taken, as soon as the list is drawn.
	 */
	private int selection = 0;
	private String cid;
	private ImageView mbackimg;
	private TextView  mTitleName;
	private String phonenumber;
	private LinearLayout mUpdateLinear,mUpdateDiscountLinear,mDiscountContainLinear;
	private CampSignMainMemberAdapter memberadapter;
	private TextView mGetVertifacation;
	private EditText mName,mPhone,mVertifacation;
	/**
	 * goodsid and address are written by the class adapter, memberid by resultMoney, discountid by
	 * the coupon picker result, and resultvertifacation by the code request. The confirm handler
	 * reads all of them.
	 */
	private String  goodsid,address,orderamount,resultvertifacation,memberid,discountid;
	private MyListView mMemberlistview;
	private TextView mDiscountCount,mMakeSure,mtotalPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.campsignup);
		initview();
		setonclick();
		MyApplication.getInstance().addActivity(this);
		// Both requests use cid, so initview must run first to read it from the intent extras;
		// type 3 fetches the coupon count and type 1 the class list.
		HttpService.get().discountCount(this, 3, PromoteConfig.uid,cid);
		HttpService.get().campClassList(this, 1, cid);
	}
	public void initview() {
		cid = getIntent().getExtras().getString("cid");
		list = new ArrayList<JSONObject>();
		memberlist = new ArrayList<JSONObject>();
		mbackimg = (ImageView) findViewById(R.id.title_back);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mlistview = (MyListView) findViewById(R.id.campsignup_listview);
		mUpdateLinear = (LinearLayout) findViewById(R.id.campsignup_update_member);
		mMemberlistview =(MyListView)findViewById(R.id.campsignup_member_listview);
		mUpdateDiscountLinear =(LinearLayout)findViewById(R.id.campsignup_discount_linear);
		mDiscountContainLinear =(LinearLayout)findViewById(R.id.campsignup_discount_contain);
		mName = (EditText) findViewById(R.id.campsignup_name);
		mPhone = (EditText) findViewById(R.id.campsignup_phone);
		mVertifacation = (EditText) findViewById(R.id.campsignup_vertifacation);
		mGetVertifacation = (TextView) findViewById(R.id.campsignup_getvertifacation);
		mMakeSure = (TextView) findViewById(R.id.campsignup_makesure);
		mDiscountCount = (TextView) findViewById(R.id.campsignup_discount_count);
		mtotalPrice = (TextView) findViewById(R.id.campsignup_totalprice);
		mTitleName.setText("报名流程");
		adater = new CampSignUpClassAdapter(context, R.layout.item_camp_signup, list);
		mlistview.setAdapter(adater);
		memberadapter = new CampSignMainMemberAdapter(context, R.layout.item_signup_member, memberlist);
		mMemberlistview.setAdapter(memberadapter);
	}
	public void setonclick(){
		mbackimg.setOnClickListener(this);
		mUpdateLinear.setOnClickListener(this);
		mGetVertifacation.setOnClickListener(this);
		mUpdateDiscountLinear.setOnClickListener(this);
		mMakeSure.setOnClickListener(this);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selection = position;
				// Redrawing the whole list lets convert move the highlight to the new selection
				// and record its goods_id and address.
				adater.replaceAll(list);
				// The row's own price is shown at once and is replaced when the type 4 price reply
				// triggered by resultMoney arrives.
				mtotalPrice.setText("总价： ￥"+list.get(position).getString("price"));
				goodsid = list.get(position).getString("goods_id");
				resultMoney(goodsid,PromoteConfig.uid,discountid);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.campsignup_update_member:
		// The picker fills the application-wide list, so it is emptied first so that only the
		// members chosen this time come back.
		if(MyApplication.getInstance().getList()!=null){
			MyApplication.getInstance().getList().clear();
		}
			Intent intent = new Intent(CampSignUpActivity.this,UpdateMemberActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.campsignup_getvertifacation:
			phonenumber = mPhone.getText().toString().trim();
			if(DownTimer.isMobile(phonenumber)){
				// Counts down 60 seconds in 1-second ticks on the code button.
				DownTimer timer = new DownTimer(60000L, 1000L, mGetVertifacation);
				timer.start();
				// The reply, type 2, is stored as resultvertifacation and checked locally on
				// confirm rather than sent back with the order.
				HttpService.get().getVertifacation(this,2, PromoteConfig.uid,phonenumber);
			}else{
				ToastUtil.showShortToast(context,"请输入正确的手机号码");
				}	
			break;
		case R.id.campsignup_discount_linear:
			Intent intent2 = new Intent(context,DiscountActivity.class);
			intent2.putExtra("cid", cid);
			startActivityForResult(intent2, 3);
			break;
		case R.id.campsignup_makesure:
			String name = mName.getText().toString().trim();
			String phone = mPhone.getText().toString().trim();
			String verfication = mVertifacation.getText().toString().trim();
			// Checks run in this order and stop at the first missing value with a toast. memberid
			// is non-empty only after resultMoney has run with at least one member.
			if(TextUtils.isEmpty(goodsid)){
				ToastUtil.showShortToast(context,"请选择班级");
				return;
			}
			if(TextUtils.isEmpty(memberid)){
				ToastUtil.showShortToast(context,"请选择成员");
				return;
			}
			if(TextUtils.isEmpty(discountid)){
				// An absent coupon is sent as a single space, the same placeholder resultMoney
				// uses.
				discountid = " ";
			}
			if(TextUtils.isEmpty(name)){
				ToastUtil.showShortToast(context,"请输入联系人姓名");
				return;
			}
			if(TextUtils.isEmpty(phone)){
				ToastUtil.showShortToast(context,"请输入联系方式");
				return;
			}
			if(TextUtils.isEmpty(verfication)){
				ToastUtil.showShortToast(context,"请输入验证码");
				return;
			}
			// The entered code plus a fixed suffix is hashed with MD5 and compared with the hash
			// the server returned. The order is sent only on a match, and the dialog shown here is
			// closed in onSuccess or onFail for type 5.
			if(MD5ForPwd.EncoderByMd5(verfication+"mamajian").equals(resultvertifacation)){
				showDialog();
				HttpService.get().handOrder(this, 5,PromoteConfig.uid,cid,goodsid,memberid,discountid,name,phone);
			}else{
				ToastUtil.showShortToast(context,"验证码输入错误");
				return;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is handled; request code 2 is the member picker and 3 the
		// coupon picker.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case 2:
				// A copy: the shared list is cleared when the picker opens again, while these rows stay shown.
				if(MyApplication.getInstance().getList()!=null&&MyApplication.getInstance().getList().size()>0){
					memberlist = new ArrayList<JSONObject>(MyApplication.getInstance().getList());
					findViewById(R.id.campsingnup_nomember).setVisibility(View.GONE);
					memberadapter.replaceAll(memberlist);
				}
				// Runs even when no members came back; in that case resultMoney recomputes from
				// the members still listed, and with none it clears memberid and shows the
				// add-member toast.
				resultMoney(goodsid,PromoteConfig.uid,discountid);
				
				break;
			case 3:
				//优惠券
				mDiscountContainLinear.removeAllViews();
				View view = LayoutInflater.from(context).inflate(R.layout.itemdiscount, null);
				view.setBackgroundResource(R.drawable.addmembercheck);
				TextView mName = (TextView) view.findViewById(R.id.discount_name);
				TextView mtime = (TextView) view.findViewById(R.id.discount_time);
				ImageView mImage = (ImageView) view.findViewById(R.id.discount_check);
				mImage.setImageResource(R.drawable.membercheck);
				String name = data.getExtras().getString("name");
				String validity = data.getExtras().getString("time");
				discountid = data.getExtras().getString("discountid");
				// An empty id leaves the container empty, and resultMoney then sends a space in
				// its place.
				if(!TextUtils.isEmpty(discountid)){
					mName.setText(name);
					mtime.setText("有效期："+validity);
					mDiscountContainLinear.addView(view);
				}
				resultMoney(goodsid,PromoteConfig.uid,discountid);
				break;
			}
		}
	}
	//添加成员
	public void addMemberList(List<JSONObject>list ){
		// Builds a row for each entry whose delete button carries its index as a tag. Pressing
		// that button removes that index from the application-wide list and recomputes the price.
		for(int i = 0; i < list.size(); i++){
			View view = LayoutInflater.from(this).inflate(R.layout.item_signup_member, null);
			TextView mName = (TextView) view.findViewById(R.id.signup_item_name);
			TextView mSex = (TextView) view.findViewById(R.id.signup_item_sex);
			ImageView mImage = (ImageView) view.findViewById(R.id.signup_item_delete);
			mImage.setTag(i);
			mImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					MyApplication.getInstance().getList().remove(index);
					resultMoney(goodsid,PromoteConfig.uid,discountid);
				}
			});
			mName.setText(list.get(i).getString("name"));
			mSex.setText(list.get(i).getString("sex"));
			String memberid = list.get(i).getString("member_id");//成员id
		}
	}
	
	/**
	 * Renders class rows. Besides setting the row background, it records the goods_id and tiptext
	 * address of the row at selection, so drawing the list is what sets goodsid when no row has
	 * been tapped.
	 */
	public class CampSignUpClassAdapter extends QuickAdapter<JSONObject>{
		public CampSignUpClassAdapter(Context context, int layoutResId,
				List<JSONObject> data) {
			super(context, layoutResId, data);
		}
		@Override
		protected void convert(BaseAdapterHelper helper, final JSONObject item) {
			LinearLayout mVIew = helper.getView(R.id.campsignip_item_linear);
			LinearLayout mMap =helper.getView(R.id.campmap_location);//view上悬浮的地址信息
			
				helper.setText(R.id.campclass_name,item.getString("tiptext"));
				// Tapping the address overlay opens the map with the row's lat and lng strings,
				// passed under the keys latitude and longtitude.
				mMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,MapLocationActivity.class);
						intent.putExtra("latitude",item.getString("lat"));
						intent.putExtra("longtitude",item.getString("lng"));
						context.startActivity(intent);
					}
				});
			if(selection == helper.getPosition()){
				mVIew.setBackgroundResource(R.drawable.campsignupclasscheck);
				goodsid = item.getString("goods_id");
				address =  item.getString("tiptext");
			}else{
				mVIew.setBackgroundResource(R.drawable.campsignupclassnocheck);
			}
		}
		
	}
	@Override
	public void onSuccess(String data,int type) {
		
		switch (type) {
		case 1:
			// Rows are appended to list, so a second type 1 reply would add to the rows already
			// shown.
			List<JSONObject> templist = JSONObject.parseArray(data,JSONObject.class);
			if(templist!=null&&templist.size()>0){
				list.addAll(templist);
				adater.replaceAll(list);		
			}
			break;
		case 2:
			resultvertifacation = data;
			break;
		case 3:
			JSONObject obje = JSONObject.parseObject(data);
			// getIntValue yields 0 when the key is absent, which takes the no-coupon branch that
			// disables the coupon row and greys it out.
			int count = obje.getIntValue("coupontotle");
			if(count>0){
				mDiscountCount.setText(count+"张可用");
			}else{
				mDiscountCount.setText("暂无优惠券可用");
				mUpdateDiscountLinear.setClickable(false);
				mUpdateDiscountLinear.setEnabled(false);
				((ImageView)findViewById(R.id.campsignup_discount_arrow)).setImageResource(R.drawable.huiarrow);
				mDiscountCount.setTextColor(getResources().getColor(R.color.discountcolor));
			}
			break;
		case 4:
			JSONObject object = JSONObject.parseObject(data);
			mtotalPrice.setText("总价： ￥"+object.getString("order_amount"));
			break;
		case 5:
			stopDialog();
			JSONObject orderobject = JSONObject.parseObject(data);
			// The server's amount and order id, with the selected class address, go to the payment
			// screen. Finishing removes this form from the back stack.
			orderamount = orderobject.getString("order_amount");
			String orderid = orderobject.getString("order_id");
			ToastUtil.showShortToast(context, "订单提交成功");
			Intent intent = new Intent(context,PayActivity.class);
			intent.putExtra("orderid",orderid);
			intent.putExtra("resultMoney", orderamount);
			intent.putExtra("resultAddress", address);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onFail(int type) {
		// A failed order ends the wait the confirm started; HttpCallbackUtil shows why.
		if (type == 5) {
			stopDialog();
		}
	}
	/**
	 * Joins the member_id of each entry in memberlist with commas and stores the result in
	 * memberid; for example, ids 7 and 9 give 7,9, because the break skips the comma after the
	 * last id. With no members it clears memberid and asks for one. With no class it asks for one.
	 * Otherwise it requests the total as type 4. Swapping an empty coupon for a space changes only
	 * the parameter, not the field.
	 */
	public void resultMoney(String goodsid,String userid,String discountid){
		if(memberlist!=null&&memberlist.size()>0){
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < memberlist.size(); i++){
				String memid = memberlist.get(i).getString("member_id");
				sb.append(memid);
				if(i==memberlist.size() - 1){
					break;
				}
				sb.append(",");
			}
			memberid = sb.toString();
		}else{
			memberid = null;
		}
		if(TextUtils.isEmpty(memberid)){
			memberid = null;
			ToastUtil.showShortToast(context, "请添加成员");
			
		}else{
			if(TextUtils.isEmpty(discountid)){
				discountid = " ";
			}
			if(TextUtils.isEmpty(goodsid)){
				ToastUtil.showShortToast(context,"请选择班级");
			}else{
				HttpService.get().resultMoney(this, 4, goodsid, userid, memberid, discountid);
			}
		}
	}
	//报名流程成员
	public class CampSignMainMemberAdapter extends QuickAdapter<JSONObject>{
		public CampSignMainMemberAdapter(Context context, int layoutResId,
				List<JSONObject> data) {
			super(context, layoutResId, data);
		}
		@Override
		protected void convert(final BaseAdapterHelper helper, final JSONObject item) {
			helper.setText(R.id.signup_item_name,item.getString("name") );
			helper.setText(R.id.signup_item_sex, item.getString("sex"));
			ImageView mDelete = helper.getView(R.id.signup_item_delete);
			mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the row's current position, then recomputes the price and
					// redraws, so later rows shift up one place.
					memberlist.remove(helper.getPosition());
					resultMoney(goodsid,PromoteConfig.uid,discountid);
					memberadapter.replaceAll(memberlist);
				}
			});
		
		}
	}
}
