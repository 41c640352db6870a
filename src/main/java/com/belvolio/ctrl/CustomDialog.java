/*
 * A platform Dialog opened with a theme resource chosen by the caller; it adds no behaviour of its
 * own.
 */
package com.belvolio.ctrl;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义样式的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

}
