/*
 * Pages a fixed list of pre-built views in order, adding each one on demand and removing it on
 * destroy. The list keeps every view, so whatever a page holds survives paging away.
 */
package com.belvolio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 按顺序显示事先建好的页面;页面保留不重建,答题状态就在其中。
 */
public class NoScrollPagerAdapter extends PagerAdapter {

	private List<View> views;

	public NoScrollPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * position indexes straight into views, so it must stay below views.size(), the count given by
	 * getCount.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
