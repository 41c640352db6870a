/*
 * Lists schools whose names match the search box. The list is fetched from the server on each text
 * change and sorted with PinyinComparator so that entries with the same letters sit next to each
 * other. The box starts with PromoteConfig.schoolname, and onCreate runs the first query itself.
 * Tapping a row returns its school_name and school_id under result code 1 and finishes.
 */
package com.belvolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.belvolio.R;
import com.belvolio.bean.SchoolListBean;
import com.belvolio.bean.SortModel;
import com.belvolio.ctrl.GetAjaxParams;
import com.belvolio.ctrl.PinyinComparator;
import com.belvolio.ctrl.SetFont;
import com.belvolio.server.ApiUrl;
import com.belvolio.server.PromoteConfig;
import com.belvolio.server.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选择学校:按名称搜索,按首字母分组;选中后以结果码 1 返回 schoolName 与 schoolId。
 */
public class SelectSchoolActivity extends BaseActivity {

	private QuickAdapter<SortModel> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_school);
		SetFont.applyFont(this, findViewById(R.id.pageContent));
		EditText inputBox = (EditText) findViewById(R.id.inputBox);
		ListView schoolList = (ListView) findViewById(R.id.schoolList);
		adapter = new QuickAdapter<SortModel>(this, R.layout.sort_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, SortModel item) {
				// This relies on the list being sorted by letters; e.g. rows lettered A, A, B show
				// headers on rows 0 and 2.
				int position = helper.getPosition();
				// 每组第一项显示首字母
				boolean first = position == 0
						|| !getItem(position - 1).getLetters().equals(item.getLetters());
				helper.setText(R.id.catalog, item.getLetters());
				// Visibility is set on every bind because rows are recycled, so a header shown
				// earlier must be hidden again explicitly.
				helper.setVisible(R.id.catalog, first);
				helper.setText(R.id.title, item.getSchool_name());
			}
		};
		schoolList.setAdapter(adapter);
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortModel school = adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("schoolName", school.getSchool_name());
				intent.putExtra("schoolId", school.getSchool_id());
				setResult(1, intent);
				finish();
			}
		});
		// The text is set before the watcher is attached, so prefilling does not trigger a query;
		// the explicit call below runs the first search.
		inputBox.setText(PromoteConfig.schoolname == null ? "" : PromoteConfig.schoolname);
		inputBox.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Trimming keeps leading and trailing spaces out of the query sent to the server.
				loadSchools(s.toString().trim());
			}
		});
		loadSchools(inputBox.getText().toString().trim());
	}

	private void loadSchools(String schoolname) {
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("schoolname", schoolname);
		new FinalHttp().post(ApiUrl.GETSCHOOLLIST, GetAjaxParams.getParams(postMap),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						SchoolListBean bean = JSON.parseObject(t.toString(), SchoolListBean.class);
						ArrayList<SortModel> schools = new ArrayList<SortModel>();
						// Only result 1 with content fills the list; any other answer gives an
						// empty list, which still replaces the old rows.
						if (bean.getResult() == 1 && bean.getContent() != null) {
							schools.addAll(bean.getContent());
						}
						Collections.sort(schools, new PinyinComparator());
						adapter.replaceAll(schools);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtil.showShortToast(SelectSchoolActivity.this,
								TextUtils.isEmpty(strMsg) ? getString(R.string.net_bad) : strMsg);
					}
				});
	}
}
