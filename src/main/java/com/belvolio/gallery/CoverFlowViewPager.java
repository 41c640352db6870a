/*
 * Shows a fixed list of views built by the caller as ViewPager pages and scales them from the
 * pager's scroll callbacks. The settled page is full size and its neighbours are at MIN_SCALE.
 * During a drag the sizes follow onPageScrolled. They are reset for the current item when
 * scrolling goes idle or a page is selected without scrolling.
 */
package com.belvolio.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvolio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面流:一组事先建好的页面放进 ViewPager,当前页正常大小居中,
 * 两侧露出的相邻页缩小显示;翻到某页时通知 OnPageSelectListener。
 */
public class CoverFlowViewPager extends RelativeLayout implements
		ViewPager.OnPageChangeListener {

	private static final float MIN_SCALE = 0.8f;// 两侧页面的缩放比例

	private ViewPager mViewPager;
	private List<View> mViewList = new ArrayList<View>();
	private OnPageSelectListener listener;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public CoverFlowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.widget_cover_flow, this);
		mViewPager = (ViewPager) findViewById(R.id.vp_conver_flow);
		// Keeps up to two pages on each side attached, so the visible neighbours are not torn
		// down.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 设置页面,第一个为开始显示的页
	 */
	public void setViewList(List<View> list) {
		mViewList.clear();
		if (list != null) {
			mViewList.addAll(list);
		}
		// A new adapter makes the pager reload from the copied list; the sizes are then set as if
		// page 0 had settled.
		mViewPager.setAdapter(new CoverFlowAdapter());
		scalePages(0, 0);
	}

	public void setOnPageSelectListener(OnPageSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 两侧露出的区域不在 ViewPager 里,把其上的滑动也交给 ViewPager
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The event is shifted into the pager's coordinates and shifted back afterwards, so it
		// stays correct for whoever handles it next.
		ev.offsetLocation(-mViewPager.getLeft(), -mViewPager.getTop());
		boolean handled = mViewPager.onTouchEvent(ev);
		ev.offsetLocation(mViewPager.getLeft(), mViewPager.getTop());
		return handled;
	}

	/**
	 * position 页滑出 offset 时:它由原大缩向两侧大小,下一页由两侧大小放到原大
	 */
	private void scalePages(int position, float offset) {
		for (int i = 0; i < mViewList.size(); i++) {
			float scale = MIN_SCALE;
			if (i == position) {
				// For example, at position 2 with offset 0.5, page 2 shrinks to 0.9, page 3 grows
				// to 0.9, and all other pages stay at 0.8.
				scale = 1 - (1 - MIN_SCALE) * offset;
			} else if (i == position + 1) {
				scale = MIN_SCALE + (1 - MIN_SCALE) * offset;
			}
			mViewList.get(i).setScaleX(scale);
			mViewList.get(i).setScaleY(scale);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		scalePages(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// 直接跳页(不滑动)时没有 onPageScrolled,这里定下各页大小
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			scalePages(position, 0);
		}
		if (listener != null) {
			listener.select(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Remembered so onPageSelected can tell a jump from a swipe.
		scrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Once scrolling settles, the current item is pinned at full size and every other page
			// at MIN_SCALE.
			scalePages(mViewPager.getCurrentItem(), 0);
		}
	}

	private class CoverFlowAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page object is the view itself, which isViewFromObject relies on. The view must
			// not already have a parent, or addView throws.
			View view = mViewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
