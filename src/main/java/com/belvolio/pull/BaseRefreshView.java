/*
 * Subclasses supply the Drawable and Animatable methods plus the two pull hooks below; the base
 * only keeps the Context for them.
 */
package com.belvolio.pull;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 下拉刷新头部的图画:由 PullToRefreshView 画在列表上方,随下拉的距离变化,刷新时播放动画。
 */
public abstract class BaseRefreshView extends Drawable implements Animatable {

	private Context mContext;

	public BaseRefreshView(Context context, PullToRefreshView layout) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** 下拉的比例,1 为刚好拉到刷新距离 */
	public abstract void setPercent(float percent, boolean invalidate);

	/** 列表移动了 offset 像素,图画随之移动 */
	public abstract void offsetTopAndBottom(int offset);
}
