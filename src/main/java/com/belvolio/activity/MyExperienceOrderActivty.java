/*
 * Lists the user's free trial-class orders page by page through HttpService.myExperienceList,
 * keyed by PromoteConfig.uid with request type 1. onCreate loads page 1, pull-to-refresh reloads
 * page 1 and load-more moves to the next page. All answers come back through onSuccess, which
 * replaces the list for page 1 and appends for later pages. page is stepped back on empty or
 * failed responses, and a failure with nothing shown turns the empty panel into a tap-to-retry
 * control.
 */
package com.belvolio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvolio.R;
import com.belvolio.adapter.MyExperienceOrderAdapter;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.pull.PullToRefreshView;
import com.belvolio.server.LoadListView;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.List;

public class MyExperienceOrderActivty extends BaseActivity implements View.OnClickListener, IHttpCallSuccessed,LoadListView.ILoadListener {
	private ImageView mBackimg;
	private TextView mTitleName;
	private LoadListView mLoadListView;
	private LinearLayout mLoadingLinear;
	private LinearLayout mNoSourceLinear;
	private TextView mNoSourceMessage;
	private MyExperienceOrderAdapter adapter;
	/**
	 * 1-based page number shared by the first load, refresh, load-more and retry.
	 */
	private int page = 1;
	private Context context;
	private PullToRefreshView mPullToRefreshView;
	private List<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myexperienceorder);
		initview();
		setOnClick();
		// Sent after initview and setOnClick so the adapter and views are ready for the callback.
		HttpService.get().myExperienceList(this,1, PromoteConfig.uid, page);
	}

	public void initview() {
		context = this;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mBackimg = (ImageView) findViewById(R.id.title_back);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mLoadListView = (LoadListView) findViewById(R.id.myexperience_listview);
		mLoadingLinear = (LinearLayout) findViewById(R.id.loading_liner);
		mNoSourceLinear = (LinearLayout) findViewById(R.id.nosource_liner);
		mNoSourceMessage = (TextView) findViewById(R.id.nosource_message);
		mTitleName.setText("我的体验课");
		list = new ArrayList<>();
		adapter = new MyExperienceOrderAdapter(context, R.layout.item_my_experience, list);
		mLoadListView.setAdapter(adapter);
		// Unlike the coupon screen, the load-more listener is set here in initview.
		mLoadListView.setOnLoadMoreListener(this);
		
	}

	public void setOnClick() {
		mBackimg.setOnClickListener(this);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is hidden and the request sent after a 200 ms delay.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.setRefreshing(false);
						// Refresh starts again from page 1, so the response replaces the list.
						page = 1;
						HttpService.get().myExperienceList(MyExperienceOrderActivty.this,1,PromoteConfig.uid,page);
					}
				}, 200);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;

		}
	}

	@Override
	public void onSuccess(final String data, int type) {
		// Type 1 matches the type passed in every myExperienceList call in this class.
		switch (type) {
		case 1:
			mLoadListView.loadComplete();
			mLoadingLinear.setVisibility(View.GONE);
			mLoadListView.setVisibility(View.VISIBLE);
			if (page == 1) {
				list.clear();
			}
			// A null or empty page steps page back. For example, if page 2 is empty, page returns
			// to 1 and the next scroll asks for page 2 again.
			List<JSONObject> templist = JSONObject.parseArray(data,JSONObject.class);
			if (templist != null && templist.size() > 0) {
				list.addAll(templist);
				adapter.replaceAll(list);
			} else {
				page--;
			}
			// The list and pull view are hidden only when no orders have loaded at all.
			if (list == null || list.size() == 0) {
				mPullToRefreshView.setVisibility(View.GONE);
				
				mLoadListView.setVisibility(View.GONE);
				mNoSourceLinear.setVisibility(View.VISIBLE);
				mNoSourceMessage.setText("您还没有参加免费体验课哟");
			}
			break;
		}
	}

	@Override
	public void onFail(int type) {
		switch (type) {
		case 1:
			// Like an empty result, a failure steps page back, so load-more repeats the same page.
			page--;
			mLoadListView.loadComplete();
			// If orders are already listed they stay on screen, and only an empty screen shows the
			// retry panel.
			if (list == null || list.size() == 0) {
				mLoadingLinear.setVisibility(View.GONE);
				mNoSourceLinear.setVisibility(View.VISIBLE);
				mNoSourceMessage.setText("网络开小差了，请检查您的网络连接，点击重新加载");

				// A new listener is set on each qualifying failure and replaces the previous one.
				mNoSourceLinear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After a failed first load page has dropped to 0, so the retry sets it
						// back to 1 before asking again.
						page = 1;
						HttpService.get().myExperienceList(MyExperienceOrderActivty.this, 1,PromoteConfig.uid,page);
						mNoSourceLinear.setVisibility(View.GONE);
						mLoadingLinear.setVisibility(View.VISIBLE);
					}
				});
			}
			break;
		}
	}
	@Override
	public void load() {
		// Moves to the next page, e.g. 2 to 3, and the response is appended in onSuccess.
		page++;
		HttpService.get().myExperienceList(this,1, PromoteConfig.uid, page);
		
	}
}
