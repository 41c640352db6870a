/*
 * Paints a background ring, a progress arc over it and a centred text label, using colours and
 * sizes from XML attributes. setProgress may run on any thread: it stores the clamped value and
 * the text in volatile fields and asks for a redraw through postInvalidate. onDraw and the
 * accessibility hook read these fields on the UI thread.
 */
package com.belvolio.server;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.belvolio.R;

/**
 * 圆环进度条:底环上画出进度弧,环中间显示文字(如排名)。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private volatile int progress;
	private volatile String text = "";

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 10);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		a.recycle();
	}

	/**
	 * 设置进度(0-100)和环中间的文字;可在子线程调用。
	 */
	public void setProgress(int progress, String text) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0; null text becomes empty.
		this.progress = Math.max(0, Math.min(progress, MAX));
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	/**
	 * 环中的文字是画出来的,交给无障碍服务读出。
	 */
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Exposes the drawn label, since a plain View carries no text of its own.
		info.setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by half the stroke, so the outer edge of the ring stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		// 进度弧从正上方顺时针画
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep is 360 * progress / 100, so progress 25 draws a 90 degree quarter.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		// The stroke settings are reset before the text because the same Paint draws both.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent + descent puts the visual centre of
		// the text on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
