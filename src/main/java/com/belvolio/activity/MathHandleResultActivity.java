/*
 * Shows the result screen after a math exercise. It reads the session figures from the launching
 * intent, reports them to the server and fills in the correct count, accuracy, average time and
 * total time. It also offers replay, close and sharing. The server's JSON reply arrives in
 * onSuccess, which stores the rank used by the share buttons and reveals up to three stars one
 * after another, each with a fade-in and a sound. QQ share results come back through
 * onActivityResult and Weibo results through onNewIntent, and rank stays null until the server has
 * answered.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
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
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ShareDialog;
import com.belvolio.server.ShareUtil;
import com.belvolio.server.ThirdMess;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MathHandleResultActivity  extends BaseActivity implements IWeiboHandler.Response, IHttpCallSuccessed{
	private Context context;
	private TextView mPreRank;
	private TextView mDistancePoint;
	private ImageView mClose;
	private TextView mShare;
	private TextView mChallenge;
	private TextView mcorret_num;
	private TextView mcorret_lv;
	private TextView mavg_time;
	private TextView mtotal_time;
	private ImageView mxing1;
	private ImageView mxing2;
	private ImageView mxing3;
	private String bookid;
	private int itemid;
	/**
	 * Total time in seconds; getTime turns it into milliseconds to format it as mm:ss.
	 */
	private int usetime;
	private int avagetime;
	private int corretnum;
	private int totalnum;
	/**
	 * Created on the first sharePopupwindow call and reused on later calls.
	 */
	private ShareDialog mSharePop=null;
	private IWXAPI wxApi;
	/**
	 * Filled from the "rank" key of the server reply in onSuccess and passed to every share call;
	 * it is null before that reply.
	 */
	private String rank;
	private Tencent mTencent; //tencent实例
	private BaseUiListener listener;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private IWeiboShareAPI  mWeiboShareApi;
	private MediaPlayer mediaPlayer;
	/**
	 * One player shared by all three stars; each star's completion listener stops it, prepares it
	 * again and rewinds it to the start.
	 */
	private MediaPlayer xingPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mathhandleresult);
		
		context=this;
		bookid=getIntent().getExtras().getString("bookid");
		// getInt returns 0 for a missing key, so any absent numeric extra counts as zero.
		itemid=getIntent().getExtras().getInt("itemid");
		usetime=getIntent().getExtras().getInt("timeuse");
		avagetime=getIntent().getExtras().getInt("avgtime");
		corretnum=getIntent().getExtras().getInt("correctnum");
		totalnum=getIntent().getExtras().getInt("totalnum");
		
		mPreRank=(TextView) findViewById(R.id.result_pre_rank);
		mDistancePoint=(TextView) findViewById(R.id.result_distance_point);
		mClose=(ImageView) findViewById(R.id.math_close);
		mxing1=(ImageView) findViewById(R.id.mathresult_xing1);
		mxing2=(ImageView) findViewById(R.id.mathresult_xing2);
		mxing3=(ImageView) findViewById(R.id.mathresult_xing3);
		mChallenge=(TextView) findViewById(R.id.mathchallenge_again);
		mShare=(TextView) findViewById(R.id.mathresult_share);
		mcorret_num=(TextView) findViewById(R.id.mathresult_corret_num);
		mcorret_lv=(TextView) findViewById(R.id.mathresult_corret_lv);
		mavg_time=(TextView) findViewById(R.id.mathresult_average_time);
		mtotal_time=(TextView) findViewById(R.id.mathresult_total_time);
		
		listener = new BaseUiListener();
		
		wxApi = WXAPIFactory.createWXAPI(this, ThirdMess.WxAppId);
		wxApi.registerApp(ThirdMess.WxAppId);
		mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
		mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareApi.registerApp();
		// An average of 0 becomes 1 before it is sent and shown, so the screen never reads "0秒".
		if(avagetime==0)avagetime=1;
		// Request code 1; the reply reaches onSuccess or onFail on this activity, and every number
		// is sent as a string.
		HttpService.get().handMathExcersizeResult(this, 1,PromoteConfig.uid,bookid,Integer.toString(itemid),Integer.toString(usetime),Integer.toString(avagetime),Integer.toString(corretnum),Integer.toString(totalnum));
	
		mcorret_num.setText(corretnum+"");
		// The ints are widened to double, so 7 correct of 10 formats as "70.00%".
		mcorret_lv.setText(getPercent(corretnum,totalnum));
		mavg_time.setText(avagetime+"秒");
		// For example, 125 seconds shows as "02:05".
		mtotal_time.setText(getTime(usetime)+"");
		
		mChallenge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only bookid and itemid are passed back, and finish() removes this screen so Back
				// from the new exercise skips it.
				Intent mIntent = new Intent(context,MathExcersizeActivity.class);
				mIntent.putExtra("bookid", bookid);
				mIntent.putExtra("itemid", itemid);		
				startActivity(mIntent);
				MathHandleResultActivity.this.finish();
				
			}
		});
		mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharePopupwindow("dd","dd",mShare,"dd");
			}
		});
		
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MathHandleResultActivity.this.finish();
			}
		});
		xingPlayer=MediaPlayer.create(this, R.raw.xing);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			// Hands the result to the Tencent SDK so a QQ share can complete and reach listener.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo reports a share by relaunching this activity with a new intent;
        // handleWeiboResponse then calls onResponse.
        mWeiboShareApi.handleWeiboResponse(intent, this);
    }
    
    
    
    /**
     * Inflates the share layout and wires its four icons to ShareUtil calls that pass the user id
     * and current rank, dismissing the dialog after each one; then shows the dialog anchored on
     * tile and returns it.
     */
    public PopupWindow sharePopupwindow(String imgurl, final String shareurl, View tile, final String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.sharepopwindow, null);
		ImageView mWX = (ImageView) view.findViewById(R.id.wx_share);
		ImageView mWXcircle = (ImageView) view.findViewById(R.id.wxcircle_share);
		ImageView mTencent1 = (ImageView) view.findViewById(R.id.tencent_share);
		ImageView mSina = (ImageView) view.findViewById(R.id.sina_share);
		
		if(mSharePop==null){
			mSharePop = new ShareDialog(0,this,view);
		}
		
		mWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only difference from the moments button below is the 0 passed here versus 1.
				ShareUtil.wechatShare3(MathHandleResultActivity.this,0,wxApi,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		
		mWXcircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.wechatShare3(MathHandleResultActivity.this,1,wxApi,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		
		mTencent1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.shareQQ3(MathHandleResultActivity.this, mTencent, listener,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});

		mSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.sendMultiMessage3(MathHandleResultActivity.this,mWeiboShareApi,MathHandleResultActivity.this, true, true, true, false, false, false,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		mSharePop.showDialog(tile);
		return mSharePop;
	}
    
    @Override
    public  void onResponse(BaseResponse baseResp) {
        // Weibo codes 0, 1 and 2 each show a long toast; any other code shows nothing.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK: // ok
        	Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL: // cancelled
        	Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL: // failed
        	Toast.makeText(this, 
                    "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
            break;
        }
    }
    //播放本地的一个音乐
	public void playbyraw(int rawid){
		// Each call creates a new player and replaces the field.
		mediaPlayer = MediaPlayer.create(this, rawid);
		mediaPlayer.start();
	}
	@Override
	public void onSuccess(String str, int requestcode) {
		// fastjson's getIntValue gives 0 for a missing "star" key, and a star value of 0 shows no
		// stars.
		JSONObject jsstr=JSONObject.parseObject(str);
		final int star=jsstr.getIntValue("star");
		// the national rank, which the share buttons send
		rank=jsstr.getString("rank");
		//播放胜利的音乐
		playbyraw(R.raw.shengli);
		//星星闪亮的动画实现
		final AlphaAnimation alpha1 = new AlphaAnimation(0, 1);
		alpha1.setDuration(1000);
		final AlphaAnimation alpha2 = new AlphaAnimation(0, 1);
		alpha2.setDuration(1000);
		final AlphaAnimation alpha3 = new AlphaAnimation(0, 1);
		alpha3.setDuration(1000);
		
		// Stars appear in a chain: the first 1000 ms after the reply, then 2000 ms later the
		// second, then 2000 ms later the third. Each stage schedules the next only if its own test
		// passed, so star=2 shows stars at 1 s and 3 s and then stops.
		mxing1.postDelayed(new Runnable() {
			@Override
			public void run() {
		 if(star>=1){
			 mxing1.startAnimation(alpha1);
			 //播放一声嗡的音乐
			 xingPlayer.start();
			 xingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	                  
			        @Override  
			        public void onCompletion(MediaPlayer mp) {  
			        	// stop() followed by prepare() and seekTo(0) leaves the player prepared at
			        	// the beginning, so the next star's start() plays the sound from the top.
			        	if(xingPlayer != null) {  
			        		xingPlayer.stop(); 
			                try {  
			                	xingPlayer.prepare();  
			                	xingPlayer.seekTo(0);  
			                } catch (Exception e) {  
			                    e.printStackTrace();  
			                }  
			            }  
			        }  
			    });  
			 mxing1.setVisibility(View.VISIBLE);
			 // Stars not yet earned are hidden, so only the stars reached so far are visible.
			 mxing2.setVisibility(View.GONE);
			 mxing3.setVisibility(View.GONE);
			 mxing2.postDelayed(new Runnable() {
			 	@Override
			 	public void run() {
			 // A star value of 2 or more passes here; a star of 1 ends the chain after the first
			 // star.
			 if(star>=2){
				 mxing2.startAnimation(alpha2);
				 xingPlayer.start();
                 xingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	                  
			        @Override  
			        public void onCompletion(MediaPlayer mp) {  
			        	if(xingPlayer != null) {  
			        		xingPlayer.stop(); 
			                try {  
			                	xingPlayer.prepare();  
			                	xingPlayer.seekTo(0);  
			                } catch (Exception e) {  
			                    e.printStackTrace();  
			                }  
			            }  
			        }  
			    });  
				 mxing1.setVisibility(View.VISIBLE);
				 mxing2.setVisibility(View.VISIBLE);
				 mxing3.setVisibility(View.GONE);
				 mxing3.postDelayed(new Runnable() {
				 	@Override
				 	public void run() {
				 // The test here needs exactly 3, unlike the >= tests before it, so a star value
				 // above 3 shows only two stars.
				 if(star==3){
					 mxing3.startAnimation(alpha3);
					 xingPlayer.start();
                     xingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
		                  
				        @Override  
				        public void onCompletion(MediaPlayer mp) {  
				        	if(xingPlayer != null) {  
				        		xingPlayer.stop(); 
				                try {  
				                	xingPlayer.prepare();  
				                	xingPlayer.seekTo(0);  
				                } catch (Exception e) {  
				                    e.printStackTrace();  
				                }  
				            }  
				        }  
				    });   
					 mxing1.setVisibility(View.VISIBLE);
					 mxing2.setVisibility(View.VISIBLE);
					 mxing3.setVisibility(View.VISIBLE);
					
				 }
				 	}
				 }, 2000);
				
			 }
			 	}
			 }, 2000);
			
		 }
			}
		}, 1000);
		  
		  
	}

	@Override
	public void onFail(int requestcode) {
		
	}
	
	
	/**
	 * Every callback is empty, so QQ share outcomes give the user no feedback.
	 */
	class BaseUiListener implements IUiListener {  
		 
        @Override  
        public void onComplete(Object response) {  
        }  

		@SuppressWarnings("deprecation")
		@Override  
        public void onError(UiError error) {  
        }  

        @Override  
        public void onCancel() {           
        }  

      

    }
//计算正确率的百分比
	 public static String getPercent(double x,double y) {  
		  // Dividing doubles never throws: y=0 gives Infinity, or NaN when x is also 0, and
		  // NumberFormat then prints the symbol for that value.
		  double d1 = x / y;
		
		  NumberFormat nf = NumberFormat.getPercentInstance();
		  
		  // Raising the minimum also raises the maximum fraction digits of the percent format, so
		  // 2 of 3 becomes "66.67%"; the symbol and separators follow the default locale.
		  nf.setMinimumFractionDigits(2);
		  
		  String retStr = nf.format(d1);
		  
		  return retStr;
		 }
	 public String getTime(int time){
		   Date dat = new Date();
		  SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	        // The multiplication is done in int, so inputs above 2147483 seconds overflow before
	        // they are widened to long.
	        dat.setTime(time*1000);
	        String str=sdf.format(dat);
			return str;
		 
	 }

}
