/*
 * Sizes a view to the full screen width minus dp margins, with a fixed aspect ratio.
 */
package com.belvolio.server;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ImageUtils {

	/**
	 * 图片宽为屏幕宽减去左右边距(dp),高为宽除以 ratio。
	 */
	public static void setImageWhileHeight(Context context,
			ViewGroup.MarginLayoutParams params, int left, int right, View view,
			float ratio) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, on a 1080 px screen with 10 + 10 dp margins at density 3, width is 1020 and
		// ratio 1.5 gives height 680.
		int width = context.getResources().getDisplayMetrics().widthPixels
				- (int) ((left + right) * density);
		params.width = width;
		params.height = (int) (width / ratio);
		view.setLayoutParams(params);
	}
}
