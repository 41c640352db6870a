/*
 * Gives every subclass one progress dialog, created on the first showDialog and reused after that.
 */
package com.belvolio.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类,持有一个加载对话框。
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog dialog;

	public void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.show();
	}

	/**
	 * showDialog must be called first, because dialog stays null until then.
	 */
	public void setMsg(String msg) {
		dialog.setMessage(msg);
	}

	public void stopDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
