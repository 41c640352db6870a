/*
 * Shows the contact page and sets the title bar text to the contact string; the back image in the
 * title bar only finishes the activity.
 */
package com.belvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolio.R;

/**
 * 联系我们:家长QQ群和客服电话。
 */
public class ContactActivity extends BaseActivity {

	private ImageView mBackImage;
	private TextView mTitlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		mBackImage = (ImageView) findViewById(R.id.title_back);
		mTitlename = (TextView) findViewById(R.id.title_name);
		mTitlename.setText(R.string.contact_us);
		mBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
