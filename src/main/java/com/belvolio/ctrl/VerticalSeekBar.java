/*
 * Reuses the stock horizontal SeekBar by giving it swapped dimensions and a rotated canvas, and
 * replaces its touch handling with a vertical mapping.
 */
package com.belvolio.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的 SeekBar:按横向量好后宽高互换,画时转 90 度,底端为 0、顶端为最大值。
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as a horizontal bar with the two specs swapped, then its width and height are
		// exchanged.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class gets the swapped size so its track and thumb span the vertical length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the drawing lies above the view; shifting by the height brings
		// it back into bounds.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	// 沿高度取值:手指的高度即进度
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float y = Math.max(0, Math.min(getHeight(), event.getY()));
			// y is clamped to the view. For example, with max 100, height 200 and y 50, progress
			// is 100 - 25 = 75. Math.max(1, ...) avoids dividing by zero before layout.
			setProgress(getMax() - Math.round(getMax() * y / Math.max(1, getHeight())));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		default:
			break;
		}
		return true;
	}
}
