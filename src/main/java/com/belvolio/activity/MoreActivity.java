/*
 * Shows a "more" screen with share buttons for WeChat chat, WeChat moments, Weibo and QQ, links to
 * feedback, contact, coupon and invitation-code screens, the app version and a logout action.
 * onCreate builds the QQ client, runs initView (views plus the WeChat client) and then builds the
 * Weibo client, so all three exist before any share click. onResume re-reads login state from the
 * "userInfo" preferences and PromoteConfig each time the screen returns. Weibo results come back
 * through onNewIntent into onResponse, and QQ results through onActivityResult. Logout wipes both
 * stores, broadcasts "exitout" and finishes every activity MyApplication tracks.
 */
package com.belvolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belvolio.R;
import com.belvolio.application.MyApplication;
import com.belvolio.ctrl.NetIsUseful;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ShareUtil;
import com.belvolio.server.ThirdMess;

/**
 * Implements IWeiboHandler.Response so the activity itself can be handed to the Weibo SDK as the
 * receiver of share results.
 */
public class MoreActivity extends Activity implements View.OnClickListener,IWeiboHandler.Response {

	
	private TextView more_freedback;
	private ImageView mBackImage;
	private TextView mTitlename;
	private TextView contactUsBtn;
	private TextView exitSignBtn;
	private ImageButton shareWxBtn;
	private ImageButton sharePyBtn;
	private ImageButton shareWbBtn;
	private ImageButton shareQqBtn;
	private IWXAPI wxApi;
	private SharedPreferences sp;
	private Boolean isLogin;
	private String avatar;
	private TextView mDiscount;
	private TextView mYaoqingma;

	private Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";// 官方获取的APPID

	private TextView mversioncode;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareApi;
	private int mShareType = SHARE_CLIENT;
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	public static final String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * Passed to ShareUtil.shareQQ; its callbacks are empty, so QQ share outcomes produce no
	 * feedback on screen.
	 */
	private BaseUiListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "userInfo" file is read in onResume and wiped on logout.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Built with the application context and kept for both shareQQ and onActivityResult
		// forwarding.
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		
		initView();
		// Registers with MyApplication so that its finishActivity and finishAllActivity calls can
		// close this screen.
		MyApplication.getInstance().addActivity(MoreActivity.this);
		
		// registerApp has to run before any sendMultiMessage call on this client.
		mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareApi.registerApp();
	}
	
	public void initView(){
		setContentView(R.layout.more);
		listener = new BaseUiListener();
		contactUsBtn = (TextView) findViewById(R.id.contactUs);
		exitSignBtn = (TextView) findViewById(R.id.more_exit);
		shareWxBtn = (ImageButton) findViewById(R.id.shareWeixinBtn);
		sharePyBtn = (ImageButton) findViewById(R.id.sharePengyouBtn);
		shareWbBtn = (ImageButton) findViewById(R.id.shareWeiboBtn);
		shareQqBtn = (ImageButton) findViewById(R.id.shareQqBtn);
		more_freedback = (TextView) findViewById(R.id.more_freedback);
		mBackImage = (ImageView) findViewById(R.id.title_back);
		mTitlename = (TextView) findViewById(R.id.title_name);
		mDiscount = (TextView) findViewById(R.id.discount);
		mYaoqingma = (TextView) findViewById(R.id.yaoqingma);
		mversioncode = (TextView) findViewById(R.id.versioncode);
		// getVersion reads versionName from this app's own PackageInfo.
		mversioncode.setText("版本号："+getVersion());
		
		mTitlename.setText("更多");
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Closes through the same MyApplication registry that onCreate added this activity
				// to, not through finish() directly.
				MyApplication.getInstance().finishActivity(MoreActivity.this);
			}
		});
		exitSignBtn.setOnClickListener(this);
		shareWxBtn.setOnClickListener(this);
		sharePyBtn.setOnClickListener(this);
		shareWbBtn.setOnClickListener(this);
		shareQqBtn.setOnClickListener(this);
		contactUsBtn.setOnClickListener(this);
		more_freedback.setOnClickListener(this);
		mDiscount.setOnClickListener(this);
		mYaoqingma.setOnClickListener(this);
		
		// The third argument asks the WeChat SDK to check the app signature; the client is
		// registered under ThirdMess.WxAppId before either WeChat share button can use it.
		wxApi = WXAPIFactory.createWXAPI(this, ThirdMess.WxAppId, true);
		wxApi.registerApp(ThirdMess.WxAppId);
	}
	


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client delivers a share result by relaunching this activity with an intent,
		// and handleWeiboResponse passes that result on to onResponse.
		mWeiboShareApi.handleWeiboResponse(intent, this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a login or logout done on another screen shows when the user
		// comes back.
		avatar = sp.getString("avatar", "");
		isLogin = sp.getBoolean("isLogin", false);
	// With an invitation code the label shows it and stops taking clicks; with none it stays
	// clickable and onClick may open YaoqingmaAcitivy.
	if(!TextUtils.isEmpty(PromoteConfig.invocation_code)){
		mYaoqingma.setText("我的邀请码:"+PromoteConfig.invocation_code);
		mYaoqingma.setClickable(false);
	}else{
		mYaoqingma.setClickable(true);
		
	}
		// The logout entry is visible only while the stored isLogin flag is true.
		if (isLogin) {
			exitSignBtn.setVisibility(View.VISIBLE);
			NetIsUseful.isNetWorkAvailable(this);
			
		} else {
			exitSignBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.more_freedback:
			Intent ite=new Intent(MoreActivity.this,FreedBackCommenQuestionActivty.class);
			startActivity(ite);
			break;
		case R.id.contactUs:
			Intent goContactIntent = new Intent();
			goContactIntent.setClass(MoreActivity.this,ContactActivity.class);
			startActivity(goContactIntent);
			break;
		case R.id.discount:
			Intent discountintent=new Intent(MoreActivity.this,MyDiscountActivity.class);
			startActivity(discountintent);
			
			break;
		case R.id.yaoqingma:
			// The click does nothing unless PromoteConfig.login is true.
			if(PromoteConfig.login){
			Intent yaoqingmaintent=new Intent(MoreActivity.this,YaoqingmaAcitivy.class);
			startActivity(yaoqingmaintent);
			}
			break;
		case R.id.shareWeixinBtn:
			// The WeChat chat and moments buttons differ only in the int passed here, 0 or 1,
			// which ShareUtil uses to choose the target.
			ShareUtil.wechatShare(MoreActivity.this,0,wxApi);
			break;
		case R.id.sharePengyouBtn:
			ShareUtil.wechatShare(MoreActivity.this,1,wxApi);
			break;
	
		case R.id.shareWeiboBtn:
			 // The activity is passed both as the context and as the Weibo response handler that
			 // onResponse implements.
			 ShareUtil.sendMultiMessage(MoreActivity.this,mWeiboShareApi,MoreActivity.this,true,true,true,false,false,false);
			break;
		case R.id.shareQqBtn:
			
			ShareUtil.shareQQ(MoreActivity.this,mTencent,listener);
			break;
			
		case R.id.more_exit:
			// At commit, Editor applies clear() first whatever the call order, so the file ends up
			// holding exactly these keys with empty values and isLogin false.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("user_id", "");
			editor.putString("phone", "");
			editor.putString("password", "");
			editor.putString("avatar", "");
			editor.putString("realname", "");
			editor.putString("school", "");
			editor.putString("birthday", "");
			editor.putString("class", "");
			editor.putString("gender", "");
			editor.putString("timeAdmission", "");
			editor.putString("schoolid","");
			editor.putBoolean("isLogin", false);
			editor.clear();
			// commit writes synchronously, so the stored logout is done before the broadcast and
			// the closing of activities below.
			editor.commit();
			// Resets the in-memory session that other screens read; uid becomes an empty string
			// rather than null.
			PromoteConfig.phone=null;
			PromoteConfig.password=null;
			PromoteConfig.cityid=null;
			PromoteConfig.phone=null;
			PromoteConfig.login=false;
			PromoteConfig.uid="";
			Intent intent=new Intent();
			// Sends the "exitout" action for any receiver registered elsewhere in the app.
			intent.setAction("exitout");
			sendBroadcast(intent);
			// Closes every activity tracked by MyApplication, including this one.
			MyApplication.getInstance().finishAllActivity();
			break;
			
		}

	}
	/**
	 * Error codes other than these three show no toast.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// 微博返回码：0 成功，1 取消，2 失败
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the QQ SDK so it can report the share outcome to the listener
		// given to shareQQ.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	 /**
	  * The 0 flags request no extra package details; only versionName is used.
	  */
	 private String getVersion() {
	       PackageManager packageManager = this.getPackageManager();
	       PackageInfo packInfo = null;
	        try {
	        	 packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	           e.printStackTrace();
	        }
	       return  packInfo.versionName;
	   }

	/**
	 * Every callback is empty, so success, error and cancel from QQ are all silently dropped.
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
	 * Each callback shows a short toast naming the platform; the failure toast leaves out the
	 * Throwable.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
	    /**
	     * @descrption 分享成功的回调
	     * @param platform 平台类型
	     */
	    @Override
	    public void onResult(SHARE_MEDIA platform) {
	    	 Toast.makeText(MoreActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
	    }

	    /**
	     * @descrption 分享失败的回调
	     * @param platform 平台类型
	     * @param t 错误原因
	     */
	    @Override
	    public void onError(SHARE_MEDIA platform, Throwable t) {
	        Toast.makeText(MoreActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
	    }

	    /**
	     * @descrption 分享取消的回调
	     * @param platform 平台类型
	     */
	    @Override
	    public void onCancel(SHARE_MEDIA platform) {
	    	
	        Toast.makeText(MoreActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
	    }
	};
	
}
