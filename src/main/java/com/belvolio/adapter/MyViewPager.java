/*
 * Pages a fixed list of pre-built views in list order. Each view is added to the container when
 * shown and removed on destroy, so no view is ever recreated.
 */
package com.belvolio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 大图浏览的页面适配器:每页是事先建好的一张大图,按列表顺序显示。
 */
public class MyViewPager extends PagerAdapter {

	private List<View> list;

	public MyViewPager(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before the pager asks for
		// the same position again.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
