/*
 * Converts dp to pixels by screen density with rounding; 100 dp at density 1.5 is 150.
 */
package com.belvolio.pull;

import android.content.Context;

public class Util {

	/** dp 转为像素 */
	public static int convertDpToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
}
