/*
 * A themed Dialog with a helper that sets a view as content and shows the dialog.
 */
package com.belvolio.server;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义样式的对话框,内容由调用者给出
 * 
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置内容并显示
	 */
	public void create(CustomDialog dialog, View view) {
		// Acts on the dialog passed in, not on this instance.
		dialog.setContentView(view);
		dialog.show();
	}

}
