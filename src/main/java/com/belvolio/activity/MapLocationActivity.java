/*
 * Reads the latitude and longtitude string extras, parses each one to a Double and passes both to
 * MapPointView.setPoint; the title bar back button finishes the activity.
 */
package com.belvolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvolio.R;
import com.belvolio.view.MapPointView;

/**
 * 上课地点地图:显示 intent 中 latitude、longtitude(字符串)给出的位置。
 */
public class MapLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplocation);
		((TextView) findViewById(R.id.title_name)).setText("上课地点");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MapPointView map = (MapPointView) findViewById(R.id.bmapView);
		map.setPoint(parse(getIntent().getStringExtra("latitude")),
				parse(getIntent().getStringExtra("longtitude")));
	}

	/**
	 * Returns null for a missing extra (Double.valueOf throws NullPointerException on null) or for
	 * text that is not a number, e.g. "abc"; setPoint then receives null.
	 */
	private static Double parse(String value) {
		try {
			return Double.valueOf(value);
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}
}
