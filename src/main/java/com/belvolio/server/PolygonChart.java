/*
 * Draws a radar chart from two arrays set by the caller, values and labels, with colours, sizes
 * and the scale maximum read from XML attributes. Each setter triggers a redraw. onDraw places
 * vertex i at angle 2πi/n from straight up and draws the outline and spokes at full radius. It
 * then fills the value polygon and writes the labels just outside it.
 */
package com.belvolio.server;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belvolio.R;

/**
 * 雷达图:每个数值一条轴(从正上方起顺时针均分),画出外框、轴线、数值围成的多边形和每个顶点的说明。
 */
public class PolygonChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float maxValue;
	private int borderColor;
	private int fillColor;
	private int textColor;
	private float textSize;
	private float textPadding;
	/**
	 * Empty by default, so nothing is drawn until data is set.
	 */
	private float[] data = new float[0];
	private String[] explain = new String[0];

	public PolygonChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolygonChart);
		// Defaults apply when an attribute is absent, e.g. a scale maximum of 100.
		maxValue = a.getFloat(R.styleable.PolygonChart_max_value, 100);
		borderColor = a.getColor(R.styleable.PolygonChart_border_color, Color.GRAY);
		fillColor = a.getColor(R.styleable.PolygonChart_fill_color, 0x8033AA33);
		textColor = a.getColor(R.styleable.PolygonChart_text_color, Color.BLACK);
		textSize = a.getDimension(R.styleable.PolygonChart_text_size, 24);
		textPadding = a.getDimension(R.styleable.PolygonChart_textPadding, 8);
		a.recycle();
	}

	/**
	 * 各轴的数值,0 到 max_value。
	 */
	public void setChartData(float[] data) {
		this.data = data;
		invalidate();
	}

	/**
	 * 各顶点旁的说明文字,与数值一一对应。
	 */
	public void setPointExplain(String[] explain) {
		this.explain = explain;
		// 说明文字是画出来的,同时作为内容描述供无障碍服务读出
		setContentDescription(TextUtils.join("，", explain));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = data.length;
		// Fewer than three values cannot form a polygon, so nothing is drawn.
		if (n < 3) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Room is left for the labels. For example, a 400x300 view with text 24 and padding 8
		// gives 150 - 48 - 8 = 94.
		float radius = Math.min(getWidth(), getHeight()) / 2f - textSize * 2 - textPadding;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// 外框与轴线
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		path.reset();
		for (int i = 0; i < n; i++) {
			float x = x(cx, radius, i, n);
			float y = y(cy, radius, i, n);
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawLine(cx, cy, x, y, paint);
		}
		path.close();
		canvas.drawPath(path, paint);
		// 数值围成的多边形
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		path.reset();
		for (int i = 0; i < n; i++) {
			// Values are clamped to 0..maxValue and scaled linearly, so 50 of 100 sits halfway
			// along its spoke.
			float r = radius * Math.max(0, Math.min(data[i], maxValue)) / maxValue;
			if (i == 0) {
				path.moveTo(x(cx, r, i, n), y(cy, r, i, n));
			} else {
				path.lineTo(x(cx, r, i, n), y(cy, r, i, n));
			}
		}
		path.close();
		canvas.drawPath(path, paint);
		// 顶点说明
		paint.setColor(textColor);
		// Labels beyond the data count are ignored, and values without a label are drawn with no
		// text.
		for (int i = 0; i < n && i < explain.length; i++) {
			float r = radius + textPadding + textSize / 2;
			// The y coordinate is the text baseline, so adding half the text size centres the
			// glyphs roughly on the label point.
			canvas.drawText(explain[i], x(cx, r, i, n), y(cy, r, i, n) + textSize / 2, paint);
		}
	}

	private static float x(float cx, float r, int i, int n) {
		// x uses sin and y subtracts cos, because screen y grows downward. So i = 0 points
		// straight up and rising i turns clockwise; with n = 4, i = 1 lies to the right.
		return cx + (float) (r * Math.sin(2 * Math.PI * i / n));
	}

	private static float y(float cy, float r, int i, int n) {
		return cy - (float) (r * Math.cos(2 * Math.PI * i / n));
	}
}
