/*
 * Login screen offering phone-and-password login plus QQ, Weibo and WeChat sign-in. Phone login
 * validates the input, encodes the password with AuthCode and posts it; a result of 1 hands the
 * response to LoginSuccessBack and closes the screen. QQ and Weibo each run the SDK's
 * authorization first. onActivityResult routes the returned data to the right SDK using loginflag.
 * The user profile is then sent to the app server. If the server reports no bound account,
 * BindAccountActivity opens with the profile fields; otherwise LoginSuccessBack finishes the
 * login. For WeChat this class only sends the authorization request and registers itself with
 * MyApplication.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvolio.R;
import com.belvolio.application.MyApplication;
import com.belvolio.ctrl.AuthCode;
import com.belvolio.ctrl.GetAjaxParams;
import com.belvolio.ctrl.LoginSuccessBack;
import com.belvolio.ctrl.NetIsUseful;
import com.belvolio.ctrl.SetFont;
import com.belvolio.server.ApiUrl;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ThirdMess;

import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * showDialog, setMsg and stopDialog are inherited from BaseActivity and drive the single progress
 * dialog shown during every network or SDK step here.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	//微信登录需要的数据
	private IWXAPI mWeixinAPI;
	
	//新浪微博登录需要的数据
	public static Oauth2AccessToken weiboAccessToken;
	private SsoHandler ssoHandler;
	private AuthInfo mAuthInfo;
	/**
	 * Filled from the Weibo profile response in AuthListener, then read again inside the nested
	 * server callback to build the bind intent, so they must be set before the second request
	 * returns.
	 */
	private String wbavator,wbname,wbid;
	public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
	/**
	 * Passed with REDIRECT_URL into AuthInfo when Weibo login starts; it lists the permissions
	 * requested from the user.
	 */
	public static final String SCOPE =
	        "email,direct_messages_read,direct_messages_write,"
	        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
	        + "follow_app_official_microblog," + "invitation_write";
	private AuthListener mLoginListener = new AuthListener();
	
	//用于数据存储
	private SharedPreferences sp;
	
	//QQ登录需要的数据
	private Tencent mTencent;
	public QQAuth mQQAuth;
    private UserInfo mInfo;
    private String QQOpenid;
    
    private Button loginBtn;
    private TextView registerBtn,forgetPwdBtn;
    private EditText phoneEdit,pwdEdit;
    private Context thisContext;
    private ImageButton loginByWx,loginByWb,loginByQQ;
    /**
     * Set to "qq" or "weibo" just before the matching SDK login starts, so that onActivityResult
     * knows which SDK should consume the returned Intent.
     */
    private String loginflag;//第三方登录标识qq,weibo
    
    /**
     * Holds the parsed QQ profile so the asynchronous server callback can copy nickname, gender
     * and avatar into the bind intent after the outer method has returned.
     */
    private JSONObject intentData;
    private ImageView mBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		thisContext = this;
		
		SetFont.applyFont(this,findViewById(R.id.pageContent));
		mBack = (ImageView) findViewById(R.id.login_back);
		registerBtn = (TextView) findViewById(R.id.goRegisterActivity);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		phoneEdit = (EditText) findViewById(R.id.phoneLoginEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdLoginEdit);
		
		loginByWx = (ImageButton) findViewById(R.id.loginByWx);
		loginByWb = (ImageButton) findViewById(R.id.loginByWb);
		loginByQQ = (ImageButton) findViewById(R.id.loginByQQ);
		
		forgetPwdBtn = (TextView) findViewById(R.id.forgetPwd);
		// The "userInfo" preferences are handed to LoginSuccessBack on every successful login
		// path.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		// Both QQ objects share one app id: mTencent shows the login UI, while mQQAuth keeps the
		// session (validity, openid, token) that UserInfo later reads.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goRegisterPhone(v);
			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginFun();
			}
		});
		loginByWx.setOnClickListener(this);
		loginByWb.setOnClickListener(this);
		loginByQQ.setOnClickListener(this);

		forgetPwdBtn.setOnClickListener(this);

		// Registers this activity with MyApplication through addRegistActivity.
		MyApplication.getInstance().addRegistActivity(this);
	}
	
	public void goRegisterPhone(View v){
		
		Intent registerIntent = new Intent();
		registerIntent.setClass(LoginActivity.this,  RegisterPhone.class);
		startActivity(registerIntent);
	}
	
	//登录功能
	public void loginFun(){
		String phone = phoneEdit.getText().toString();
		final String pwd = pwdEdit.getText().toString();
		if(phone.length() == 0){
			Toast.makeText(LoginActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
		}else if(!isMobileNO(phone)){
			Toast.makeText(LoginActivity.this, "手机号码格式有误！", Toast.LENGTH_LONG).show();
		}else if (pwd.length() == 0) {
			Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_LONG).show();
		} else if(!NetIsUseful.isNetWorkAvailable(LoginActivity.this)){
			Toast.makeText(LoginActivity.this, "请检查你的网络连接！", Toast.LENGTH_LONG).show();
		} else {
			AjaxParams params = new AjaxParams();
			HashMap<String, Object> postMap = new HashMap<String, Object>();
			postMap.put("username", phone);
			// Only the AuthCode-encoded form of the password, keyed by ApiUrl.SECRET_KEY, goes
			// over the wire; the plain pwd is kept for LoginSuccessBack.
			postMap.put("password", AuthCode.authcodeEncode(pwd, ApiUrl.SECRET_KEY));
			// deviceID is sent only when PromoteConfig.deviceid is non-empty, so a missing id
			// leaves the key out rather than sending an empty value.
			if(!TextUtils.isEmpty(PromoteConfig.deviceid)){
				postMap.put("deviceID", PromoteConfig.deviceid);
			}
			params = GetAjaxParams.getParams(postMap);
			FinalHttp fh = new FinalHttp();
			fh.post(ApiUrl.LOGIN, params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					showDialog();
					setMsg("正在登录...");
				}
				@Override
				public void onSuccess(Object data) {
					stopDialog();
					JSONTokener backDataJsonTokener = new JSONTokener(
							data.toString());
					try {
						JSONObject backData = (JSONObject) backDataJsonTokener
								.nextValue();
						// The cast requires the server to send "result" as a JSON integer; 1 means
						// success and any other value shows the server's "content" message.
						int result = (Integer) backData.get("result");
						if (result == 1) {
							LoginSuccessBack.loginBackRun(thisContext, sp,
									backData, pwd);
							finish();
						}else{
							Toast.makeText(thisContext, backData.getString("content"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						stopDialog();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					stopDialog();
					Toast.makeText(thisContext, strMsg, Toast.LENGTH_LONG).show();
				}

			});
		}

	}

    
    /**
     * 正则手机号
     */
    public static boolean isMobileNO(String mobiles) {
		// The whole string must match: 11 digits, starting with 1, with a second digit of 3 to 9.
		// For example "13812345678" passes, while "12812345678" fails on the second digit.
		String telRegex = "[1][3-9]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginByWx:
			// The WeChat API object is created and registered with ThirdMess.WxAppId on the first
			// tap only, then reused.
			if(mWeixinAPI == null){
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				mWeixinAPI = WXAPIFactory.createWXAPI(this, ThirdMess.WxAppId, false);
				// 将应用的appId注册到微信
				mWeixinAPI.registerApp(ThirdMess.WxAppId);
			}
			// Without the WeChat client installed, a toast is shown and no request is sent.
			if(!mWeixinAPI.isWXAppInstalled()){
				Toast.makeText(this, "请先安装微信客户端！", Toast.LENGTH_LONG).show();
				return;
			}
			showDialog();
			setMsg("请稍后...");

			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			// sendReq reports whether the request was handed to WeChat; only then is the dialog
			// closed and this activity registered through addLoginActivity.
			boolean success = mWeixinAPI.sendReq(req);
			if(success)
			{
				stopDialog();
				MyApplication.getInstance().addLoginActivity(this);
			}
			break;
		case R.id.loginByWb:
			showDialog();
			setMsg("请稍后...");
			loginflag = "weibo";
			mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
			ssoHandler = new SsoHandler(this, mAuthInfo);
			ssoHandler.authorize(new AuthListener());
			break;
		case R.id.loginByQQ:
			loginflag = "qq";
			// QQ login starts only when mQQAuth has no valid session; with a valid session the tap
			// does nothing further.
			if (!mQQAuth.isSessionValid())
			{
				showDialog();
				setMsg("请稍后...");
				// The listener is kept in a field because onActivityResult must pass this same
				// instance to Tencent.onActivityResultData.
				qqListener = new QQBaseUiListener();
				mTencent.login(this, "all", qqListener);
			}
			break;
		case R.id.forgetPwd:
			Intent findPassIntent = new Intent();
			findPassIntent.setClass(LoginActivity.this, FindPwdFirstStepActivity.class);
			startActivity(findPassIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the token stored by QQBaseUiListener.onComplete to build UserInfo and fetch the QQ
	 * profile. The profile JSON is forwarded as a string to sendUserInfoToServer; errors and
	 * cancellation are ignored.
	 */
	public void QQAccountSuccessBack(){
		if (mQQAuth != null)
		{
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}
				
				@Override
				public void onComplete(final Object response)
				{
					JSONObject json = (JSONObject)response;
					sendUserInfoToServer(json.toString());
				}
				
				@Override
				public void onCancel() {
					
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	
	private QQBaseUiListener qqListener;
	/**
	 * Receives the QQ login result. onComplete stores openid, access_token and expires_in into
	 * mQQAuth before calling QQAccountSuccessBack, because UserInfo reads the token from it. If a
	 * key is missing, the exception is logged and the profile fetch still runs.
	 */
	private class QQBaseUiListener implements IUiListener
	{
		@Override
		public void onCancel() {
			stopDialog();
		}
		
		@Override
		public void onComplete(Object response) {
			stopDialog();
			try {
				QQOpenid = ((JSONObject)response).getString("openid");
				mQQAuth.setOpenId(LoginActivity.this, QQOpenid);
				mQQAuth.setAccessToken(((JSONObject)response).getString("access_token"), ((JSONObject)response).getString("expires_in"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQAccountSuccessBack();
		}
		
		@Override
		public void onError(UiError arg0) {
			stopDialog();
		}
	}
	
	
	
	/**
	 * SDK login screens return here. A null Intent is ignored; otherwise loginflag picks QQ or
	 * Weibo handling, and Weibo is handled only if an SsoHandler was created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			if(loginflag.equals("qq")){	
				Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
			}else if(loginflag.equals("weibo")){
				if (ssoHandler != null) {
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
	}
	
	/**
	 * Posts the QQ profile to ApiUrl.IS_THIRD_LOGINED with origin "qq", the stored QQOpenid,
	 * gender as sex and figureurl_qq_1 as the avatar. A result of 1 logs in through
	 * LoginSuccessBack with the fixed string "abc" in place of a password. Any other result opens
	 * BindAccountActivity with the same fields and closes this screen.
	 */
	private void sendUserInfoToServer(String data)
	{
		JSONTokener backDataJsonTokener = new JSONTokener(data);
		try
		{
			JSONObject backData = (JSONObject)backDataJsonTokener.nextValue();
			// Saved in a field because the callback below runs after this method returns and needs
			// these profile fields.
			intentData = backData;
		    AjaxParams params = new AjaxParams();
		    HashMap<String, Object> postMap = new HashMap<String, Object>();
		    postMap.put("orign", "qq");
		    postMap.put("openid",QQOpenid);
		    postMap.put("nickname",backData.getString("nickname"));
		    postMap.put("sex",backData.getString("gender"));
		    postMap.put("headimgurl",backData.getString("figureurl_qq_1"));
		    postMap.put("deviceID",PromoteConfig.deviceid);
		    params = GetAjaxParams.getParams(postMap);
		    FinalHttp fh = new FinalHttp();
		    fh.post(ApiUrl.IS_THIRD_LOGINED, params, new AjaxCallBack<Object>() {
			@Override
		    public void onSuccess(Object t)
		    {
		    	JSONTokener theBackDataJsonTokener = new JSONTokener(t.toString());
		    	try {
					JSONObject theBackData = (JSONObject)theBackDataJsonTokener.nextValue();
					int result = (Integer) theBackData.get("result");
			    	if (result != 1) //没有绑定第三方账号添加第三方登录
			    	{
			    		Intent intent = new Intent();
			    		intent.putExtra("orign", "qq");
			    		intent.putExtra("openid", QQOpenid);
			    		intent.putExtra("nickname", intentData.getString("nickname"));
			    		intent.putExtra("sex", intentData.getString("gender"));
			    		intent.putExtra("headimgurl", intentData.getString("figureurl_qq_1"));
			    		intent.setClass(LoginActivity.this,  BindAccountActivity.class);
			    		startActivity(intent);
			    		finish();
			    		return;
			    	}
			    	else
			    	{
			    		LoginSuccessBack.loginBackRun(thisContext, sp, theBackData, "abc");
			    	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Follows the same bind-or-login branching as sendUserInfoToServer against
	 * ApiUrl.IS_THIRD_LOGINED, sending origin "weibo" and no deviceID.
	 */
	private void sendWeiboUserInfoToServer(String data)
	{
		JSONTokener backDataJsonTokener = new JSONTokener(data);
		try
		{
			JSONObject backData = (JSONObject)backDataJsonTokener.nextValue();
			intentData = backData;
		    AjaxParams params = new AjaxParams();
		    HashMap<String, Object> postMap = new HashMap<String, Object>();
		    postMap.put("orign", "weibo");
		    postMap.put("openid",QQOpenid);
		    postMap.put("nickname",backData.getString("nickname"));
		    postMap.put("sex",backData.getString("gender"));
		    postMap.put("headimgurl",backData.getString("figureurl_qq_1"));

		    params = GetAjaxParams.getParams(postMap);
		    FinalHttp fh = new FinalHttp();
		    fh.post(ApiUrl.IS_THIRD_LOGINED, params, new AjaxCallBack<Object>() {
		    	@Override
			    public void onSuccess(Object t)
			    {
			    	JSONTokener theBackDataJsonTokener = new JSONTokener(t.toString());
			    	try {
						JSONObject theBackData = (JSONObject)theBackDataJsonTokener.nextValue();
						int result = (Integer) theBackData.get("result");
				    	if (result != 1) //没有绑定第三方账号添加第三方登录
				    	{
				    		Intent intent = new Intent();
				    		intent.putExtra("orign", "qq");
				    		intent.putExtra("openid", QQOpenid);
				    		intent.putExtra("nickname", intentData.getString("nickname"));
				    		intent.putExtra("sex", intentData.getString("gender"));
				    		intent.putExtra("headimgurl", intentData.getString("figureurl_qq_1"));
				    		intent.setClass(LoginActivity.this,  BindAccountActivity.class);
				    		startActivity(intent);
				    		finish();
				    		return;
				    	}
				    	else
				    	{
				    		LoginSuccessBack.loginBackRun(thisContext, sp, theBackData, "abc");
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		    });
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link com.sina.weibo.sdk.auth.sso.SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非
	 * SSO 授权时，当授权结束后，该回调就会被执行。
	 */
	private class AuthListener implements WeiboAuthListener {

	    /**
	     * A two-stage lookup: the token and uid from the Bundle query the Weibo users/show API.
	     * The avatar_large, screen_name and idstr fields are kept and posted to the app server's
	     * bind endpoint. The server's result then chooses between BindAccountActivity and
	     * LoginSuccessBack.loginWeiboBack.
	     */
	    @Override
	    public void onComplete(Bundle values) {
	        // 从 Bundle 中解析 Token
	    	String token = values.getString("access_token");
	    	String uid = values.getString("uid");
	    	FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("access_token", token);
			params.put("uid", uid);
			
			fh.get("https://api.weibo.com/2/users/show.json", params, new AjaxCallBack<Object>()
			{
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// The dialog closes as soon as the Weibo profile arrives, so the server check
					// that follows runs without a progress indicator.
					stopDialog();
					JSONTokener backDataJsonTokener = new JSONTokener(t.toString());
					try
					{
						// If any of the three profile keys is missing, the exception is logged and
						// no server request is made.
						JSONObject backData = (JSONObject)backDataJsonTokener.nextValue();
						wbavator = backData.getString("avatar_large");
						wbname = backData.getString("screen_name");
						wbid = backData.getString("idstr");
						FinalHttp fh = new FinalHttp();
						AjaxParams params = new AjaxParams();
						HashMap<String, Object> postMap = new HashMap<String, Object>();
					    postMap.put("orign", "weibo");
					    postMap.put("openid",wbid);
					    postMap.put("headimgurl",wbavator);
					    postMap.put("deviceID",PromoteConfig.deviceid);
					    params = GetAjaxParams.getParams(postMap);
					    fh.post("http://api.app-server.example/user.orginBindAccount", params, new AjaxCallBack<Object>()
					    {
					    	@Override
						    public void onSuccess(Object t)
						    {
						    	JSONTokener theBackDataJsonTokener = new JSONTokener(t.toString());
						    	try {
									JSONObject theBackData = (JSONObject)theBackDataJsonTokener.nextValue();
									int result = (Integer) theBackData.get("result");
									if (result != 1) //没有绑定第三方账号添加第三方登录
							    	{
										Intent intent = new Intent();
							    		intent.putExtra("orign", "weibo");
							    		intent.putExtra("nickname", wbname);
							    		intent.putExtra("openid", wbid);
							    		intent.putExtra("headimgurl", wbavator);
							    		// sex is always sent as the string "1", because no gender
							    		// field is read from the Weibo profile.
							    		intent.putExtra("sex", Integer.toString(1));
							    		intent.setClass(LoginActivity.this,  BindAccountActivity.class);
							    		startActivity(intent);
							    		finish();
							    		return;
							    	}
									else{
										// Unlike the QQ path, loginWeiboBack also receives the
										// Weibo screen name.
										LoginSuccessBack.loginWeiboBack(thisContext, sp, theBackData, "abc", wbname);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					    });
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			});
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	        // Shows the SDK exception's own message after closing the dialog.
	        stopDialog();
	        Toast.makeText(LoginActivity.this, 
	                e.getMessage(), Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    public void onCancel() {
	        // Cancellation closes the dialog and tells the user that authorization was cancelled.
	        stopDialog();
	        Toast.makeText(LoginActivity.this,
	                "取消授权！", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * 微博 SDK 请求 。
	 */
	private class SinaRequestListener implements RequestListener {

	    /**
	     * Parses the response into a JSONObject that is not kept; a parse failure is only logged.
	     */
	    @Override
	    public void onComplete(String response) {
	    	JSONTokener theBackDataJsonTokener = new JSONTokener(response);
	    	try
	    	{
	    		JSONObject object = (JSONObject)theBackDataJsonTokener.nextValue();
	    	}
	    	catch(JSONException e){
	    		e.printStackTrace();
	    	}
	    }

	    /**
	     * Weibo request errors are received here with no action taken.
	     */
	    @Override
	    public void onWeiboException(WeiboException arg0) {
	    }
	}
}
