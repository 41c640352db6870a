/*
 * Shows a four-page swipe guide built from pre-inflated layouts that NoScrollPagerAdapter pages in
 * list order. Only the button on the last page ends the guide. It stores two true flags in the
 * "index" preferences file, opens MainActivity and finishes, so pressing back does not return to
 * the guide.
 */
package com.belvolio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belvolio.activity.MainActivity;
import com.belvolio.adapter.NoScrollPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作指南（第一次打开程序时由启动页进入）：四页左右滑动，
 * 最后一页点“开始学习”后记下已看过，以后启动直接进入首页。
 */
public class IndexActivity extends Activity {
	private ViewPager mViewPager;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.viewpager1, null));
		views.add(inflater.inflate(R.layout.viewpager2, null));
		views.add(inflater.inflate(R.layout.viewpager3, null));
		views.add(inflater.inflate(R.layout.viewpager4, null));
		mViewPager.setAdapter(new NoScrollPagerAdapter(views));
		// views.get(3) is the fourth inflated page (viewpager4), so adding or removing pages means
		// this index must change with them.
		views.get(3).findViewById(R.id.startStudy).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动页读取这两个值：都为true时不再显示操作指南
				SharedPreferences.Editor editor = getSharedPreferences("index", MODE_PRIVATE).edit();
				editor.putBoolean("index", true);
				editor.putBoolean("limit", true);
				// commit writes synchronously, so both flags are on disk before MainActivity
				// starts.
				editor.commit();
				startActivity(new Intent(IndexActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
