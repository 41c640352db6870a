package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvolio.R;
import com.belvolio.adapter.BannerViewPagerAdapter;
import com.belvolio.adapter.ClassCourseNewAdapter;
import com.belvolio.adapter.ViewFlowAdapter;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.pull.PullToRefreshView;
import com.belvolio.server.JsonUtils;
import com.belvolio.server.LoadListView;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 碎片：课程
 */
public class ClassCoruseFragment extends Fragment implements
		IHttpCallSuccessed, AdapterView.OnItemClickListener, LoadListView.ILoadListener {
	// 课程列表
	private List<JSONObject> courselist;
	private List<JSONObject> patenerlist;
	private Context context;
	private int lastVisibleitem;
	private int page = 1;// 当前页码

	private LinearLayout mNosourceLinear;// 无网络、数据加载失败显示的布局
	private LinearLayout mLoadingLinear;// 数据加载中显示的Linaerlayout
	private TextView mNosourceMessage;
	// 全部会场显示布局
	private LinearLayout mOutCourseLinear;

	private LinearLayout mloadlinear;
	private int totalItemCoun;
	private int visibleItem;

	private BitmapUtils bitmaputils;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private ClassCourseNewAdapter adapter;
	private boolean isLoading;// 是否正在加载下一页
	// 消息
	private RelativeLayout mRelative;
	private TextView mMessageNum;
	private ImageView mMessageDelete;

	// 自动播放的循环广告
	// 广告轮播
	private ViewPager adViewPager;
	private List<ImageView> imageViews;
	private List<View> dots;
	private LinearLayout mBannerRelative;

	// viewflow 的
	private ViewFlow viewFlow;
	private ViewFlowAdapter viewFlowAdapter;
	private CircleFlowIndicator mCircleFlowIndicator;

	private MainActivity mainActvity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.classvbr, null);
		mainActvity = (MainActivity) getActivity();
		mNosourceLinear = (LinearLayout) mView
				.findViewById(R.id.nosource_liner);
		mLoadingLinear = (LinearLayout) mView.findViewById(R.id.loading_liner);
		mNosourceMessage = (TextView) mView.findViewById(R.id.nosource_message);

		mRelative = (RelativeLayout) mView.findViewById(R.id.message_relative);
		mMessageNum = (TextView) mView.findViewById(R.id.message_num);
		mMessageDelete = (ImageView) mView.findViewById(R.id.message_delete);
		mRelative.bringToFront();

		context = getActivity();
		bitmaputils = new BitmapUtils(context);
		bitmaputils.configDefaultLoadFailedImage(R.drawable.logo);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headview = inflater.inflate(R.layout.classvbrhead, null);
		View footview = inflater.inflate(R.layout.classvbrfoot, null);
		headview.setLayoutParams(param);

		mBannerRelative = (LinearLayout) headview
				.findViewById(R.id.banner_relative);
		// 轮播
		adViewPager = (ViewPager) headview.findViewById(R.id.vp);
		mListView = (ListView) mView.findViewById(R.id.mListView);

		// 底部布局
		mOutCourseLinear = (LinearLayout) footview
				.findViewById(R.id.class_outcourse_linear);
		mloadlinear = (LinearLayout) footview.findViewById(R.id.loading_linear);

		// viewflow
		viewFlow = (ViewFlow) headview.findViewById(R.id.viewflow);
		mCircleFlowIndicator = (CircleFlowIndicator) headview
				.findViewById(R.id.viewflowindic);
		mListView.addHeaderView(headview);
		mListView.addFooterView(footview);
		courselist = new ArrayList<JSONObject>();
		patenerlist = new ArrayList<JSONObject>();
		adapter = new ClassCourseNewAdapter(getActivity(), courselist,
				patenerlist);
		mListView.setAdapter(adapter);
		HttpService.get().classCourseData(this, 1, page);
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setRefreshing(false);
						page = 1;
						HttpService.get().classCourseData(ClassCoruseFragment.this, 1, page);
					}
				}, 200);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部时显示加载布局并加载下一页

				if (totalItemCoun == lastVisibleitem
						&& totalItemCoun > visibleItem) {
					mloadlinear.setVisibility(View.VISIBLE);

					if (!isLoading) {
						isLoading = true;
						page++;
						HttpService.get().classCourseData(
								ClassCoruseFragment.this, 1, page);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				lastVisibleitem = firstVisibleItem + visibleItemCount;
				totalItemCoun = totalItemCount;
				visibleItem = visibleItemCount;
			}
		});

		mListView.setOnItemClickListener(this);

		// viewflow 的触摸事件进行处理
		viewFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mListView.requestDisallowInterceptTouchEvent(false);

				} else {
					mListView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		return mView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			HttpService.get().messageRead(this, 2,PromoteConfig.uid);
		}
	}

	public void addBanner(final List<JSONObject> imgList) {
		viewFlowAdapter = new ViewFlowAdapter(context, imgList);
		viewFlow.setAdapter(viewFlowAdapter);
		viewFlow.setmSideBuffer(imgList.size()); // 实际图片张数，
		// our real pic num
		viewFlow.setSelection(imgList.size() * 1000); // 设置初始位置
		// set the init
		// position
		viewFlow.setFlowIndicator(mCircleFlowIndicator);
		viewFlow.startAutoFlowTimer(); // 启动自动播放
		// init automatic play
	}

	private void initAdData(final List<JSONObject> list) {
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		mBannerRelative.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(view);
			view.setTag(i);
			ImageLoader.getInstance().displayImage(list.get(i).getString("pic"),
					view);

			ImageView zhishiImage = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			zhishiImage.setLayoutParams(params);
			zhishiImage.setBackgroundResource(R.drawable.round);

			mBannerRelative.addView(zhishiImage);
			dots.add(zhishiImage);
		}

		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) adViewPager
				.getLayoutParams();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		linearParams.height = (int) ((width) / 2.0f);
		adViewPager.setLayoutParams(linearParams);
		adViewPager.setAdapter(new BannerViewPagerAdapter(context, imageViews,
				list));
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		startAd();
	}

	// 自动轮播定时器
	private ScheduledExecutorService scheduledExecutorService;

	// 开启滑动
	private void startAd() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (adViewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}

		}

	}

	private int currentItem = 0;

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPositon = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 切换指示点的选中状态
		@Override
		public void onPageSelected(int position) {

			currentItem = position;
			dots.get(oldPositon).setBackgroundResource(R.drawable.round);
			dots.get(position).setBackgroundResource(R.drawable.roundl);
			oldPositon = position;

		}

	}

	/**
	 * 切换到当前轮播页
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		};
	};

	/**
	 * 
	 * 所有会场
	 */

	public void addOutCourse(final List<JSONObject> list) {
		mOutCourseLinear.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.outclasscourseitem, null);
			ImageView mheadimg = (ImageView) view
					.findViewById(R.id.outclasscorse_item_headimg);
			TextView mText = (TextView) view
					.findViewById(R.id.outclasscorse_item_name);
			mheadimg.setTag(i);
			String url = list.get(i).getString("shop_pic");
			bitmaputils.display(mheadimg, url);
			mText.setText(list.get(i).getString("shop_name"));
			mheadimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int indext = (Integer) v.getTag();
					String shopid = list.get(indext).getString("shopid");
					Intent intent = new Intent(getActivity(),
							PatenerDetailActivity.class);
					intent.putExtra("shopid", shopid);
					startActivity(intent);
				}
			});
			mOutCourseLinear.addView(view);
		}

	}

	@Override
	public void onSuccess(String result, int type) {
		switch (type) {
		case 1:
			if (page == 1) {
				courselist.clear();
			}
			isLoading = false;
			mloadlinear.setVisibility(View.GONE);
			mLoadingLinear.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			JSONObject obj = JSON.parseObject(result);
			// 广告的list
			List<JSONObject> bannerList = JsonUtils
					.getListFromFastJson(obj, "slide");
			
			// 课程的list
			List<JSONObject> templist = JsonUtils.getListFromFastJson(obj,
					"course");
			List<JSONObject> coursepater = JsonUtils.getListFromFastJson(obj,
					"partners");
			addBanner(bannerList);
			if (templist != null && templist.size() > 0) {
				courselist.addAll(templist);
				adapter.notifyDataSetChanged();
			} else {
				page--;
			}

			if (coursepater != null && coursepater.size() > 0) {
				patenerlist.clear();
				patenerlist.addAll(coursepater);
				addOutCourse(coursepater);
			}
			if (bannerList == null && courselist == null && coursepater == null) {
				mPullToRefreshView.setVisibility(View.GONE);
				mNosourceLinear.setVisibility(View.VISIBLE);
				mNosourceMessage.setText("暂时没有课程信息");
			}
			break;
		case 2:
			if (Integer.parseInt(result) > 0) {
				mRelative.setVisibility(View.VISIBLE);
				mMessageNum.setText("您有" + result + "新条消息");
				try {
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.updown);
					mRelative.startAnimation(animation);
				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				}

				mMessageDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mRelative.setVisibility(View.GONE);
					}
				});
				mRelative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								MyMessageActivity.class);
						getActivity().startActivity(intent);
						mRelative.setVisibility(View.GONE);
					}
				});
			} else {
				mRelative.setVisibility(View.GONE);
			}

			break;
		}

	}

	@Override
	public void onFail(int type) {
		switch (type) {
		case 1:
			isLoading = false;
			mloadlinear.setVisibility(View.GONE);
			if (courselist == null || courselist.size() == 0) {
				mPullToRefreshView.setVisibility(View.GONE);
				mLoadingLinear.setVisibility(View.GONE);
				mNosourceLinear.setVisibility(View.VISIBLE);
				mNosourceMessage.setText("网络开小差了，请检查您的网络连接，点击重新加载");
				mNosourceLinear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						page = 1;
						HttpService.get().classCourseData(
								ClassCoruseFragment.this, 1, page);
						mNosourceLinear.setVisibility(View.GONE);
						mLoadingLinear.setVisibility(View.VISIBLE);

					}
				});
			}
			page--;
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 位置0是头部，超出课程数的是底部
		if (position != 0 && position <= courselist.size()) {
			String cid = courselist.get(position - 1).getString("gid");
			Intent intent = new Intent(context, ClassCourseDetailActivity.class);
			intent.putExtra("state", 2);
			PromoteConfig.cid = cid;
			startActivity(intent);
		}
	}

	@Override
	public void load() {

	}
}
