/*
 * Walks a view tree depth-first and gives every TextView the sans-serif family; other views are
 * left as they are.
 */
package com.belvolio.ctrl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 给页面中所有文字设置应用字体。
 */
public class SetFont {

	private static final Typeface FONT = Typeface.create("sans-serif", Typeface.NORMAL);

	public static void applyFont(Context context, View root) {
		if (root instanceof TextView) {
			TextView text = (TextView) root;
			// Keeps each view's current style, such as bold, and uses NORMAL when it has no
			// typeface yet. EditText and Button are TextViews too.
			text.setTypeface(FONT, text.getTypeface() == null ? Typeface.NORMAL
					: text.getTypeface().getStyle());
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(context, group.getChildAt(i));
			}
		}
	}
}
