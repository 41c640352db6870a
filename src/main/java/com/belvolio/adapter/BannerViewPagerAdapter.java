/*
 * Pages a fixed list of ImageViews, one per banner, alongside a parallel list of banner JSON
 * objects. Each view's tag must be an Integer index into that list. A click on a banner with a
 * non-empty cid stores the cid in PromoteConfig.cid and opens ClassCourseDetailActivity with state
 * 2. Views are added to and removed from the container as the pager asks, and the same view
 * objects are reused.
 */
package com.belvolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.belvolio.activity.ClassCourseDetailActivity;
import com.belvolio.server.PromoteConfig;

import java.util.List;

/**
 * 轮播广告：每页一张图片，点击有课程id（cid）的广告打开课程详情（同ViewFlowAdapter）。
 */
public class BannerViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ImageView> imageViews;
	private List<JSONObject> list;

	public BannerViewPagerAdapter(Context context, List<ImageView> imageViews, List<JSONObject> list) {
		this.context = context;
		this.imageViews = imageViews;
		this.list = list;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageViews.get(position);
		// The listener is replaced each time the page is instantiated, and it reads only the
		// view's tag, not position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 图片的tag是它在广告列表中的下标
				String cid = list.get((Integer) v.getTag()).getString("cid");
				if (!TextUtils.isEmpty(cid)) {
					Intent intent = new Intent(context, ClassCourseDetailActivity.class);
					intent.putExtra("state", 2);
					// The cid travels through the static PromoteConfig field rather than an extra;
					// only state goes in the intent.
					PromoteConfig.cid = cid;
					context.startActivity(intent);
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
