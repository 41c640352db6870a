/*
 * Runs a sign-up screen that gathers a class, a list of members and an optional discount, then
 * submits an order and opens the payment screen. Class, member and discount choices come back from
 * child screens through onActivityResult. Each change re-asks the server for the total price via
 * resultMoney. Every HTTP reply arrives in onSuccess or onFail, keyed by a request type from 1 to
 * 4. The SMS code is checked locally against a hash the server returned, so the type 4 reply must
 * arrive before an order can be sent.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity implements View.OnClickListener,
		IHttpCallSuccessed {
	private TextView mTitltename, mSignUpNoMember, mTotalprice, mHandOrder,
			mClass, mDiscountCount, mGetVertifacation;
	private ImageView mBackImage;
	private LinearLayout mUpdateClass, mUpdateMember, mUseDiscount,
			mDicounContainLinear, mMemberContain;
	private EditText mEditPhone, mEditVertifacation, mEditName;
	private Context context;
	private ListView mMemberListView;
	private List<JSONObject> list;
	/**
	 * goodsid is set by the class result, discountid by the discount result, memberid by
	 * resultMoney, and resultvertifacation by the type 4 reply.
	 */
	private String cid, goodsid, memberid, discountid, resultMoney,
			resultAddress, phonenumber, resultvertifacation,
			resultmemberidstring;
	private SignMainMemberAdapter adapter;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int CLASS = 1, MEMBER = 2, DISCOUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		initview();
		setonclick();
		// Type 1 asks how many coupons apply to cid. It must follow initview, which reads cid from
		// the intent.
		HttpService.get().discountCount(this, 1, PromoteConfig.uid, cid);
	}

	public void initview() {
		context = this;
		mBackImage = (ImageView) findViewById(R.id.title_back);
		mTitltename = (TextView) findViewById(R.id.title_name);
		mUpdateClass = (LinearLayout) findViewById(R.id.signup_update_class);
		mClass = (TextView) findViewById(R.id.singnup_class);
		mUpdateMember = (LinearLayout) findViewById(R.id.signup_update_member);
		mMemberListView = (ListView) findViewById(R.id.signup_member_listview);
		mUseDiscount = (LinearLayout) findViewById(R.id.signup_discount_linear);
		mDiscountCount = (TextView) findViewById(R.id.signup_discount_count);
		mDicounContainLinear = (LinearLayout) findViewById(R.id.signup_discount_contain);
		mTotalprice = (TextView) findViewById(R.id.signup_total_money);
		mHandOrder = (TextView) findViewById(R.id.signup_hand);
		mEditName = (EditText) findViewById(R.id.signup_name);
		mEditPhone = (EditText) findViewById(R.id.signup_phone);
		mEditVertifacation = (EditText) findViewById(R.id.signup_vertifacation);
		mGetVertifacation = (TextView) findViewById(R.id.signup_getvertifacation);
		mSignUpNoMember = (TextView) findViewById(R.id.singnup_nomember);
		mTitltename.setText("报名流程");
		// getExtras returns null when the launching intent has no extras, so callers must always
		// put "cid".
		cid = getIntent().getExtras().getString("cid");
		list = new ArrayList<JSONObject>();
		adapter = new SignMainMemberAdapter(context,
				R.layout.item_signup_member, list);
		mMemberListView.setAdapter(adapter);
	}

	public void setonclick() {
		mBackImage.setOnClickListener(this);
		mUpdateClass.setOnClickListener(this);
		mUpdateMember.setOnClickListener(this);
		mUseDiscount.setOnClickListener(this);
		mHandOrder.setOnClickListener(this);
		mGetVertifacation.setOnClickListener(this);
	}

	/**
	 * Joins the member_id of each list entry with commas, so ids 7, 9 and 12 give "7,9,12". The
	 * price is only requested when there is at least one member and a class.
	 */
	public void resultMoney(String goodsid, String userid, String discountid) {
		if (list != null && list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String memid = list.get(i).getString("member_id");
				sb.append(memid);
				if (i != list.size() - 1) {
					sb.append(",");
				}
			}
			memberid = sb.toString();
		} else {
			// An empty list leaves memberid null here. The next check then sets it to a single
			// space and shows a toast.
			memberid = null;
		}
		if (TextUtils.isEmpty(memberid)) {
			memberid = " ";
			ToastUtil.showShortToast(context, "请添加成员");
		} else {
			if (TextUtils.isEmpty(discountid)) {
				// This assigns the parameter, not the field, so the blank placeholder is only sent
				// in this request.
				discountid = " ";
			}
			if (TextUtils.isEmpty(goodsid)) {
				ToastUtil.showShortToast(context, "请选择班级");
			} else {
				// The type 2 reply replaces the total price text with the server's order_amount.
				HttpService.get().resultMoney(this, 2, goodsid, userid,
						memberid, discountid);
			}
		}

	}

	public void handOrder(String uid, String cid, String goodsid,
			String membersid, String discountid, String name, String number) {
		// The dialog stays up until onSuccess or onFail handles type 3.
		showDialog();
		HttpService.get().handOrder(this, 3, uid, cid, goodsid, membersid,
				discountid, name, number);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.signup_update_class:
			intent = new Intent(context, UpdateClassActivty.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, CLASS);
			break;
		case R.id.signup_update_member:
			// The shared application list is emptied before the member picker opens. This way the
			// MEMBER result reads only what that picker put in it.
			if (MyApplication.getInstance().getList() != null) {
				MyApplication.getInstance().getList().clear();
			}
			intent = new Intent(context, UpdateMemberActivity.class);
			startActivityForResult(intent, MEMBER);
			break;
		case R.id.signup_getvertifacation:
			phonenumber = mEditPhone.getText().toString().trim();
			if (DownTimer.isMobile(phonenumber)) {
				// A 60-second countdown with 1-second ticks runs on the button, and the code
				// request is then sent as type 4.
				new DownTimer(60 * 1000, 1 * 1000, mGetVertifacation).start();
				HttpService.get().getVertifacation(this, 4,
						PromoteConfig.uid, phonenumber);
			} else {
				ToastUtil.showShortToast(context, "请输入正确的手机号码");
			}
			break;
		case R.id.signup_discount_linear:
			intent = new Intent(context, DiscountActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, DISCOUNT);
			break;
		// The checks run in a fixed order: members, class, member ids, name, phone, code. The
		// first one that fails shows its toast and stops.
		case R.id.signup_hand:
			String name = mEditName.getText().toString().trim();
			String phone = mEditPhone.getText().toString().trim();
			String verfication = mEditVertifacation.getText().toString().trim();
			if (list == null || list.size() == 0) {
				ToastUtil.showShortToast(context, "请选择成员");
				return;
			} else {
				if (TextUtils.isEmpty(goodsid)) {
					ToastUtil.showShortToast(context, "请选择班级");
				} else {
					if (TextUtils.isEmpty(memberid)) {
						ToastUtil.showShortToast(context, "请选择成员");
						return;
					}
					if (TextUtils.isEmpty(discountid)) {
						discountid = " ";
					}
					if (TextUtils.isEmpty(name)) {
						ToastUtil.showShortToast(context, "请输入联系人姓名");
						return;
					} else {
						if (TextUtils.isEmpty(phone)) {
							ToastUtil.showShortToast(context, "请输入联系方式");
							return;
						} else {
							if (TextUtils.isEmpty(verfication)) {
								ToastUtil.showShortToast(context, "请输入验证码");
								return;
							} else {
								// The typed code plus a fixed suffix is hashed with MD5 and
								// compared to the type 4 reply. If no code reply has come yet,
								// resultvertifacation is null and the match fails.
								if (MD5ForPwd.EncoderByMd5(verfication + "mamajian")
										.equals(resultvertifacation)) {
									handOrder(PromoteConfig.uid, cid, goodsid,
											memberid, discountid, name, phone);
								} else {
									ToastUtil.showShortToast(context, "验证码输入错误");
									return;
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a cancel is handled. The code reads data.getExtras() directly, so
		// each child screen must return an intent with extras.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CLASS:
				String address = data.getExtras().getString("address");
				String time = data.getExtras().getString("time");
				String oneprice = data.getExtras().getString("oneprice");
				goodsid = data.getExtras().getString("goodsid");
				// The class's unit price is shown at once. resultMoney then replaces it with the
				// server total when members exist.
				if (!TextUtils.isEmpty(oneprice)) {
					mTotalprice.setText("总价： ￥" + oneprice);
				}
				if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(time)
						&& !TextUtils.isEmpty(goodsid)) {
					mClass.setText(address + "\n" + "(" + time + ")");
					resultMoney(goodsid, PromoteConfig.uid, discountid);
				}
				break;
			case MEMBER:
				// The local list is refilled only when the shared list has entries. An empty pick
				// keeps the previous members.
				if (MyApplication.getInstance().getList() != null
						&& MyApplication.getInstance().getList().size() > 0) {
					list.clear();
					for (int i = 0; i < MyApplication.getInstance().getList()
							.size(); i++) {
						list.add(MyApplication.getInstance().getList().get(i));
					}
				}

				if (list != null && list.size() > 0) {
					mSignUpNoMember.setVisibility(View.GONE);
					adapter.replaceAll(list);
				}
				resultMoney(goodsid, PromoteConfig.uid, discountid);
				break;
			case DISCOUNT:
				// The container holds at most one discount view. The old one is removed first, and
				// a new one is added only when a discountid came back.
				mDicounContainLinear.removeAllViews();
				View view = LayoutInflater.from(context).inflate(
						R.layout.itemdiscount, null);
				view.setBackgroundResource(R.drawable.addmembercheck);
				TextView mName = (TextView) view
						.findViewById(R.id.discount_name);
				TextView mtime = (TextView) view
						.findViewById(R.id.discount_time);
				ImageView mCheck = (ImageView) view
						.findViewById(R.id.discount_check);
				mCheck.setImageResource(R.drawable.membercheck);
				String name = data.getExtras().getString("name");
				String validity = data.getExtras().getString("time");
				discountid = data.getExtras().getString("discountid");
				if (!TextUtils.isEmpty(discountid)) {
					mName.setText(name);
					mtime.setText("有效期：" + validity);
					mDicounContainLinear.addView(view);
				}
				// An empty discountid still recomputes the price, which now goes without a
				// discount.
				resultMoney(goodsid, PromoteConfig.uid, discountid);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds each member row to the activity's list. Deleting a row also changes that list and the
	 * price.
	 */
	public class SignMainMemberAdapter extends QuickAdapter<JSONObject> {

		public SignMainMemberAdapter(Context context, int layoutResId,
				List<JSONObject> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(final BaseAdapterHelper helper,
				JSONObject object) {
			helper.setText(R.id.signup_item_name, object.getString("name"));
			helper.setText(R.id.signup_item_sex, object.getString("sex"));
			ImageView mDelete = helper.getView(R.id.signup_item_delete);
			mDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getPosition is read at click time, so the row's current index is removed
					// even after earlier deletions.
					list.remove(helper.getPosition());
					adapter.replaceAll(list);
					resultMoney(goodsid, PromoteConfig.uid, discountid);
				}
			});
		}
	}

	@Override
	public void onSuccess(String data, int type) {
		JSONObject object;
		switch (type) {
		case 1:
			object = JSONObject.parseObject(data);
			int count = object.getIntValue("coupontotle");
			// With zero coupons the discount row is disabled and greyed, so DiscountActivity
			// cannot be opened.
			if (count > 0) {
				mDiscountCount.setText(count + "张可用");
			} else {
				mDiscountCount.setText("暂无优惠券可用");
				mUseDiscount.setClickable(false);
				mUseDiscount.setEnabled(false);
				ImageView mImage = (ImageView) findViewById(R.id.signup_discount_arrow);
				mImage.setImageResource(R.drawable.huiarrow);
				mDiscountCount.setTextColor(getResources().getColor(
						R.color.discountcolor));
			}
			break;
		case 2:
			object = JSONObject.parseObject(data);
			mTotalprice.setText("总价： ￥" + object.getString("order_amount"));
			break;
		case 3:
			stopDialog();
			// Only the address text is passed on. The amount sent to PayActivity is the
			// order_amount from the reply, not the on-screen total.
			resultMoney = mTotalprice.getText().toString().trim();
			resultAddress = mClass.getText().toString().trim();
			object = JSONObject.parseObject(data);
			String orderid = object.getString("order_id");
			ToastUtil.showShortToast(context, "订单提交成功");
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra("resultMoney", object.getString("order_amount"));
			intent.putExtra("resultAddress", resultAddress);
			startActivity(intent);
			// Finishing means leaving the payment screen does not return to this already submitted
			// form.
			finish();
			break;
		case 4:
			resultvertifacation = data;
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(int type) {
		// A failed order ends the wait handOrder started; HttpCallbackUtil shows why.
		if (type == 3) {
			stopDialog();
		}
	}
}
