/*
 * Hosts a TMPCPlayer video surface with a full-screen control panel, a small portrait bar, a title
 * bar and an info text line, and routes input and player callbacks between them. setVideoInfos
 * picks the list entry and first URL, which is the ad URL when one exists. The first start waits
 * for surfaceCreated, so setVideoInfos must run before the surface appears. Buffering and
 * completion callbacks fill the info text, bars and time labels, while touches, seek bars and
 * buttons lead to seekTo, start, pause or a new player. Handlers time a 500 ms fade loop, a 900 ms
 * time refresh, a 5 s panel hide and a 300 ms click lock.
 */
package com.belvolio.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.temobi.android.player.TMPCPlayer;
import com.belvolio.R;

import java.io.IOException;
import java.io.Serializable;

import mdm.plugin.activity.BaseActivity;
import mdm.plugin.activity.OrientationManager;
import mdm.plugin.hardware.Screen;
import mdm.plugin.network.NetworkUtil;
import mdm.plugin.system.OS;
import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;

public class TemVideoView extends RelativeLayout implements SurfaceHolder.Callback,
		TMPCPlayer.OnPreparedListener, TMPCPlayer.OnSeekCompleteListener, TMPCPlayer.OnBufferingUpdateListener,
		TMPCPlayer.OnCompletionListener, TMPCPlayer.OnErrorListener, TMPCPlayer.OnVideoSizeChangedListener,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Shown in both end-time labels in place of a duration when the stream is not seekable, as set
	 * in onBufferingComplete.
	 */
	private final static String LIVE_PLAYING = "直播";

	/**
	 * True for DLNA test by xmbc
	 * */
	private static final boolean IS_DLNA_TEST_BY_XMBC = false;

	/**
	 * Status texts passed to setInfo, mostly with TIME_FOREVER, so each stays on screen until
	 * another text replaces it or the info view is hidden.
	 */
	private final static String STR_PREPARE = "正在获取媒体信息...";
	private final static String STR_STOPED = "播放停止";
	private final static String STR_ERROR = "播放出错";
	private final static String STR_BUFFERING = "缓冲中...";
	private final static String STR_PAUSED = "播放暂停";
	private final static String STR_COMPLETE = "播放结束";
	/**
	 * Modes read by setDisplayMode; DISPLAY_DEFAULT matches none of its cases, so passing it
	 * leaves the layout unchanged.
	 */
	public static final int DISPLAY_DEFAULT = -1;
	public static final int DISPLAY_ORIGINAL = 0;
	public static final int DISPLAY_WIDTH = 1;
	public static final int DISPLAY_HEIGHT = 2;
	public static final int DISPLAY_FULLSCREEN = 3;
	private final static int BUFFER_TIME = 6000;// 缓冲时间，毫秒数
	/**
	 * Message codes handled by MsgHandler, each mapped to one status text; pause and stop post
	 * them instead of calling setInfo directly.
	 */
	private final static int DESCRIPTION_ERROR = 99;
	private final static int DESCRIPTION_STOPED = 100;
	private final static int DESCRIPTION_PREPARING = 101;
	/**
	 * Used as a setInfo duration: infoFade marks such text as done at once without hiding it, so
	 * it stays visible.
	 */
	private final static long TIME_FOREVER = -1;
	private final static int SEEK_SECOND_ADD = 1000;
	/**
	 * Milliseconds between showing the control panels and hidePanelsRunnable hiding them again,
	 * used by autoHideControlPanel.
	 */
	private final static int HIDE_CTRLPANEL_DELAY_TIME = 5000;

	public Animation menuShowAnimation;
    public Animation menuHideAnimation;

	private static final String TAG = "TemVideoView";
	private static final boolean DBG = true;

	Context mContext;
	private SurfaceView video_view;
	private SurfaceHolder myholder;
	private TMPCPlayer player;
	private TextView info_text;
	private SeekBar video_prg;
	private JsonUrlData mJsonUrlData;
	private ImageButton mDownloadBtn;
	private ImageButton mBackPortraitBtn;
	private ImageButton mFullScreenBtn;

	private ImageButton ibtn_return;

	/**
	 * While true, horizontal scroll seeking is refused in onScroll, and init hides ctrl_panel.
	 */
	private boolean mPlayingAd;

	/**
	 * Position in milliseconds picked by the last user drag on either seek bar;
	 * onStopTrackingTouch seeks or starts from it.
	 */
	private int video_seek_prg;

    private TextView mCurrentTimeP;
    private TextView mEndTimeP;
    
	/**
	 * TextView's declaration
	 * */
	private TextView current_time;
	private TextView end_time;
	private TextView mTitleView;

	/**
	 * Defined all Layout variables
	 * */
	private RelativeLayout global_video_view;
	private RelativeLayout ctrl_panel;
	private ImageView button_play;
	private RelativeLayout rlayout_navigationbar;
	private RelativeLayout rl_little_bottom;
	
	private String playUrl;
	private String mContentUrl;
	private String mAdUrl;
	private String mTitle;
	
	/**
	 * int's declaration
	 */
	private int rawWidth;
	private int rawHeight;
	/**
	 * Target in milliseconds built by onScollSlide during a horizontal scroll and used by seekTo
	 * on finger up; it is reset to -1 after a bar seek or a finished episode.
	 */
	private int seekDuration;
	private GestureDetector gestureDetector;

	/**
	 * TemVideoView was the variety of class AudioManager
	 */
	private AudioManager audioManager;
	/**
	 * 自定义消息处理器
	 */
	private MsgHandler msgHandler;
	/**
	 * Static, so they are shared by every instance: the first init reads them from Screen, and
	 * later views reuse the stored values.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;

	private static int mDanmuPanelMarginTop = 0;

	/**
	 * Traffic sampling state: isFirstMonitor makes the first refreshTrafficStatus only record a
	 * baseline, and currentRx and oldStartRX hold the last two TrafficStats byte totals.
	 */
	public boolean isFirstMonitor = true;
	public long currentRx = 0;
	public long oldStartRX = 0;

	int isRealtimeMode = 0;

	private int volume_Max;
	/**
	 * true, in full screen (landscape) mode, or false
	 */
	private boolean is_full_screen = false;
	/**
	 * true, have locked the screen,or false
	 */
	private boolean mIsLockMode = false;
	public int mDisplayMode = DISPLAY_FULLSCREEN;
	public int nShowType = 0;

	/**
	 * For the fade out animation...
	 */
	private FadingHandler fadingHandler = new FadingHandler();
	public FreshTimeHandler freshTimeHandler = new FreshTimeHandler();

	/**
	 * Static fade state for the info text: infoTime is the requested visible time, callInfoTime
	 * the moment setInfo ran, and infoGone stops infoFade from checking again.
	 */
	static long infoTime;
	boolean infoGone;
	static long callInfoTime;
	static int infoFadeAlphaLevel;

	private static final String ZERO_TIME = "00:00";

	private long mBeginningTime;
	private String mBeginningTimeStr;


	/**
	 * For the panel fade out animation to call
	 */
	long panelTime;
	long callPanelTime;

	/**
	 * For the net speed implementation
	 */
	int rxKBytes = 0;

	/**
	 * If is clicked
	 * */
	private boolean mIsClickFrequent = false;

	/**
	 * If user drag the scrollbar
	 * */
	private boolean mIsUserChangeProgress = false;

	/**
	 * for scroll on playing
	 * */
	private boolean mIsScrolling = false;
	/**
	 * Both in milliseconds: mActualPosition is the last position read by freshTime, mTotalTime the
	 * duration found in onBufferingComplete for seekable media.
	 */
	private int mActualPosition = 0;
	private int mTotalTime = 0;
	
	/**
	 * For previous network status
	 * */
	private String mPriorStatus = "unknown";

	/**
	 * For the download panel
	 * */
	public boolean[] mDownloadCheckedIndications = null;

	private StartPlayHandler spHandler = new StartPlayHandler();

	/**
	 * for gesture control
	 */
	private int mGestureVolume = -1;
	/**
	 * Both stay at -1 until the first slide gesture, then hold a 0 to 100 scale that later slides
	 * move one step at a time.
	 */
	private float mGestureBrightness = -1;
	private boolean bAdjustVolumeAndBright = false;

	/**
	 * Is First Time for doPlay
	 * */
	private boolean mIsFirstPlay = true;

	/**
	 * Is pause now
	 * */
	private boolean isPause = false;

	/**
	 * Auto hide timer for ctrl_panel
	 * */
	private final Runnable hidePanelsRunnable = new Runnable() {
		// Posted on spHandler by autoHideControlPanel and removed from it by
		// showControlPanels(false) and by onScroll, so a gesture keeps the panels open.
		public void run() {
			// 自动隐藏ctrl_panel
			showControlPanels(false);
		}
	};

	private Runnable mDLNATracePositionFlow = null;
	private Constants.DLNAStatus mDLNAStatus = Constants.DLNAStatus.DLNA_STOPED;
	private int mDLNAPosition = 0; // 单位为秒
	private boolean mDanmuTextSizeIsBig = true;

	private boolean mDownloadPanelIsShowing = false;
	/**
	 * Set when start() runs before a surface exists; surfaceCreated clears it and starts the first
	 * playback.
	 */
	private boolean mDelayToStart = false;

	/**
	 * Monitor the network connection
	 * */
	private BroadcastReceiver myNetReceiver = null;

	/**
	 * For control bar
	 * */
	private SeekBar sb_little_video_prg;
	private ImageView bt_little_playpause;

	private int mAdCountDownNumer = 5;

	/**
	 * We use a handler to drive the info text fading
	 * */
	@SuppressLint("HandlerLeak")
	class FadingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Keeps the loop running every 500 ms through fade() while either the info text or the
			// panel is still marked as not gone.
			if (!infoGone || !panelGone) {
				fade();
			}
		}

		/**
		 * Removes any pending loop message before posting a new one, so repeated setInfo calls
		 * leave a single tick pending.
		 */
		public void sleep(long milliseconds) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), milliseconds);
		}
	}

	/**
	 * Refreshes the play time and the traffic status.
	 * */
	@SuppressLint("HandlerLeak")
	public class FreshTimeHandler extends Handler {

		/**
		 * MSG_TRAFFIC runs refreshTrafficStatus only while mRefreshTraffic is set, so
		 * stopTrafficRefresh ends that chain at its next message; MSG_FRESH runs freshTime.
		 */
		private static final int MSG_TRAFFIC = 1;
		private static final int MSG_FRESH = 2;
		private boolean mRefreshTraffic;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_TRAFFIC:
				if (mRefreshTraffic)
					refreshTrafficStatus();
				break;

			case MSG_FRESH:
				freshTime();
				break;

			default:
				break;
			}
		}

		/**
		 * Used to sleep the current refresh time.
		 * */
		public void sleep(long millisecond) {
			// Posts the next time refresh; freshTime calls this again only while the player is in
			// state 6, which is what ends the loop.
			Message msg = obtainMessage(MSG_FRESH);
			sendMessageDelayed(msg, millisecond);
		}

		/**
		 * Used to refresh traffic status
		 * */
		public void sleepForTraffic(long millisecond) {
			removeMessages(0);

			Message msg = new Message();
			msg.what = MSG_TRAFFIC;
			sendMessageDelayed(msg, millisecond);
			// Setting the flag after posting is enough because the message runs later on this
			// handler's thread, never during this call.
			mRefreshTraffic = true;
		}

		public void stopTrafficRefresh() {
			mRefreshTraffic = false;
		}
	}

	/**
	 * 处理网络连接、seek 消息以及防止频繁点击
	 * */
	@SuppressLint("HandlerLeak")
	private class StartPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// netConnectedAndOpen only logs.
				netConnectedAndOpen();
				break;
			case Constants.MSG_DLNA_DMR_SEEK:// seek

				String seekPosition ;

				if (DBG)
					android.util.Log.e(TAG, "\t Seek msg");
				// A position of zero or less is only logged; the formatted time is used for
				// logging alone, and mDLNAPosition is still updated below.
				if (mActualPosition > 0) {
					seekPosition =	formatTime2(true, mActualPosition).toString();
					if (DBG)
						android.util.Log.e(TAG, "\t should seek to "
								+ seekPosition);
				} else {
					if (DBG)
						android.util.Log.e(TAG, "\t ActualPosition invalid: "
								+ mActualPosition);
				}
				// Converts milliseconds to whole seconds, for example 125400 ms becomes 125.
				mDLNAPosition = mActualPosition / 1000;
				break;
			case Constants.MSG_PREVENT_FREQUENT_CLICK:
				// Releases the click lock set in onClick, so the next click is handled again.
				mIsClickFrequent = false;
				break;
			default:
				break;
			}
		}

		/**
		 * 防止频繁点击
		 * */
		public void preventFrequentClick(long seconds) {
			this.removeMessages(Constants.MSG_PREVENT_FREQUENT_CLICK);
			this.sendMessageDelayed(this.obtainMessage(Constants.MSG_PREVENT_FREQUENT_CLICK), seconds);
		}
	}

	@SuppressLint("HandlerLeak")
	public class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DESCRIPTION_ERROR:
				setInfo(STR_ERROR, TIME_FOREVER);
				break;
			case DESCRIPTION_STOPED:
				setInfo(STR_STOPED, TIME_FOREVER);
				break;
			case DESCRIPTION_PREPARING:
				setInfo(STR_PREPARE, TIME_FOREVER);
				break;
			case 1:
				// Builds a new player on the current holder through start(SurfaceHolder).
				start(myholder);
				break;
			case 1001: {
				// Hides the surface, the inflated layout and this view.
				if (video_view != null) {
					video_view.setVisibility(View.INVISIBLE);
				}

				if (global_video_view != null) {
					global_video_view.setVisibility(View.INVISIBLE);
				}

				if (TemVideoView.this != null) {
					TemVideoView.this.setVisibility(View.GONE);
				}
			}
				break;
			case 1002: {
				// Shows the video only when the device orientation matches is_full_screen
				// (landscape with full screen, portrait without); otherwise only the flag is
				// flipped and nothing is shown.
				final int t = mContext.getResources().getConfiguration().orientation;

				if ((Configuration.ORIENTATION_LANDSCAPE == t && is_full_screen)
						|| (Configuration.ORIENTATION_PORTRAIT == t && !is_full_screen)) {
					if (video_view != null) {
						video_view.setVisibility(View.VISIBLE);
						video_view.setBackgroundColor(Color.BLACK);
					}

					if (global_video_view != null) {
						global_video_view.setVisibility(View.VISIBLE);
					}

					if (TemVideoView.this != null) {
						TemVideoView.this.setVisibility(View.VISIBLE);
					}
				} else {
					opVideoFullOrNot();
				}
			}
				break;
			case 1003:
				// Shows a resource string for one second; the fade loop hides it on its first
				// check after 1000 ms have passed.
				setInfo(mContext
						.getString(ResourcesUtil
								.getStringResIndentifier("tplayer_notsupport_download")),
						1000);
				break;
			case 1004:
				setInfo(mContext
						.getString(ResourcesUtil
								.getStringResIndentifier("tplayer_notsupport_switch")),
						1000);
				break;
			case 102:
				setInfo(STR_PAUSED, TIME_FOREVER);
				break;
				
			default:
				break;
			}
		}
	}

	private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true from the tap callbacks consumes them, so taps are not handled as gestures
		 * here; show and hide on taps is done on ACTION_UP in the touch listener.
		 */
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			return true;
		}

		public boolean onSingleTapUp(MotionEvent ev) {
			return true;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Cancels the pending auto hide so the panels stay while the finger moves; ACTION_UP
			// schedules it again.
			if(null != spHandler)
				spHandler.removeCallbacks(hidePanelsRunnable);
			
			// e1 is the down event and e2 the current one, so distances are measured from where
			// the finger first touched, not from the last move.
			float mOldX = e1.getRawX();
			float mOldY = e1.getRawY(), mNewx = e2.getRawX(), mNewy = e2
					.getRawY();

			// 获得屏幕的宽高，用于调节滑动时快进后退的比例
			int windowWidth = screenHeight, windowHeight = screenWidth;

			// Vertical drags of more than 30 px that start in the right third change volume and in
			// the left third change brightness; for example, with a width of 1920 the zones begin
			// past 1280 and below 640. A mostly horizontal drag of more than 50 px seeks instead.
			if (mOldX > windowWidth * 2 / 3
					&& Math.abs(mOldY - mNewy) > 30
					&& Math.abs(mOldX - mNewx) < 30) {
				onVolumeSlide((mOldY - mNewy) / windowHeight);
				bAdjustVolumeAndBright = true;
			} else if (mOldX < windowWidth / 3
					&& Math.abs(mOldY - mNewy) > 30
					&& Math.abs(mOldX - mNewx) < 30) {
				onBrightnessSlide((mOldY - mNewy) / windowHeight);
				bAdjustVolumeAndBright = true;
			} else if ((Math.abs(mOldY - mNewy) < 30)
					&& Math.abs(mOldX - mNewx) > 50 && !mPlayingAd
					&& player.isSeekable()) {
				// Passes the horizontal fraction of the width, positive to the right, and sets
				// mIsScrolling so ACTION_UP performs the seek.
				onScollSlide((mNewx - mOldX) / windowWidth);
				mIsScrolling = true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Builds the whole view in init, including registering the network receiver and asking to
	 * start playback.
	 */
	public TemVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public final void setVideoInfos(Serializable infos) {
		{
			// The cast expects a JsonUrlData; the current index must address an entry of UrlList.
			mJsonUrlData = (JsonUrlData) infos;
			mAdUrl = mJsonUrlData.getAdUrl();
			int curIndex = mJsonUrlData.getIndex();
			mTitle = mJsonUrlData.UrlList.get(curIndex).name;
			setTitle(mTitle);
			// When an ad URL is present it plays first; onCompletion later switches to the entry's
			// own URL.
			if (TextUtils.isEmpty(mAdUrl)) {
				mContentUrl = mJsonUrlData.UrlList.get(curIndex).url;
			} else {
				mContentUrl = mAdUrl;
			}
			// With more than one entry the next button is shown, and it is disabled when the
			// current index is the last one.
			if (isSerials()) {
				ImageButton playNextBtn = (ImageButton) global_video_view.findViewById(R.id.btn_play_next);
				playNextBtn.setVisibility(View.VISIBLE);
				if(curIndex == mJsonUrlData.getLength()-1 ){
					playNextBtn.setEnabled(false);
				}
				
				playNextBtn.setOnClickListener(this);
			}
		}
		
	}

	/**
	 * Before a surface exists only a flag is set, and surfaceCreated performs the start;
	 * afterwards firstplay starts it at most once.
	 */
	public final void start() {
		if (!isSurfaceExisted()) {
			mDelayToStart = true;
		} else {
			firstplay();
		}
	}

	public final void onStop() {
		Log.i(TAG, "+ onStop");
		// Without a surface there is nothing to pause; surfaceDestroyed has already paused in that
		// case.
		if (isSurfaceExisted()) {
			pause();
		}
	}

	private final void init(Context context) {
		mContext = context;
		msgHandler = new MsgHandler();
		// Screen sizes are static, so only the first view reads them.
		if (screenWidth < 0) 
		{
			Screen.init(mContext);
			screenWidth = Screen.getWidth();
			screenHeight = Screen.getHeight();
		}
		seekDuration = -1;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		((Activity)mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volume_Max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		global_video_view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.tplayer_webview_video_view, null);
		addView(global_video_view);

		video_view = (SurfaceView) global_video_view
				.findViewById(R.id.video_view);
		info_text = (TextView) global_video_view.findViewById(R.id.info_text);
		// initNavigationBar and initLittleCtrlView must run before the lines below that use
		// mTitleView, mCurrentTimeP, mEndTimeP and bt_little_playpause.
		initNavigationBar();
		ctrl_panel = (RelativeLayout) global_video_view
				.findViewById(R.id.ctrl_panel);
		video_prg = (SeekBar) global_video_view.findViewById(R.id.video_prg);

		button_play = (ImageView) global_video_view
				.findViewById(R.id.bt_playpause);

		current_time = (TextView) global_video_view.findViewById(R.id.current_time);
		end_time = (TextView) global_video_view.findViewById(R.id.end_time);
		mBackPortraitBtn = (ImageButton)global_video_view.findViewById(R.id.btn_backto_portrait);
		
		/**
		 * init the little layout
		 * */
		initLittleCtrlView();
		// Starts the fade loop with a panel time that never expires.
		callPanel(TIME_FOREVER);
		if (mPlayingAd) {
			ctrl_panel.setVisibility(View.GONE);
		}
		video_prg.setOnSeekBarChangeListener(this);
		button_play.setOnClickListener(this);
		
		mBackPortraitBtn.setOnClickListener(this);
		
		gestureDetector = new GestureDetector(new PlayerGestureListener());
		global_video_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				// ACTION_DOWN is fed to the detector so a later scroll has its start event;
				// returning true keeps further events of this touch coming to this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (is_full_screen && !mIsLockMode) {
						gestureDetector.onTouchEvent(event);
					}
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					if (is_full_screen && !mIsLockMode) {
						result = gestureDetector.onTouchEvent(event);
					}
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					// On finger up, hidden panels are shown, shown panels are hidden after a plain
					// tap, and after a volume, brightness or seek gesture they stay and the hide
					// timer is armed again.
					showSelectionPanel(false, mDownloadPanelIsShowing);
					if (!isControlPanelsShow()) {// show the ctrl_panel and hide it after 5 sec
						showControlPanels(true);
					} else if (!bAdjustVolumeAndBright && !mIsScrolling) {
						showControlPanels(false);
					} else {
						autoHideControlPanel();
					}
					bAdjustVolumeAndBright = false;
					// The scroll seek is applied only here, once, with the target built during the
					// drag.
					if (mIsScrolling) {
						seekTo(seekDuration);
						mIsScrolling = false;
					}
				}
				return result;
			}
		});

		// is_full_screen starts false, so in a new view the small bar's time labels get the zero
		// text.
		if (is_full_screen) {
			current_time.setText(ZERO_TIME);
			end_time.setText(ZERO_TIME);
		} else {
			mCurrentTimeP.setText(ZERO_TIME);
			mEndTimeP.setText(ZERO_TIME);
		}

		video_view.getHolder().addCallback(this);

		registerNetworkChangeNotification();
		
		// At this point no surface exists yet, so this only sets mDelayToStart.
		start();
	}
	
	
	/**
	 * Treats playback as the ad while mContentUrl is not the same String object as the current
	 * entry's url field; getContentUrl and playWithSerialIndex store exactly that reference for
	 * content.
	 */
	private final boolean isPlayingAd() {
		String contentUrl = getContentUrl();
		return !(mContentUrl == contentUrl);
	}
	
	private final String getContentUrl() {
		int curIndex = mJsonUrlData.getIndex();
		return mJsonUrlData.UrlList.get(curIndex).url;
	}
	
	public final boolean isLockedScreen() {
		return mIsLockMode;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		android.util.Log.e(TAG, "+ on_size_changed(" + w + ", " + h + ")");

		if (oldw != 0 || oldh != 0) {
			final int t = mContext.getResources().getConfiguration().orientation;
			// Entering landscape switches to full-screen mode, hides the panels and status bar,
			// and insets the video by one pixel after 100 ms.
			if (Configuration.ORIENTATION_LANDSCAPE == t) {
				android.util.Log.e(TAG, "It's landscape mode");
				if (!is_full_screen) {
					is_full_screen = true;
					showControlPanels(false);
					BaseActivity.showNotificationBar((Activity) mContext, false);
					setDelayFullScreen2(100);
				}
			} else {
				android.util.Log.e(TAG, "It's portrait mode");
				if (is_full_screen) {
					is_full_screen = false;
					// Leaving landscape hides the panels, shows the status bar, insets the video
					// after 100 ms and then fills the container after 200 ms.
					showSelectionPanel(false, true);
					showControlPanels(false);
					BaseActivity.showNotificationBar((Activity) mContext, true);
					setDelayFullScreen2(100);
					setDelayFullScreen(200);
				}
			}
		}
	}

	/**
	 * For example, a duration of 1000 hides the text on the first 500 ms fade tick after more than
	 * 1000 ms, so it is gone after roughly one to one and a half seconds.
	 */
	private void setInfo(String aText, long duration) {
		infoTime = duration;
		callInfoTime = System.currentTimeMillis();
		info_text.setText(aText);
		info_text.setVisibility(VISIBLE);
		infoGone = false;
		infoFadeAlphaLevel = 10;
		fade();
	}

	private void callPanel(long duration) {
		panelTime = duration;
		callPanelTime = System.currentTimeMillis();
		panelGone = false;
		fade();
	}

	/**
	 * Reschedules the loop on every call, even when the info text is already done.
	 */
	private void fade() {
		if (!infoGone) {
			infoFade();
		}
		fadingHandler.sleep(500);
	}

	private void infoFade() {
		if (infoTime == TIME_FOREVER) {
			infoGone = true;
		} else {
			long fadeTime = System.currentTimeMillis();
			if (fadeTime - callInfoTime > infoTime) {
				infoGone = true;
				info_text.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Application has been executed back onPause(). Stop the video playing
	 * first.
	 * */
	private final void pause() {
		if (DBG)
			android.util.Log.i(TAG, "+ pause()");

		// Paused or stopped, the result is the same for the caller: isPause is set and the play
		// icon shown; a player that cannot pause is stopped and its surface painted black.
		if (isPlayerValid()) {
			if (player.isPlaying()) {
				
				if (DBG)
					android.util.Log.i(TAG, "Is playing");

				try {
					if (player.isPausable()) {
						if (DBG)
							LogUtil.i(TAG, "Is pauseable");
						player.pause();
						msgHandler.sendEmptyMessage(102);
					} else {
						if (DBG)
							LogUtil.i(TAG, "Isn't pauseable");
						player.stop();
						msgHandler.sendEmptyMessage(DESCRIPTION_STOPED);
						video_view.setBackgroundColor(Color.parseColor("#000000"));
					}
					isPause = true;
					changePlayBtn(false);
				} catch (Exception e) {
					LogUtil.i(TAG, "pause occurs exception");
					msgHandler.sendEmptyMessage(DESCRIPTION_ERROR);
					e.printStackTrace();
				}
			} else if (player.getTPlayerState() == 5) {
				if (DBG)
					android.util.Log.i(TAG, "player buffering");
				isPause = true;
				changePlayBtn(false);
			} else {
				if (DBG)
					android.util.Log.i(TAG,
							"player state: " + player.getTPlayerState());
			}
		}
	}

	/**
	 * stop must run before release. The network receiver is always unregistered, even without a
	 * player, and the fade, time and traffic loops and pending messages are cancelled.
	 */
	public void destroy() {
		android.util.Log.e(TAG, "+ des-troy()");
		if (player != null)// if you press the back key , and the video isn't
							// stop then stop the video
		{
			// stop needs a non-null player, which the surrounding check ensures.
			stop();
			player.release();
			player = null;
		}

		unregisterNetworkChangeNotification();
		msgHandler.removeCallbacksAndMessages(null);
		fadingHandler.removeCallbacksAndMessages(null);
		freshTimeHandler.removeCallbacksAndMessages(null);

		android.util.Log.i(TAG, "- destroy()");
	}

	/**
	 * Returns whether the player accepted the call; resume and doPlay pass -1, onlyplay passes 0
	 * and a seek from the bar can pass a target in milliseconds.
	 */
	private final boolean start(int position) {
		boolean isSuccess = false;
		if (isPlayerValid()) {
			try {
				player.start(position);
				isSuccess = true;
			} catch (TMPCPlayer.OperationException e) {
				android.util.Log.e(TAG, "Error: start playing fail from position: "
						+ position);
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	/**
	 * from pause after onResume
	 * */
	private final void resume() {
		android.util.Log.d(TAG, "+ resume()");
		if (isPlayerValid()) {
			// The old holder was dropped in surfaceDestroyed, so the new one must be attached
			// before restarting.
			player.setDisplay(myholder);
			// A failed start leaves the view paused and posts the error text.
			isPause = !start(-1);
			changePlayBtn(!isPause);
			if (isPause) {
				msgHandler.sendEmptyMessage(DESCRIPTION_ERROR);
			}

			android.util.Log.d(TAG, "- resume()");
		}
	}

	private final void seekTo(int newPosition) {
		if (isPlayerValid()) {
			try {
				player.seekTo(newPosition, 0);
			} catch (TMPCPlayer.OperationException e) {
				android.util.Log.e(TAG, "Error: Seek operation is fail");
				e.printStackTrace();
			} // 调节播放的位置
		}
	}

	/**
	 * player stop ,if you back or stop the video
	 */
	private final void stop() {
		android.util.Log.e(TAG, "+ stop()");

		// Calls stop on the player only when it is not in state 1; the caller must ensure player
		// is not null.
		if (player.getTPlayerState() != 1) {
			try {
				player.stop();
				msgHandler.sendEmptyMessage(DESCRIPTION_STOPED);
				isPause = true;
			} catch (Exception e) {
				msgHandler.sendEmptyMessage(DESCRIPTION_ERROR);
				android.util.Log.e(TAG, "Error: stop occurs exception");
				e.printStackTrace();
			}

		} else {
			android.util.Log.e(TAG, " stop did anything");
		}

		android.util.Log.e(TAG, "- stop()");
	}

	/**
	 * 监听播放器的video size change
	 * */
	@Override
	public void onVideoSizeChanged(TMPCPlayer videoPlayer, int width, int height) {
		android.util.Log.i(TAG, "+ on_VideoSize_Changed()" + width + height);

		if(player != videoPlayer)
		{
			android.util.Log.e(TAG, "Error: player obj is invalid");
		}
		// The raw size is stored for setDisplayMode, and the holder buffer is set to it.
		rawWidth = width;
		rawHeight = height;
		
		myholder.setFixedSize(rawWidth, rawHeight);

	}

	/**
	 * Handle error when playing the video
	 * */
	@Override
	public boolean onError(TMPCPlayer player, int what, int extra) {
		// Each known error code shows its own text until replaced; unknown codes change nothing,
		// and true is returned in all cases.
		switch (what) {
		case 0:
			setInfo("内存不足!", TIME_FOREVER);
			// 内存不足
			break;
		case 1:
			setInfo("初始化设备出错！", TIME_FOREVER);
			// 初始化设备出错
			break;
		case 2:
			setInfo("播放器库文件不存在！", TIME_FOREVER);
			// 初始化播放器库失败
			break;
		case 3:
			setInfo("初始化流失败", TIME_FOREVER);
			// 初始化流播放器失败
			break;
		case 4:
			setInfo("网络连接失败", TIME_FOREVER);
			// 网络连接失败
			break;
		case 5:
			setInfo("无网络连接权限！", TIME_FOREVER);
			// 无网络权限
			break;
		case 6:
			setInfo("网络连接超时", TIME_FOREVER);
			// 网络连接超时
			break;
		case 7:
			setInfo("媒体格式错误", TIME_FOREVER);
			// 媒体格式错误
			break;
		case 8:
			setInfo("文件格式不支持！", TIME_FOREVER);
			// 媒体格式不支持
			break;
		case 9:
			setInfo("未知错误", TIME_FOREVER);
			// 未知错误
			break;
		case 10:
			setInfo("播放对象不存在！", TIME_FOREVER);
			// 播放对象不存在
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * when the video is completed whether play ad or not
	 * */
	@Override
	public void onCompletion(TMPCPlayer player) 
	{
		// Integer division means at least 2000 ms must remain to be treated as an early stop; for
		// example, with a total of 600000 a position of 597000 gives 3 and shows the network hint,
		// while 598500 gives 1 and counts as the end.
		if ((mTotalTime - mActualPosition) / 1000 > 1) {
			setInfo("请检查网络连接", TIME_FOREVER);
		} else {
			// 如果是播放广告，则跳转到播内容
			if (isPlayingAd()) {
				// After the ad, the current entry's URL replaces it and a new player is built for
				// it.
				mContentUrl = getContentUrl();
				playWithUrl(mContentUrl);
			} else {// 不是播放广告
				// With a single entry the hosting Activity is closed at the end.
				if (!isSerials()) {
					((Activity)mContext).finish();
					return;
				}
			
				// 判断即将播放的视频是否为广告 来更新进度条布局，时间布局等
				video_prg.setProgress(0);
				sb_little_video_prg.setProgress(0);
				current_time.setText(ZERO_TIME);

				mCurrentTimeP.setText(ZERO_TIME);
				if (playUrl == mAdUrl) {
					end_time.setText(ZERO_TIME);
					mPlayingAd = false;
					if (is_full_screen) {
						ctrl_panel.setVisibility(View.VISIBLE);
						rl_little_bottom.setVisibility(View.GONE);
					} else {
						ctrl_panel.setVisibility(View.GONE);
						rl_little_bottom.setVisibility(View.VISIBLE);
					}

					playUrl = mContentUrl;

					start(myholder);

					autoHideControlPanel();
					setInfo("连接网络成功！视频加载中...", TIME_FOREVER);

				} else {
					// Clears the pending scroll target and leaves the play icon showing.
					seekDuration = -1;
					changePlayBtn(false);
					setInfo(STR_COMPLETE, TIME_FOREVER);
				}
			}
		}
	}

	/**
	 * format the time
	 * */
	private final StringBuilder formatTime2(boolean showHour, int t) {
		// Splits milliseconds into fields; for example, 3725000 gives 1 h, 2 min, 5 s, printed as
		// 01:02:05 with showHour and 1:02:05 without it, while 65000 prints 01:05 without it.
		int hours = t / 3600000;
		int minutes = (t - hours * 3600000) / 60000;
		int seconds = (t - hours * 3600000 - minutes * 60000) / 1000;

		StringBuilder str = new StringBuilder();

		if (showHour) {
			if (hours < 10) {
				str.append("0" + hours + ":");
			} else {
				str.append(hours + ":");
			}
		} else {
			if (hours > 0)
				str.append(hours + ":");
		}

		if (minutes < 10) {
			str.append("0" + minutes + ":");
		} else {
			str.append(minutes + ":");
		}

		if (seconds < 10) {
			str.append("0" + seconds);
		} else {
			str.append("" + seconds);
		}

		return str;
	}

	int bufferDistance = 0;

	/**
	 * if buffering the video
	 * */

	@Override
	public void onBufferingBegin(TMPCPlayer player) {

		setInfo(STR_BUFFERING, TIME_FOREVER);
		
		// Converts a 24-pixel span of the bar into milliseconds; for example, a duration of 600000
		// over 1200 px gives 12000 ms.
		if (video_prg.getMeasuredWidth() > 0) {
			bufferDistance = Math.round(24 * player.getDuration()
					/ video_prg.getMeasuredWidth());
		}
		if (player.isSeekable()) {

		}

		// Traffic sampling starts only on the first buffering and only when TrafficStats reports a
		// real total.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && isFirstMonitor) {
			currentRx = TrafficStats.getTotalRxBytes();
			if (currentRx != TrafficStats.UNSUPPORTED)// 当前系统如果不支持则不刷新
			{
				freshTimeHandler.sleepForTraffic(0);
			}
		}
	}

	/**
	 * when buffering the video the num of percent
	 * */
	@Override
	public void onBufferingUpdate(TMPCPlayer player, int percent) {
		setInfo(String.format("%s%d%%", STR_BUFFERING, percent), TIME_FOREVER);

	}

	/**
	 * bufferComplete
	 */

	@Override
	public void onBufferingComplete(TMPCPlayer player) {
		info_text.setVisibility(View.INVISIBLE);
		// The surface buffer is fixed to the decoded video size before playback is shown.
		video_view.getHolder().setFixedSize(player.getVideoWidth(),
				player.getVideoHeight());

		// Seekable media gets its duration as both bars' maximum; otherwise both bars get a
		// maximum of 0 and the end labels show the live text.
		if (player.isSeekable()) {
			mTotalTime = player.getDuration();

			end_time.setText(formatTime2(false, mTotalTime));
			mEndTimeP.setText(formatTime2(false, mTotalTime));
			video_prg.setMax(mTotalTime);
			sb_little_video_prg.setMax(mTotalTime);
		} else {
			video_prg.setMax(0);
			sb_little_video_prg.setMax(0);
			end_time.setText(LIVE_PLAYING);
			mEndTimeP.setText(LIVE_PLAYING);
		}

		// Starts the 900 ms time refresh loop.
		freshTime();

		// A pause requested while buffering is applied again now that buffering has ended.
		if (isPause) {
			pause();
			changePlayBtn(false);
		}
		
		// 1.进入全屏模式 2.记录开始时间和媒体信息
		spHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				video_view.setBackgroundColor(Color.TRANSPARENT);
				OrientationManager
						.gotoFullSensorMode((Activity) mContext);

				mBeginningTime = System.currentTimeMillis();
				mBeginningTimeStr = OS.getCurrentTime();

			}
		}, 1000);
	}
	
	public void checkIsSmoUrl()
	{
	
	}

	/**
	 * Refresh the play time so that video service can run move smoothly.
	 * */
	private final void freshTime() {
		// Only state 6 updates labels and reschedules; any other state ends the refresh chain
		// until freshTime is called again.
		if (player != null
				&& 6 == player.State()) {

			// Skipped while a bar drag or scroll seek is in progress, so player positions do not
			// overwrite the value the user is choosing.
			if (!mIsUserChangeProgress && !mIsScrolling) {
				mActualPosition = player.getCurrentPosition();
				StringBuilder timeStr =	formatTime2(false, mActualPosition);
				current_time.setText(timeStr);
				mCurrentTimeP.setText(timeStr);
				// A position of 0 leaves both bars where they are.
				if (mActualPosition > 0) {
					video_prg.setProgress(mActualPosition);
					sb_little_video_prg.setProgress(mActualPosition);
					
				}
			}
			
			freshTimeHandler.sleep(900);
		}
	}

	@Override
	public void onSeekComplete(TMPCPlayer player) {
	}

	@Override
	public void onPrepared(TMPCPlayer player) {
	}

	private void netConnectedAndOpen() {
		android.util.Log.i(TAG, "+ net Connected and open()");
	}

	/**
	 * Create the player on the holder and start playing the content url
	 */
	private final void start(SurfaceHolder holder) {
		android.util.Log.i(TAG, "+ start()");		
		
		// Each call builds a player on the given holder; with no holder yet the failure ends up in
		// the catch below and shows the error text.
		TMPCPlayer.IS_DEBUG_MODE=false;
		
		try {
			// A new player is created on every call. playWithUrl and doPlay release the old one first.
			player = TMPCPlayer.createPlayer(mContext.getApplicationContext().getPackageName(), null,(byte)0, null,0,null, holder);
			player.SetDisplayOutside(false);
			player.setDisplay(holder);
			
			player.setOnVideoSizeChangedListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setScreenOnWhilePlaying(true);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnPreparedListener(this);
			// Sets the buffer time from BUFFER_TIME before playback begins in onlyplay.
			player.SetShouldBufferTime(BUFFER_TIME);

			onlyplay();

			video_view.setBackgroundColor(Color.TRANSPARENT);

		} catch (Exception e) {
			setInfo(STR_ERROR, TIME_FOREVER);
			e.printStackTrace();
		}
	}

	private final void onlyplay() {
		try {
			// A failing data source is only logged, and start(0) is still attempted afterwards.
			player.setDataSource(mContentUrl);
		} catch (IOException e) {
			android.util.Log.e(TAG, "set url to palyer occurs exception");
			e.printStackTrace();
		}
		start(0);
	}

	/**
	 * Acts only in state 1 or 4. State 1 or below releases and recreates the player, and other
	 * states continue from the current position.
	 */
	private final void doPlay() {
		if (isPlayerValid()) {
			int status = player.getTPlayerState();

			if (4 == status
					|| 1 == status) {

				// Within the accepted states, only state 1 reaches the release branch; state 4
				// hides the info text and continues.
				if (player.getTPlayerState() <= 1) {
					video_view.setBackgroundColor(Color.parseColor("#000000"));
					// The old player is released before start(myholder) replaces the field with a
					// new one.
					player.release();
					start(myholder);
				} else {
					info_text.setVisibility(View.INVISIBLE);
					start(-1);
				}

			}
		}
	}

	/**
	 * video_view surface 被创建
	 * 
	 * @param holder
	 * **/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		android.util.Log.e(TAG, "+ surface_Created()");
		myholder = holder;

		// A paused view resumes on the new surface; otherwise a start deferred by start() runs
		// now.
		if (isPause) {
			resume();
			changePlayBtn(true);
		} else if (mDelayToStart) {
			mDelayToStart = false;
			firstplay();
		}

		android.util.Log.i(TAG, "- surface_Created()");
	}

	/**
	 * video_view surface 尺寸改变
	 * 
	 * @param holder
	 * @param format
	 * @param width
	 * @param height
	 */

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		android.util.Log.i(TAG, "+ surface_changed()");

		if (holder != myholder) {
			android.util.Log.e(TAG, "The holder isn't equal to player");
		}

		final int pWidth = video_view.getWidth();
		final int pHeight = video_view.getHeight();

		android.util.Log.e(TAG, "Width: " + pWidth + ", height: " + pHeight);	
	}

	/**
	 * video_view surface 被销毁
	 * 
	 * @param holder
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		android.util.Log.e(TAG, "+ surface_Destroyed");

		// 这个时候需要取消holder的当前播放状态

		if (holder == myholder) {
			myholder = null;
		} else {
			android.util.Log.e(TAG, "Error: Destoryed holder isn't current holder");
		}

		pause();

		android.util.Log.i(TAG, "- surface_Destroyed");
	}

	private final boolean isSurfaceExisted() {
		return myholder != null;
	}

	private final void firstplay() {
		if (mIsFirstPlay) {
			mIsFirstPlay = false;
			start(myholder);
		}
	}

	/**
	 * 播放/暂停按钮点击
	 * */
	private final void playButtonClick() {
		if (!isPlayerValid()) {
			android.util.Log.w(TAG, "warning: player is null when play btn click");
			return;
		}
		int status  = player.getTPlayerState();
		// Pausing is attempted only in state 6 or 5, and starting only in state 1 or 4; the icon
		// changes in all cases.
		if (player.isPlaying()) {
			changePlayBtn(false);
			if (6 == status
					|| 5 == status) {
				pause();
			}
		} else {
			// 先显示状态，定义各种方案
			isPause = false;
			changePlayBtn(true);
			if (1 == status
					|| 4 == status) {
				doPlay();
			}
		}
	}

	/**
	 * 改变暂停、播放按钮的显示
	 * 
	 * @param show
	 *            true/false
	 */
	private final void changePlayBtn(boolean show) {
		// true shows the pause drawable meaning playback is on, false the play drawable; both the
		// full and small buttons change together.
		int resid = R.drawable.tplayer_pause_btn_normal;
		if (!show) {
			resid = R.drawable.tplayer_play_btn_bg;
		}
		button_play.setBackgroundResource(resid);
		bt_little_playpause.setBackgroundResource(resid);
	}

	@Override
	public void onClick(View btn) {
		// Clicks within 300 ms of a handled click are ignored, because the lock clears only when
		// StartPlayHandler's delayed message arrives.
		if (mIsClickFrequent)
			return;
		mIsClickFrequent = true;
		spHandler.preventFrequentClick(300);
		final int v_id = btn.getId();
		
		switch (v_id) {
		
		case R.id.btn_return_portrait:
		case R.id.ibtn_return:
		case R.id.btn_backto_portrait:
			// In full screen, return goes back to portrait; in portrait it closes the Activity and
			// skips the rest.
			if(is_full_screen)
				OrientationManager.gotoPortrait((Activity) mContext);
			else{
				((Activity)mContext).finish();
				return;
			}
			break;
		case R.id.btn_download:
			showControlPanels(false);
			showSelectionPanel(true, true);
			break;
		case R.id.bt_playpause:
		case R.id.bt_little_playpause:
			playButtonClick();
			break;
		case R.id.btn_play_next: // 播放下一集
		{
			// playWithSerialIndex ignores an index past the last entry, so the click does nothing
			// there.
			int curIndex = mJsonUrlData.getIndex();
			curIndex = curIndex + 1;
			playWithSerialIndex(curIndex);
		}
			break;

		case R.id.btn_fullscreen:
			OrientationManager.gotoLandscape((Activity) mContext);
			break;
		}
	}

	private final void setDisplayMode(int displayMode) {
		switch (displayMode) {
		case DISPLAY_ORIGINAL:
			setVideoLayoutParams(rawWidth, rawHeight);
			break;
		case DISPLAY_WIDTH:
			expandVideoLayoutWidth(rawWidth, rawHeight);
			break;
		case DISPLAY_HEIGHT:
			expandVideoLayoutHeight(rawWidth, rawHeight);
			break;
		case DISPLAY_FULLSCREEN:
			setFullScreen();
			break;
		}
	}

	private final void setFullScreen() {
		// Sizes the video to the container as measured now, with no margins.
		int width = global_video_view.getWidth();
		int height = global_video_view.getHeight();

		LayoutParams lp = new LayoutParams(width, height);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		global_video_view.updateViewLayout(video_view, lp);
	}

	/**
	 * 设置视频显示的窗口的参数
	 * */
	private void setVideoLayoutParams(int w, int h) {
		android.util.Log.i(TAG, "+ set_Video_Layout_Params()" + w + h);

         // Only a video wider than the screen is scaled down, with its aspect kept; for example,
         // 1920x1080 on a 1080x1920 screen gives 1080x607, centred at a top of 656.
         int tw = w;
         int th = h;
         if ( tw > screenWidth ) { 
        	 tw = screenWidth;
        	 th = screenWidth * h / w;
         }
         
		video_view.getHolder().setFixedSize(w, h);

		// 进行自动的裁剪或者拉伸！
		LayoutParams params = null;
		if (params == null) {
			params = new LayoutParams(tw, th);
		}

		params.leftMargin = (screenWidth - tw) / 2;
		params.topMargin = (screenHeight - th) / 2;
		video_view.setLayoutParams(params);
		global_video_view.updateViewLayout(video_view, params);
	}

	/**
	 * If video width less than window's width, expand the video view's width to
	 * window's width
	 * 
	 * @param w
	 * @param h
	 */
	private void expandVideoLayoutWidth(int w, int h) {
		android.util.Log.i(TAG, "+ expandVideoLayoutWidth()" + w + h);

		// 进行自动的裁剪或者拉伸！
		int tw = screenWidth;
		
		// Width fills the screen and height follows the aspect, capped at the screen height; for
		// example, 640x360 on a 1080-wide screen gives 1080x607.
		int th = screenWidth * h / w;
		
		if( th > screenHeight )
		{
			th = screenHeight;
		}

		video_view.getHolder().setFixedSize(w, h);

		LayoutParams params = null;
		if (params == null) {
			android.util.Log.i(TAG, "tw: " + tw + ", th: " + th);
			params = new LayoutParams(tw, th);
		}

		params.leftMargin = (screenWidth - tw) / 2;
		params.topMargin = (screenHeight - th) / 2;
		video_view.setLayoutParams(params);
		global_video_view.updateViewLayout(video_view, params);
	}

	/**
	 * If video height less than window's height, expand the video view's height
	 * to window's height
	 * 
	 * @param w
	 * @param h
	 */
	private void expandVideoLayoutHeight(int w, int h) {
		android.util.Log.i(TAG, "+ expand_VideoLayout_Height()" + w + h);

		// A zero height would divide by zero below, so it returns early.
		if (h <= 0) {
			android.util.Log.w(TAG, "Warning: h should not less than 0");
			return;
		}

		// 进行自动的裁剪或者拉伸！
		int th = screenHeight;
		// Height fills the screen and width follows the aspect; a width equal to or above the
		// screen width becomes two pixels narrower. For example, 640x480 at a height of 1080 gives
		// 1440, centred with a left margin of 240 on a 1920-wide screen.
		int tw = screenHeight * w / h;

		if (tw > screenWidth)
			tw = screenWidth - 2;
		if (tw == screenWidth)
			tw = tw - 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				tw, th);
		params.leftMargin = (screenWidth - tw) / 2;
		params.topMargin = 0;

		global_video_view.updateViewLayout(video_view, params);

	}

	private void opVideoFullOrNot() {
		// Only flips the flag; no layout changes happen here.
		if (!is_full_screen) {
			is_full_screen = true;
		} else {
			is_full_screen = false;
		}
	}

	/*************************************** 位置控制 ****************************************/

	private final void showPortraitReturnBtn(boolean show) {
		ImageButton returnBtnP = (ImageButton) global_video_view.findViewById(R.id.btn_return_portrait);

		returnBtnP.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Whether showing navigation bar view or not
	 * */
	private final void showNavigationBar(boolean show) {
		if (show) {
			// The title and download button show only in full-screen mode.
			mTitleView.setVisibility(is_full_screen ? View.VISIBLE : View.GONE);
			mDownloadBtn.setVisibility(is_full_screen ? View.VISIBLE : View.GONE);
			
		}

		rlayout_navigationbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private final boolean isControlPanelsShow() {

		// Full screen checks the large panel, portrait checks the small bar; any state but GONE
		// counts as shown.
		return is_full_screen ? (View.GONE == ctrl_panel.getVisibility() ? false
				: true)
				: (View.GONE == rl_little_bottom.getVisibility() ? false : true);
	}

	/**
	 * Whether showing full ctrl_panel view or not
	 * */
	private final void showControlPanels(boolean show) {

		if (show) {
			autoHideControlPanel();
		} else {
			spHandler.removeCallbacks(hidePanelsRunnable);
		}

		// In lock mode showing is refused, but hiding still works.
		if (!mIsLockMode || !show) // 锁定状态下只能隐藏ctrl_panel
		{
			showBottomControlPanel(show);
			if (show) {
				if (is_full_screen) {
					showNavigationBar(true);
				} else {
					showPortraitReturnBtn(true);
				}
			} else {
				showPortraitReturnBtn(false);
				showNavigationBar(false);

			}
		}
	}

	/**
	 * Whether showing bottom ctrl_panel view or not
	 * */
	private final void showBottomControlPanel(boolean show) {
		if (!show) {
			ctrl_panel.setVisibility(View.GONE);
			rl_little_bottom.setVisibility(View.GONE);
			
		} else {
			if (is_full_screen) {
				ctrl_panel.setVisibility(View.VISIBLE);
				rl_little_bottom.setVisibility(View.GONE);
			} else {
				ctrl_panel.setVisibility(View.GONE);
				rl_little_bottom.setVisibility(View.VISIBLE);
			}
		}
	}

	private final void autoHideControlPanel() {
		// Posts without removing earlier posts; showControlPanels(false) and onScroll remove every
		// pending copy of the runnable.
		spHandler.postDelayed(hidePanelsRunnable, HIDE_CTRLPANEL_DELAY_TIME);
	}

	boolean panelGone;

	public void setDelayFullScreen(long time) {
		// Posted on spHandler so it runs after the delay, once the container has its new size from
		// the orientation change.
		spHandler.postDelayed(new Runnable() {
			public void run() {
				setDisplayMode(DISPLAY_FULLSCREEN);
			}
		}, time);
	}

	/**
	 * Set the video view with a 1px border inside the window
	 * */
	private void setDelayFullScreen2(long time) {
		spHandler.postDelayed(new Runnable() {
			public void run() {
				int width = global_video_view.getWidth();
				int height = global_video_view.getHeight();

				// For example, a 1080x1920 container gives a 1078x1918 video at offset 1,1.
				LayoutParams lp = new LayoutParams(width - 2, height - 2);
				lp.leftMargin = 1;
				lp.topMargin = 1;
				global_video_view.updateViewLayout(video_view, lp);
			}
		}, time);
	}

	private void delayChangeToLandscape(long time) {
		spHandler.postDelayed(new Runnable() {
			public void run() {
			}
		}, time);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags matter: the target is stored and shown in the label that belongs to the
		// bar being dragged, while playback continues.
		if (fromUser) {
			if (bar == video_prg) {
				video_seek_prg = progress;
				current_time.setText(formatTime2(false, video_seek_prg));
            } else if (bar == sb_little_video_prg) {
                video_seek_prg = progress;
                mCurrentTimeP.setText(formatTime2(false, video_seek_prg));
            }
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Stops freshTime from moving the bars and labels while the user drags.
		mIsUserChangeProgress = true;
	}

	/**
	 * Be called if user seek the time of the progress bar
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		mIsUserChangeProgress = false;

		if (bar == video_prg || bar == sb_little_video_prg) {
			if (null != player) {
				// Dropping exactly at the end moves the target back one minute; for example,
				// 600000 becomes 540000.
				if (video_seek_prg == player.getDuration()) { // 如果拖到队尾，则到尾前一分钟
					video_seek_prg -= 60000;
				}
				// In state 6 the player seeks; in other states it is started from the chosen
				// position instead.
				if (6 == player
						.getTPlayerState()) {
					seekTo(video_seek_prg);
				} else {
					start(video_seek_prg);
				}
				changePlayBtn(true);
				setInfo("缓冲中...", TIME_FOREVER);
				seekDuration = -1;
			}
		}

		autoHideControlPanel();
	}

	private void refreshTrafficStatus() {
		// Rx totals are cumulative since boot, so the difference between two samples is the
		// traffic of the last interval.
		currentRx = TrafficStats.getTotalRxBytes();

		if (isFirstMonitor) {
			isFirstMonitor = false;
		} else {
			long rxBytes = currentRx - oldStartRX;
			rxKBytes = (int) rxBytes / 1000;
		}

		oldStartRX = currentRx;

		// With no measured traffic the next sample is posted without delay; otherwise one second
		// later.
		if (rxKBytes == 0) {
			freshTimeHandler.sleepForTraffic(0);
		} else {
			freshTimeHandler.sleepForTraffic(1000);
		}
	}

	/**
	 * 手指滑动快进后退
	 * */
	private final void onScollSlide(float percent) {
		if (null != player) {
			// Starts from the current player position on each scroll event, so the offset is not
			// added up over events.
			seekDuration = player.getCurrentPosition();
		}
		// One twentieth of the duration per full screen width; for example, a one-hour video and
		// half a width move 90000 ms forward.
		seekDuration += ((int) (mTotalTime * percent)) / 20;

		// Clamped to at least 0 and, at or past the end, to one second before the duration.
		if (seekDuration >= mTotalTime) {
			seekDuration = mTotalTime - 1000;
		} else if (seekDuration < 0) {
			seekDuration = 0;
		}

		// update prg
		video_prg.setProgress(seekDuration);

	}

	/**
	 * Adjust the screen brightness through sliding
	 */
	private void onBrightnessSlide(float percent) {
		Window mywindow = ((Activity) mContext).getWindow();
		// A stored brightness of zero or below, which includes the negative value for the system
		// default, starts the scale at 50.
		if (mGestureBrightness < 0) {

			mGestureBrightness = mywindow.getAttributes().screenBrightness;
			if (mGestureBrightness <= 0.00f) {
				mGestureBrightness = 0.50f;
			}

			mGestureBrightness *= 100.0f;
		}
		// Only the sign of percent counts, so each scroll event moves one step on the 0 to 100
		// scale.
		if (percent > 0) {
			mGestureBrightness += 1;
		} else {
			mGestureBrightness -= 1;
		}

		if (mGestureBrightness > 100.0f) {
			mGestureBrightness = 100.0f;
		} else if (mGestureBrightness < 0.0f) {
			mGestureBrightness = 0.0f;
		}

		// 调节显示器亮度
		WindowManager.LayoutParams lp = mywindow.getAttributes();
		// Applied as a fraction of full brightness, never below 0.01.
		lp.screenBrightness = mGestureBrightness / 100.0f;
		if (lp.screenBrightness > 1) {
			lp.screenBrightness = 1;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}
		mywindow.setAttributes(lp);

	}

	/**
	 * Adjust the music volume through so on sliding
	 * */
	private final void onVolumeSlide(float percent) {
		int currVolume;

		if (mGestureVolume < 0) {
			currVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			if (currVolume < 0) {
				currVolume = 0;
			}

			// For example, a maximum of 15 and a current volume of 9 give 60; one step up to 61
			// maps back to 61*15/100 = 9.
			mGestureVolume = (currVolume * 100 / volume_Max);
		}

		if (percent > 0) {
			mGestureVolume += 1;
		} else {
			mGestureVolume -= 1;
		}

		if (mGestureVolume > 100) {
			mGestureVolume = 100;
		} else if (mGestureVolume < 0) {
			mGestureVolume = 0;
		}

		// 调节倍率
		currVolume = mGestureVolume * volume_Max / 100;

		// FLAG_REMOVE_SOUND_AND_VIBRATE keeps volume changes silent.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

	}

	private final void playWithSerialIndex(int curIndex) {
		int boundle = mJsonUrlData.getLength();
		// The current index and any index at or past the end are ignored.
		if (curIndex != mJsonUrlData.getIndex() && curIndex < boundle) {
			ImageButton nextBtn = (ImageButton) global_video_view
					.findViewById(R.id.btn_play_next);
			// The next button is disabled only on the last entry and enabled again on any other.
			if (curIndex == boundle - 1) {
				nextBtn.setEnabled(false);
			} else {
				if (!nextBtn.isEnabled()) {
					nextBtn.setEnabled(true);
				}
			}

			mJsonUrlData.setIndex(curIndex);
			setTitle(mJsonUrlData.UrlList.get(curIndex).name);
			String nextUrl = mJsonUrlData.UrlList.get(curIndex).url;
			playWithUrl(nextUrl);
		}
	}

	private final void playWithUrl(String url) {
		// Needs an existing player; without one the URL is not stored and nothing plays.
		if (isPlayerValid()) {
			player.release();
			mContentUrl = url;
			start(myholder);
		}
	}

	private final void showSelectionPanel(boolean show, boolean is_download) {

		// Only the call with both flags true does anything: the first call allocates one flag per
		// entry, and later calls reset all flags to false.
		if (show && is_download) {
			mDownloadPanelIsShowing = true;

			if (mDownloadCheckedIndications == null) {
				int serialsCount = mJsonUrlData.UrlList.size();
				mDownloadCheckedIndications = new boolean[serialsCount];
			} else {
				for (int i = 0; i < mDownloadCheckedIndications.length; ++i) {
					mDownloadCheckedIndications[i] = false;
				}
			}
		}

	}

	private final void initNavigationBar() {
		ImageButton returnBtnP = (ImageButton) global_video_view.findViewById(R.id.btn_return_portrait);

		rlayout_navigationbar = (RelativeLayout) global_video_view.findViewById(R.id.rlayout_navigationbar);
		ibtn_return = (ImageButton) global_video_view.findViewById(R.id.ibtn_return);
		mTitleView = (TextView) global_video_view.findViewById(R.id.player_progname);

		mDownloadBtn = (ImageButton) global_video_view.findViewById(R.id.btn_download);

		returnBtnP.setOnClickListener(this);
		ibtn_return.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
	}

	private final void initLittleCtrlView() {
		rl_little_bottom = (RelativeLayout)global_video_view.findViewById(R.id.rl_little_bottom);
		
		sb_little_video_prg = (SeekBar)global_video_view.findViewById(R.id.sb_little_video_prg);
		bt_little_playpause = (ImageView)global_video_view.findViewById(R.id.bt_little_playpause);
		
		mCurrentTimeP = (TextView)global_video_view.findViewById(R.id.little_current_time);
		mEndTimeP = (TextView)global_video_view.findViewById(R.id.little_end_time);
		mFullScreenBtn = (ImageButton)global_video_view.findViewById(R.id.btn_fullscreen);
		
		sb_little_video_prg.setOnSeekBarChangeListener(this);
		
		bt_little_playpause.setOnClickListener(this);
		mFullScreenBtn.setOnClickListener(this);
		
	}

	private final void initMoreCtrlPanel() {
		
	}

	public final void setTitle(String title) {
		// An empty title keeps the previous one on screen.
		if (TextUtils.isEmpty(title)) {
			android.util.Log.e(TAG, "Warning: title is invalid");
		} else {
			mTitleView.setText(title);
		}
	}
	
	private final boolean isPlayerValid()
	{
		boolean bvalid = (player != null);
		if( ! bvalid )
		{
			android.util.Log.e(TAG, "Error: player is invalid when current operation");
		}
		
		return bvalid;
	}

	private void registerNetworkChangeNotification() {

		myNetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A toast appears when the network description differs from the last one seen,
				// with a fixed text when no network is available.
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					String curStatus = NetworkUtil.getNetworkDesc(mContext);
					
					if(curStatus != mPriorStatus)
					{
						mPriorStatus = curStatus;
						
						if( ! NetworkUtil.isNetworkAvailable(mContext) )
						{
							curStatus = "无网络连接";
						}
						Toast.makeText(mContext, "当前网络状态为：" + curStatus , Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the constructor's context; destroy unregisters it through getContext(),
		// which returns the same context.
		mContext.registerReceiver(myNetReceiver, mFilter);
	}
	
	private void unregisterNetworkChangeNotification()
	{
		if(myNetReceiver != null)
		{
			getContext().unregisterReceiver(myNetReceiver);
			myNetReceiver = null;
		}
	}
	
	private final boolean isSerials()
	{
		// A list with more than one entry counts as a series, enabling the next button and episode
		// switching at completion.
		return mJsonUrlData.getLength() > 1;
	}
}
