package com.belvolio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvolio.R;
import com.belvolio.application.MyApplication;
import com.belvolio.ctrl.SetBackground;
import com.belvolio.gallery.CoverFlowViewPager;
import com.belvolio.gallery.OnPageSelectListener;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.RoundProgressBar;
import com.belvolio.server.ShareDialog;
import com.belvolio.server.ShareUtil;
import com.belvolio.server.ThirdMess;
import com.belvolio.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal center screen. It shows math and English score pages in a cover-flow pager, opens
 * detail, practice and share screens from them, and shows a badge for unread messages. It gets
 * HTTP replies through onSuccess/onFail and Weibo share results through onResponse.
 */
public class PersonCenterActivity extends Activity implements View.OnClickListener,
		IHttpCallSuccessed, IWeiboHandler.Response {
	private ImageView mBackImg;
	private TextView mathShareExcersize, englishShareExcersize;
	private ImageView mMoreImg;
	private LinearLayout mMyOrder, mEnglishCenterLinear, mMathCenterLinear;
	private TextView mEnglishCenterText, mMathCenterText;
	private LinearLayout mBasic;
	private LinearLayout mMyMessage;
	private RoundImageView mHeadimg;
	private TextView mNickName;
	private ImageView mMessageImg;
	private RelativeLayout mHeadImgRelative;
	private String realname, avator;
	private Context context;
	private SharedPreferences sp = null;
	private CoverFlowViewPager mCover;
	private View mathview, englishview;
	private TextView mViewpagerEnglishDistance, mViewpagerEnglishRank;
	private RoundProgressBar mViewpagerEnglishPbr;
	private TextView mViewpagerMathDistance, mViewpagerMathRank;
	private RoundProgressBar mViewpagerMathPbr;
	private LinearLayout mmathpage, menglishpage;
	private LinearLayout mExperinceOrder;
	private BadgeView visibilityBadgeView;
	private Myreciver reciver;
	private RelativeLayout mTop;
	private LinearLayout mloadingLinear;
	private float[] mathcharedata, englishcharedata;
	private String[] mathpointdata;
	private String mathrank, mathdistance, mathpracticetotal, mathaverage,
			mathpercent, englishrank, englishdistance, englishpracticetotal,
			englishaverage, englishpercent;
	private float mathspeed, mathcorret, mathvarious, englishcihuinum,
			englishilisten, englishfanyi, englishyufa, englishqingjinjiaoji;
	private int mathflag, englishflag;
	private int progress;
	private String rank;//排名
	private ShareDialog mSharePop = null;
	
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private IWXAPI wxApi;
	private Tencent mTencent;
	private BaseUiListener listener;
	private IWeiboShareAPI mWeiboShareApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter);
		MyApplication.getInstance().addActivity(this);
		sp = PersonCenterActivity.this.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		realname = sp.getString("realname", null);
		avator = sp.getString("avatar", null);
		// The uid must be stored before the two requests below, because both of them send
		// PromoteConfig.uid.
		PromoteConfig.uid=sp.getString("user_id", null);
		mTop = (RelativeLayout) findViewById(R.id.personcenter_top);
		SetBackground.setBack(this, mTop);
		initview();
		setonclick();
		// The second argument is the request type that comes back in onSuccess: 1 is the stats
		// load and 2 is the message-read check.
		HttpService.get().personMainCenter(this, 1, PromoteConfig.uid);
		HttpService.get().messageRead(this, 2, PromoteConfig.uid);
		// This is created after initview() because initview() is where context is assigned; before
		// that call it is still null.
		visibilityBadgeView = new BadgeView(context);// 添加消息数量
		reciver = new Myreciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("message");
		filter.addAction("exitout");
		filter.addAction("avatar");
		// These three actions are handled in Myreciver. The receiver is unregistered in onDestroy,
		// so the two calls must stay paired.
		registerReceiver(reciver, filter);
	}

	public void initview() {
		context = this;
		mBackImg = (ImageView) findViewById(R.id.pcenter_back);
		mMoreImg = (ImageView) findViewById(R.id.pcenter_more);
		mMyOrder = (LinearLayout) findViewById(R.id.pcenter_my_order);
		mBasic = (LinearLayout) findViewById(R.id.pcenter_basic_info);
		mExperinceOrder = (LinearLayout) findViewById(R.id.pcenter_experience);
		mMyMessage = (LinearLayout) findViewById(R.id.pcener_my_message);
		mHeadimg = (RoundImageView) findViewById(R.id.pcenter_headimg);
		mNickName = (TextView) findViewById(R.id.pcenter_name);
		mMessageImg = (ImageView) findViewById(R.id.pcenter_my_hava);
		mHeadImgRelative = (RelativeLayout) findViewById(R.id.headimg_relative);
		mloadingLinear = (LinearLayout) findViewById(R.id.loading_liner);
		mCover = (CoverFlowViewPager) findViewById(R.id.cover);
		mathview = LayoutInflater.from(this).inflate(R.layout.personalmath,
				null);
		englishview = LayoutInflater.from(this).inflate(
				R.layout.personalenglish, null);
		mmathpage = (LinearLayout) mathview.findViewById(R.id.math_page);
		menglishpage = (LinearLayout) englishview
				.findViewById(R.id.english_page);

		mViewpagerEnglishDistance = (TextView) englishview
				.findViewById(R.id.viewpager_enlish_distance);
		mViewpagerEnglishPbr = (RoundProgressBar) englishview
				.findViewById(R.id.viewpager_enlish_pbr);
		mViewpagerEnglishRank = (TextView) englishview
				.findViewById(R.id.viewpager_english_rank);

		mViewpagerMathDistance = (TextView) mathview
				.findViewById(R.id.math_viewpager_distance);
		mViewpagerMathPbr = (RoundProgressBar) mathview
				.findViewById(R.id.math_viewpager_pbr);
		mViewpagerMathRank = (TextView) mathview
				.findViewById(R.id.math_viewpager_rank);
		mathShareExcersize = (TextView) mathview
				.findViewById(R.id.math_share_excersize);
		englishShareExcersize = (TextView) englishview
				.findViewById(R.id.english_share_excersize);
		mMathCenterLinear = (LinearLayout) mathview
				.findViewById(R.id.math_center_linear);
		mMathCenterText = (TextView) mathview
				.findViewById(R.id.math_center_text);
		mEnglishCenterLinear = (LinearLayout) englishview
				.findViewById(R.id.english_center_linear);
		mEnglishCenterText = (TextView) englishview
				.findViewById(R.id.english_center_text);
		ImageLoader.getInstance().displayImage(avator, mHeadimg);
		mNickName.setText(realname);
		List<View> list = new ArrayList<View>();
		list.add(mathview);
		list.add(englishview);
		// The math page is added first and the English page second, so the math page is the one
		// shown first.
		mCover.setViewList(list);
		mCover.setOnPageSelectListener(new OnPageSelectListener() {
			@Override
			public void select(int position) {
			}
		});

		// 注册微信接口
		wxApi = WXAPIFactory.createWXAPI(this, ThirdMess.WxAppId);
		wxApi.registerApp(ThirdMess.WxAppId);

		// 创建腾讯分享控件
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		listener = new BaseUiListener();
		
		mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareApi.registerApp();
	}

	public void setonclick() {
		mBackImg.setOnClickListener(this);
		mMoreImg.setOnClickListener(this);
		mMyOrder.setOnClickListener(this);
		mMyMessage.setOnClickListener(this);
		mExperinceOrder.setOnClickListener(this);
		mHeadImgRelative.setOnClickListener(this);
		mBasic.setOnClickListener(this);
		mmathpage.setOnClickListener(this);
		menglishpage.setOnClickListener(this);
		mathShareExcersize.setOnClickListener(this);
		englishShareExcersize.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pcenter_back:
			MyApplication.getInstance().finishActivity(this);
			break;
		case R.id.pcenter_more:
			Intent intent = new Intent(context, MoreActivity.class);
			startActivity(intent);
			break;
		case R.id.headimg_relative:
			Intent headintent = new Intent(context, EditAvatarActivity.class);
			startActivity(headintent);
			break;
		case R.id.pcenter_my_order:
			Intent orderintent = new Intent(context, MyOrderActivty.class);
			startActivity(orderintent);
			break;
		case R.id.pcenter_basic_info:
			Intent baseintent = new Intent(context, UserInfoActivity.class);
			startActivity(baseintent);
			break;
		case R.id.pcenter_experience:
			Intent experienceintent = new Intent(context,
					MyExperienceOrderActivty.class);
			startActivity(experienceintent);
			break;
		case R.id.pcener_my_message:
			Intent messageintent = new Intent(context, MyMessageActivity.class);
			startActivity(messageintent);
			break;
		// If this is tapped before the type 1 reply arrives, the string extras are null and the
		// float extras are 0. The "flag" extra is 2 for English and 1 for math.
		case R.id.english_page:
			Intent engdetailintent = new Intent(context,
					PersonCenterDetailActivity.class);
			engdetailintent.putExtra("rank", englishrank);
			engdetailintent.putExtra("distance", englishdistance);
			engdetailintent.putExtra("total", englishpracticetotal);
			engdetailintent.putExtra("average", englishaverage);
			engdetailintent.putExtra("percent", englishpercent);
			engdetailintent.putExtra("cihui", englishcihuinum);
			engdetailintent.putExtra("listen", englishilisten);
			engdetailintent.putExtra("fanyi", englishfanyi);
			engdetailintent.putExtra("yufa", englishyufa);
			engdetailintent.putExtra("jiaoji", englishqingjinjiaoji);
			engdetailintent.putExtra("flag", 2);
			startActivity(engdetailintent);
			break;
		case R.id.math_page:
			Intent mdetailintent = new Intent(context,
					PersonCenterDetailActivity.class);
			mdetailintent.putExtra("rank", mathrank);
			mdetailintent.putExtra("distance", mathdistance);
			mdetailintent.putExtra("total", mathpracticetotal);
			mdetailintent.putExtra("average", mathaverage);
			mdetailintent.putExtra("percent", mathpercent);
			mdetailintent.putExtra("speed", mathspeed);
			mdetailintent.putExtra("corret", mathcorret);
			mdetailintent.putExtra("various", mathvarious);
			mdetailintent.putExtra("flag", 1);
			startActivity(mdetailintent);
			break;
		case R.id.math_share_excersize:
			// A flag of 1 means the user has a score to share; any other value sends the user to
			// practice.
			if (mathflag == 1) {
				mMathCenterLinear.setVisibility(View.VISIBLE);
				mMathCenterText.setVisibility(View.GONE);
				mathShareExcersize.setText("分享成绩");
				sharePopupwindow("dd", "dd", mathShareExcersize, "dd");
			} else {
				mMathCenterLinear.setVisibility(View.GONE);
				mMathCenterText.setVisibility(View.VISIBLE);
				mathShareExcersize.setText("去练习");
				Intent exintent = new Intent(context,
						MathExcersizeActivity.class);
				// The bookid is passed as a String, not an int.
				exintent.putExtra("bookid", Integer.toString(81));
				startActivity(exintent);
				this.finish();
			}
			// The share buttons read rank when a target is tapped, not when the popup opens, so
			// setting it after sharePopupwindow still takes effect.
			rank = mathrank;
			break;
		case R.id.english_share_excersize:
			rank = englishrank;
			if (englishflag == 1) {
				mEnglishCenterLinear.setVisibility(View.VISIBLE);
				mEnglishCenterText.setVisibility(View.GONE);
				englishShareExcersize.setText("分享成绩");
				sharePopupwindow("dd", "dd", englishShareExcersize, "dd");

			} else {
				mEnglishCenterLinear.setVisibility(View.GONE);
				mEnglishCenterText.setVisibility(View.VISIBLE);
				englishShareExcersize.setText("去练习");
				Intent egintent = new Intent();
				egintent.setAction("english");
				// finish() only schedules the close, so the "english" broadcast on the next line
				// is still sent.
				finish();
				sendBroadcast(egintent);
			}
			break;
		}
	}

	@Override
	public void onSuccess(String data, int type) {
		switch (type) {
		case 1:
			// The loading panel is hidden only here, so it stays visible until a type 1 reply
			// succeeds.
			mloadingLinear.setVisibility(View.GONE);
			mCover.setVisibility(View.VISIBLE);
			JSONObject object = JSONObject.parseObject(data);
			mathrank = object.getString("math_rank");
			// A zero score gap means first place, so only the school text is shown. Otherwise the
			// gap is appended: school "A" with score "12" gives "A差12分".
			if (object.getIntValue("math_ranktipexscore") == 0) {
				// 第一名
				mathdistance = object.getString("math_ranktipexschool");
			} else {
				mathdistance = object.getString("math_ranktipexschool") + "差"
						+ object.getString("math_ranktipexscore") + "分";
			}
			mathpracticetotal = object.getString("math_parcticetotle");
			mathaverage = object.getString("math_arvgtime");
			mathpercent = object.getString("mathpercent");
			mathspeed = object.getFloatValue("math_speed_percent");
			mathcorret = object.getFloatValue("math_corrent_percent");
			mathvarious = object.getFloatValue("math_corrent_percent");
			mViewpagerMathDistance.setText(mathdistance);
			mViewpagerMathRank.setText(mathrank);
			englishrank = object.getString("rank");
			// The English distance always appends the gap, even when it is 0; for example "A差0分".
			englishdistance = object.getString("ranktipexschool") + "差"
					+ object.getString("ranktipexscore") + "分";
			englishpracticetotal = object.getString("practicetotle");
			englishaverage = object.getString("practiceavgtime");
			englishpercent = object.getString("correct");
			englishcihuinum = object.getFloatValue("words");
			englishilisten = object.getFloatValue("hearing");
			englishfanyi = object.getFloatValue("translate");
			englishyufa = object.getFloatValue("grammar");
			englishqingjinjiaoji = object.getFloatValue("intercourse");
			mViewpagerEnglishRank.setText(englishrank);
			mViewpagerEnglishDistance.setText(englishdistance);
			// The invitation code is stored in shared static config so that other screens can read
			// it.
			PromoteConfig.invocation_code=object.getString("invitation_code");
			// These flags decide whether each page's button reads "分享成绩" or "去练习". onClick checks
			// the same fields.
			mathflag = object.getIntValue("mathpracticeflag");
			englishflag = object.getIntValue("englishpracticeflag");
			if (mathflag == 1) {
				mMathCenterLinear.setVisibility(View.VISIBLE);
				mMathCenterText.setVisibility(View.GONE);
				mathShareExcersize.setText("分享成绩");
			} else {
				mMathCenterLinear.setVisibility(View.GONE);
				mMathCenterText.setVisibility(View.VISIBLE);
				mathShareExcersize.setText("去练习");
			}
			if (englishflag == 1) {
				mEnglishCenterLinear.setVisibility(View.VISIBLE);
				mEnglishCenterText.setVisibility(View.GONE);
				englishShareExcersize.setText("分享成绩");
			} else {
				mEnglishCenterLinear.setVisibility(View.GONE);
				mEnglishCenterText.setVisibility(View.VISIBLE);
				englishShareExcersize.setText("去练习");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each bar shows its own rank, with a fixed 100; an empty rank (not practised)
					// falls back to "0".
					mViewpagerEnglishPbr.setProgress(100, TextUtils.isEmpty(englishrank) ? "0" : englishrank);
					mViewpagerMathPbr.setProgress(100, TextUtils.isEmpty(mathrank) ? "0" : mathrank);
				}
			}).start();
			break;
		case 2:
			// Any unread message shows the badge, with the fixed count "1". No unread message
			// leaves the badge as it is.
			if (Integer.parseInt(data) > 0) {
				visibilityBadgeView.setText("1");
				visibilityBadgeView.setTextColor(getResources().getColor(
						R.color.maxred));
				visibilityBadgeView.setBackgroundResource(R.drawable.messageread);
				visibilityBadgeView.setTargetView(mMessageImg);
			}
			break;
		}
	}

	@Override
	public void onFail(int type) {

	}

	/**
	 * The share dialog is created only on the first call and reused after that. The chosen target
	 * shares the current uid and rank, then dismisses the dialog.
	 */
	public PopupWindow sharePopupwindow(String imgurl, String shareurl,
			View tile, String message) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.sharepopwindow, null);
		ImageView mWX = (ImageView) view.findViewById(R.id.wx_share);
		ImageView mWXcircle = (ImageView) view.findViewById(R.id.wxcircle_share);
		ImageView mTencent1 = (ImageView) view.findViewById(R.id.tencent_share);
		ImageView mSina = (ImageView) view.findViewById(R.id.sina_share);
		if (mSharePop == null) {
			mSharePop = new ShareDialog(0, PersonCenterActivity.this, view);
		}
		View.OnClickListener shareListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.wx_share:
					// The second argument is 0 for this share and 1 for the wxcircle share below;
					// otherwise the two calls are the same.
					ShareUtil.wechatShare3(PersonCenterActivity.this, 0, wxApi,PromoteConfig.uid,rank);
					mSharePop.dismiss();
					break;
				case R.id.wxcircle_share:
					ShareUtil.wechatShare3(PersonCenterActivity.this, 1, wxApi,PromoteConfig.uid,rank);
					mSharePop.dismiss();
					break;
				case R.id.tencent_share:
					ShareUtil.shareQQ3(PersonCenterActivity.this, mTencent, listener,PromoteConfig.uid,rank);
					mSharePop.dismiss();
					break;
				case R.id.sina_share:
					ShareUtil.sendMultiMessage3(PersonCenterActivity.this, mWeiboShareApi, PersonCenterActivity.this, true, true, true, false, false, false,PromoteConfig.uid,rank);
					mSharePop.dismiss();
					break;
				}
			}
		};

		mWX.setOnClickListener(shareListener);
		mWXcircle.setOnClickListener(shareListener);
		mTencent1.setOnClickListener(shareListener);
		mSina.setOnClickListener(shareListener);
		mSharePop.setIsDismiss(1);
		mSharePop.showDialog(tile);
		return mSharePop;
	}

	/**
	 * QQ share callbacks are received here but ignored.
	 */
	class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * "message" clears the badge text and background. "exitout" blanks the name and restores the
	 * default head image. "avatar" reloads the head image from the sent URL.
	 */
	private class Myreciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("message")) {
				visibilityBadgeView.setText("");
				visibilityBadgeView.setBackgroundResource(0);
				visibilityBadgeView.setTargetView(mMessageImg);
			} else if (intent.getAction().equals("exitout")) {
				mNickName.setText("");
				mHeadimg.setImageResource(R.drawable.login_head);
			} else if (intent.getAction().equals("avatar")) {
				// Senders must attach an "avatar" extra. If the intent has no extras at all,
				// getExtras() returns null.
				String imgurl = intent.getExtras().getString("avatar");
				ImageLoader.getInstance().displayImage(imgurl, mHeadimg);
			}
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0 成功, 1 取消, 2 失败
		switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        }
	}
}
