/*
 * Lists the user's coupons page by page through HttpService.MyDiscountList, keyed by
 * PromoteConfig.uid with request type 1. onCreate asks for the first page, pull-to-refresh resets
 * page to 1, and the list's load-more callback raises it. All three requests answer through
 * onSuccess or onFail. onSuccess clears the list only for page 1 and otherwise appends. page is
 * shared by these paths and is stepped back on an empty or failed response, so the next load-more
 * asks for the same page again.
 */
package com.belvolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvolio.R;
import com.belvolio.adapter.MyDiscountAdapter;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;
import com.belvolio.pull.PullToRefreshView;
import com.belvolio.server.LoadListView;
import com.belvolio.server.PromoteConfig;

import java.util.ArrayList;
import java.util.List;

public class MyDiscountActivity extends BaseActivity implements View.OnClickListener,IHttpCallSuccessed,LoadListView.ILoadListener{
	private ImageView mBackImage;
	private TextView mTitlename;
	Context context;
	private LinearLayout mLoadingLinear;
	private MyDiscountAdapter adapter;
	private LinearLayout mNosourceLinear;
	private TextView mNosourceMessage;
	private PullToRefreshView mPullToRefreshView;
	private List<JSONObject> list;
	private LoadListView mLoadListView ;
	/**
	 * 1-based page number of the most recent coupon request.
	 */
	private int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydiscount);
		initview();
		setOnClick();
		// initview and setOnClick must run first so the views and adapter exist when the callback
		// arrives.
		HttpService.get().MyDiscountList(this, 1, PromoteConfig.uid, page);
	}

	public void initview() {
	context=this;
	mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mBackImage=(ImageView) findViewById(R.id.title_back);
		mTitlename=(TextView) findViewById(R.id.title_name);
		 mLoadListView=(LoadListView)findViewById(R.id.mydiscount_listview);
		 mLoadingLinear=(LinearLayout)findViewById(R.id.loading_liner);
		 mNosourceLinear=(LinearLayout)findViewById(R.id.nosource_liner);
	     mNosourceMessage=(TextView)findViewById(R.id.nosource_message);
	     list=new ArrayList<>();
	     // The adapter starts out with the same list instance that onSuccess fills.
	     adapter=new MyDiscountAdapter(context, R.layout.item_new_discount, list);
	     mLoadListView.setAdapter(adapter);
		mTitlename.setText("我的优惠券");
	}

	public void setOnClick() {
		
		mBackImage.setOnClickListener(this);
		mLoadListView.setOnLoadMoreListener(this);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh spinner is hidden and the request sent after a 200 ms delay, and the
				// request starts again from page 1.
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshView.setRefreshing(false);
						page = 1;
						HttpService.get().MyDiscountList(MyDiscountActivity.this, 1, PromoteConfig.uid, page);
					}
				}, 200);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		}
	}
	@Override
	public void onSuccess(String data, int type) {
		// Type 1 matches the type passed in every MyDiscountList call here.
		switch (type) {
		case 1:
			mLoadingLinear.setVisibility(View.GONE);
			mLoadListView.setVisibility(View.VISIBLE);
			mLoadListView.loadComplete();
				// A refresh or the first load replaces the contents, while a later page is
				// appended to them.
				if (page == 1) {
					list.clear();
				}
					// A null or empty array means there are no more coupons. For example, if page
					// 3 comes back empty, page drops back to 2, so the next scroll asks for page 3
					// again.
					List<JSONObject> templist = JSONObject.parseArray(data,JSONObject.class);
					if (templist != null && templist.size() > 0) {
					list.addAll(templist);
					adapter.replaceAll(list);
					// Sends the "message" action once new coupons have been added.
					Intent intent=new Intent();
					intent.setAction("message");
				    context.sendBroadcast(intent);
					} else {
						page--;
					}
			
					// Only when nothing has loaded at all are the list and pull view swapped for
					// the "no coupons" message.
					if (list == null || list.size() == 0) {
						mLoadListView.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.GONE);
						mNosourceLinear.setVisibility(View.VISIBLE);
						mNosourceMessage.setText("暂无优惠券");
					}
			break;
	     }
	}
	@Override
	public void onFail(int type) {
		switch (type) {
		case 1: 
			mLoadListView.loadComplete();
			page--;
			mLoadingLinear.setVisibility(View.GONE);
			mNosourceLinear.setVisibility(View.VISIBLE);
			mNosourceMessage.setText("对不起，获取数据失败");
			break;

		default:
			break;
		}
	}
	@Override
	public void load() {
		// Asks for the next page, e.g. 1 to 2. onSuccess or onFail then appends it or steps page
		// back.
		page++;
		HttpService.get().MyDiscountList(this, 1, PromoteConfig.uid, page);
	}
}
