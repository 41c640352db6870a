/*
 * Applies the app's shared background drawable to the given view.
 */
package com.belvolio.ctrl;

import android.content.Context;
import android.view.View;

import com.belvolio.R;

/**
 * 页面的公共背景。
 */
public class SetBackground {

	public static void setBack(Context context, View view) {
		view.setBackgroundResource(R.drawable.bg);
	}
}
