/*
 * Shows a math ranking screen. Each onResume requests the ranking for the current range through
 * HttpService, and onSuccess fills in the user's own rank, name, percent and avatar and the top
 * three entries. Depending on infoflag and shareflag, it then shows an info panel, a share prompt,
 * or the list from the fourth entry on. The range label opens a ShareDialog listing the entries of
 * data, and picking one sets range and requests again. The share button opens a second ShareDialog
 * whose icons pass the stored rank to ShareUtil, and Weibo results come back through onResponse as
 * toasts.
 */
package com.belvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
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
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.server.JsonUtils;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ShareDialog;
import com.belvolio.server.ShareUtil;
import com.belvolio.server.ThirdMess;
import com.belvolio.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MathRankActivity extends BaseActivity implements IHttpCallSuccessed,IWeiboHandler.Response {

	private RoundImageView mHeadimg1,mHeadimg2,mHeadimg3,mAvator;
	private LinearLayout mMathRank1,mMathRank2,mMathRank3,mInfoLinear,mShareMemberLinear,mMathRankContain,mRangContainLinear;
	private LinearLayout mLoadingLinear,mNosourceLinear,mMainLinear;
	private TextView mText1,mText2,mText3,mPercent1,mPercent2,mPercent3,mRankName,mRankNum,mPercent,mShare;
	private TextView mMathRankOverInfo,mMathRange;
	private ImageView mBackImage;
	/**
	 * Ranking entries from the last successful response; onSuccess clears and refills it, so
	 * entries never pile up across requests or range changes.
	 */
	private List<JSONObject> list = null;
	/**
	 * Read with getIntValue in onSuccess, so a missing key in the response leaves these at 0.
	 */
	private int infoflag;
	private int shareflag;
	private ShareDialog selectdialog;
	/**
	 * Scope key sent with every ranking request; it starts as "all" and changes only when a choice
	 * is picked in addListUnit.
	 */
	private String range = "all";
	/**
	 * The user's rank string from the last response, passed to every share call; it stays null
	 * until the first onSuccess.
	 */
	private String rank;
	/**
	 * Range choices in display order; each dialog row is tagged with its index here.
	 */
	private String[] data = {"本班级","本校","全国"};
	/**
     * 微信分享 SDK 控制器
     */
    private IWXAPI wxApi;
    
    /**
     * QQ分享 SDK 控制器
     */
    private Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Passed to every QQ share; its callbacks are empty, so QQ results give no feedback.
     */
    private BaseUiListener listener;
    
    /**
     * 新浪微博分享 SDK 控制器
     */
    private IWeiboShareAPI  mWeiboShareApi;
    /**
     * Created on the first share tap and reused on later taps.
     */
    private ShareDialog mSharePop = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mathrank);
		mHeadimg1 = (RoundImageView) findViewById(R.id.math_rank_img1);
		mHeadimg2 = (RoundImageView) findViewById(R.id.math_rank_img2);
		mHeadimg3 = (RoundImageView) findViewById(R.id.math_rank_img3);
		mText1 = (TextView) findViewById(R.id.math_rank_text1);
		mText2 = (TextView) findViewById(R.id.math_rank_text2);
		mText3 = (TextView) findViewById(R.id.math_rank_text3);
		mPercent1 = (TextView) findViewById(R.id.math_rank_percent1);
		mPercent2 = (TextView) findViewById(R.id.math_rank_percent2);
		mPercent3 = (TextView) findViewById(R.id.math_rank_percent3);
		mMathRank1 = (LinearLayout) findViewById(R.id.math_rank1);
		mMathRank2 = (LinearLayout) findViewById(R.id.math_rank2);
		mMathRank3 = (LinearLayout) findViewById(R.id.math_rank3);
		mRankName = (TextView) findViewById(R.id.math_rank_name);
		mRankNum = (TextView) findViewById(R.id.math_rank_num);
		mPercent = (TextView) findViewById(R.id.math_rank_percent);
		mAvator = (RoundImageView) findViewById(R.id.math_rank_avator);
		mShare = (TextView) findViewById(R.id.math_rank_share);
		mMathRankOverInfo = (TextView) findViewById(R.id.math_rank_over_info);
		mMathRange = (TextView) findViewById(R.id.math_rank_rang);
		mBackImage = (ImageView) findViewById(R.id.math_rank_back);
		mInfoLinear = (LinearLayout) findViewById(R.id.math_rank_info);
		mShareMemberLinear = (LinearLayout) findViewById(R.id.math_rank_nopartener);
		mMathRankContain = (LinearLayout) findViewById(R.id.math_rank_contain);
		// The range dialog view is inflated once here, and mRangContainLinear is looked up inside
		// it rather than in the activity layout, so addListUnit fills the dialog.
		View view = LayoutInflater.from(this).inflate(R.layout.unitdialogshow, null);
		selectdialog = new ShareDialog(0, this, view);
		mRangContainLinear = (LinearLayout) view.findViewById(R.id.munit_contain_linear);
		mLoadingLinear = (LinearLayout) findViewById(R.id.loading_liner);
		mNosourceLinear = (LinearLayout) findViewById(R.id.nosource_liner);
		mMainLinear = (LinearLayout) findViewById(R.id.math_rank_main_linear);
		
		// 将应用的appId注册到微信
        wxApi = WXAPIFactory.createWXAPI(MathRankActivity.this, ThirdMess.WxAppId);
        // Registration happens here so the WeChat share calls made later from the share dialog use
        // a registered app id.
        wxApi.registerApp(ThirdMess.WxAppId);
        
        //QQ 分享
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
        listener = new BaseUiListener();
        
        //新浪微博分享
        mWeiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareApi.registerApp();
        
        // Created here because onResume, which follows onCreate, starts the request whose
        // onSuccess writes into this list.
        list = new ArrayList<JSONObject>();
        
        mBackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        mMathRange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addListUnit(data);
			}
		});
        mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharePopupwindow("dd", "dd", mShare, "dd");
			}
		});
        mMathRankOverInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MathRankActivity.this, MathLeaderCompeleteActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the ranking each time the screen returns
		// to the front, for example after MathLeaderCompeleteActivity closes, and it keeps the
		// last picked range.
		HttpService.get().getMathRank(MathRankActivity.this, 1, PromoteConfig.uid, range);
	}
	@Override
	public void onSuccess(String data, int type) {
		// A response replaces the loading state with the main layout and hides any earlier no-data
		// layout.
		mLoadingLinear.setVisibility(View.GONE);
		mMainLinear.setVisibility(View.VISIBLE);
		mNosourceLinear.setVisibility(View.GONE);
		JSONObject object = JSONObject.parseObject(data);
		List<JSONObject> templist = JsonUtils.getListFromFastJson(object, "ranklist");
		String rank = object.getString("rank");
		String avator = object.getString("avatar");
		String name = object.getString("realname");
		String percent = object.getString("mathpercent");
		infoflag = object.getIntValue("infoflag");
		shareflag = object.getIntValue("shareflag");
		this.rank = rank;
		// Concatenating with "" turns a missing value into the text "null" instead of failing.
		mRankNum.setText(rank+"");
		mRankName.setText(name+"");
		// The percent is shown as received with "%" appended; for example "85.5" becomes "85.5%".
		mPercent.setText(percent+"%");
		ImageLoader.getInstance().displayImage(avator, mAvator);
		// The list is cleared and the three slots are hidden first, so a shorter result from a new
		// range leaves no entries from the previous one on screen.
		list.clear();
		mMathRank1.setVisibility(View.GONE);
		mMathRank2.setVisibility(View.GONE);
		mMathRank3.setVisibility(View.GONE);
		if (templist!=null&&templist.size()>0) {
			list.addAll(templist);
		}
		// Each slot is shown only if the list reaches that size; for example, with 2 entries slots
		// 1 and 2 show and slot 3 stays hidden.
		if (list.size()>=1) {
			mMathRank1.setVisibility(View.VISIBLE);
			mText1.setText(list.get(0).getString("realname"));
			mPercent1.setText(list.get(0).getString("mathpercent")+"%");
			ImageLoader.getInstance().displayImage(list.get(0).getString("avatar"), mHeadimg1);
		}
		if (list.size()>=2) {
			mMathRank2.setVisibility(View.VISIBLE);
			mText2.setText(list.get(1).getString("realname"));
			mPercent2.setText(list.get(1).getString("mathpercent")+"%");
			ImageLoader.getInstance().displayImage(list.get(1).getString("avatar"), mHeadimg2);
		}
		if (list.size()>=3) {
			mMathRank3.setVisibility(View.VISIBLE);
			mText3.setText(list.get(2).getString("realname"));
			mPercent3.setText(list.get(2).getString("mathpercent")+"%");
			ImageLoader.getInstance().displayImage(list.get(2).getString("avatar"), mHeadimg3);
		}
		// All three panels are reset, then at most one is shown: info for infoflag 1, and for
		// infoflag 0 either the share prompt or the full list. Any other infoflag value leaves all
		// three hidden.
		mInfoLinear.setVisibility(View.GONE);
		mShareMemberLinear.setVisibility(View.GONE);
		mMathRankContain.setVisibility(View.GONE);
		if (infoflag == 1) {
			mInfoLinear.setVisibility(View.VISIBLE);
		}
		else if (infoflag == 0) {
			// The full list is built only when infoflag is 0 and shareflag is not 1.
			if (shareflag == 1) {
				mShareMemberLinear.setVisibility(View.VISIBLE);
			}
			else {
				mMathRankContain.setVisibility(View.VISIBLE);
				addRankList(list);
			}
		}
	}

	@Override
	public void onFail(int type) {
		// A failed request swaps both the loading and main layouts for the no-data layout.
		mMainLinear.setVisibility(View.GONE);
		mLoadingLinear.setVisibility(View.GONE);
		mNosourceLinear.setVisibility(View.VISIBLE);
	}
	public void addRankList(List<JSONObject> list) {
		// The container is cleared so that each call rebuilds the rows instead of appending to the
		// previous ones.
		mMathRankContain.removeAllViews();
		// 前三名已在顶部单独显示，从第四名开始列出
		for (int i=3;i<list.size();i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_rank, null);
			RoundImageView mheadimg = (RoundImageView) view.findViewById(R.id.math_rank_item_avator);
			TextView mNum = (TextView) view.findViewById(R.id.math_rank_item_num);
			TextView mName = (TextView) view.findViewById(R.id.math_rank_item_name);
			TextView mPercent = (TextView) view.findViewById(R.id.math_rank_item_percent);
			// The shown number comes from each entry's own "rank" field, not from its list
			// position.
			mNum.setText(list.get(i).getString("rank")+"");
			mName.setText(list.get(i).getString("realname"));
			mPercent.setText(list.get(i).getString("mathpercent")+"%");
			ImageLoader.getInstance().displayImage(list.get(i).getString("avatar"), mheadimg);
			mMathRankContain.addView(view);
		}
	}
    /**
     * Shows the range dialog under mMathRange and rebuilds one row per array element on every
     * call.
     */
    public void addListUnit(final String[] array) {
    	selectdialog.showDialog(mMathRange);
    	selectdialog.setIsDismiss(1);
    	mRangContainLinear.removeAllViews();
    	for (int i=0;i<array.length;i++) {
    		View view = LayoutInflater.from(MathRankActivity.this).inflate(R.layout.item_unit, null);
    		TextView text = (TextView) view.findViewById(R.id.unit_item_text);
    		// The index is stored as the tag so that the click handler can look up which label was
    		// tapped.
    		text.setTag(i);
    		text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					selectdialog.dismiss();
					String str = array[position];
					mMathRange.setText(str+"");
					// The tapped label is mapped to the range key; a label that matches no branch
					// leaves range unchanged, but a request is still sent.
					if (str.equals("全国")) {
						range = "all";
					}
					else if (str.equals("本市")) {
						range = "city";
					}
					else if (str.equals("本校")) {
						range = "school";
					}
					else if (str.equals("本班级")) {
						range = "class";
					}
					// Same request as onResume; its onSuccess clears and redraws the ranking for
					// the new range.
					HttpService.get().getMathRank(MathRankActivity.this, 1, PromoteConfig.uid, range);
				}
			});
    		text.setText(array[i]);
    		mRangContainLinear.addView(view);
    	}
    }
    /**
     * Inflates the share icon layout, attaches a ShareUtil call to each icon using
     * PromoteConfig.uid and the stored rank, and shows mSharePop anchored at tile.
     */
    public PopupWindow sharePopupwindow(String imgurl, String shareurl,
			View tile, String message) {
		View view = LayoutInflater.from(MathRankActivity.this).inflate(R.layout.sharepopwindow, null);
		ImageView mWX = (ImageView) view.findViewById(R.id.wx_share);
		ImageView mWXcircle = (ImageView) view.findViewById(R.id.wxcircle_share);
		ImageView mTencent1 = (ImageView) view.findViewById(R.id.tencent_share);
		ImageView mSina = (ImageView) view.findViewById(R.id.sina_share);
		
		if (mSharePop==null) {
			mSharePop = new ShareDialog(0, MathRankActivity.this, view);
		}
		mWX.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The only difference between this handler and the moments handler below is the
				// second argument, 0 here and 1 there.
				ShareUtil.wechatShare3(MathRankActivity.this, 0, wxApi,PromoteConfig.uid,rank);
				// Each handler closes the dialog after starting its share.
				mSharePop.dismiss();
			}
		});
		
		mWXcircle.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				ShareUtil.wechatShare3(MathRankActivity.this, 1, wxApi,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		mTencent1.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				ShareUtil.shareQQ3(MathRankActivity.this, mTencent, listener,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		mSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtil.sendMultiMessage3(MathRankActivity.this, mWeiboShareApi,MathRankActivity.this,true, true, true, false, false, false,PromoteConfig.uid,rank);
				mSharePop.dismiss();
			}
		});
		
		mSharePop.showDialog(tile);

		return mSharePop;

	}
    
    /**
     * All three callbacks are empty, so QQ share completion, errors and cancels are ignored.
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
		
	};
	/**
     * @see {@link IWeiboHandler.Response#onResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only success, cancel and failure produce a toast; any other code shows nothing.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK: // 成功
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL: // 取消
            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL: // 失败
            // On failure, the SDK's errMsg is added to the toast text.
            Toast.makeText(this, 
                    "分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
    }

}
