/*
 * A display-only bar whose range is fixed at 100 in the constructor.
 */
package com.belvolio.server;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只显示的进度条(0-100),不能拖动。
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false ignores every touch, so the user can never drag the thumb or change the
		// value.
		return false;
	}
}
