/*
 * Shows the members of the group identified by the "cid" intent extra in a grid. onCreate binds
 * MemberAdapter to an empty list and sends one members request; onSuccess for type 1 parses the
 * JSON array, appends it to the list and refreshes the adapter, or swaps the grid for the no-data
 * layout when nothing comes back. MemberAdapter binds each entry's realname and avatar.
 */
package com.belvolio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvolio.R;
import com.belvolio.http.HttpService;
import com.belvolio.http.IHttpCallSuccessed;

import java.util.ArrayList;
import java.util.List;

public class MembersActivity extends BaseActivity implements View.OnClickListener,IHttpCallSuccessed{
	private GridView mGridView;
	private ImageView mbackImage;
	private TextView mtitle;
	private LinearLayout mNosource;
	private MemberAdapter adapter = null;
	private List<JSONObject> list = null;
	private String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members);
		mGridView = (GridView) findViewById(R.id.members_grid);
		initview();
		setonclick();
		list = new ArrayList<JSONObject>();
		adapter = new MemberAdapter(MembersActivity.this, R.layout.item_members, list);
		mGridView.setAdapter(adapter);
		// getExtras returns null when the intent carries no extras, so starting this screen
		// without "cid" throws here.
		cid = this.getIntent().getExtras().getString("cid");
		HttpService.get().members(MembersActivity.this, 1, cid);
	}
	public void initview(){
		mbackImage = (ImageView) findViewById(R.id.title_back);
		mtitle = (TextView) findViewById(R.id.title_name);
		mNosource = (LinearLayout) findViewById(R.id.nosource_liner);
	}
	public void setonclick(){
		mbackImage.setOnClickListener(this);
		mtitle.setText("成员");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(String data, int type) {
		switch (type) {
		case 1:
			// Empty data hides the grid, but there is no break, so the parsing below still runs.
			if (TextUtils.isEmpty(data)) {
				mGridView.setVisibility(View.GONE);
				mNosource.setVisibility(View.VISIBLE);
			}
			List<JSONObject> templist = JSON.parseArray(data, JSONObject.class);
            if (templist!=null&&templist.size()>0) {
				// The list is appended to, not cleared; this works because onCreate sends only one
				// request.
				list.addAll(templist);
				adapter.replaceAll(list);
			}else {
				mGridView.setVisibility(View.GONE);
				mNosource.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Nothing is done on failure, so the grid stays visible and empty.
	 */
	@Override
	public void onFail(int type) {
		
	}
	
	/**
	 * Binds each member JSON object to one item_members cell.
	 */
	private class MemberAdapter extends QuickAdapter<JSONObject> {
		public MemberAdapter(Context context, int layoutResId, List<JSONObject> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, JSONObject item) {
			helper.setText(R.id.members_name, item.getString("realname"));
			
			ImageView image = helper.getView(R.id.members_headimg);
			// The avatar is loaded asynchronously from the entry's "avatar" URL into the cell's
			// image view.
			ImageLoader.getInstance().displayImage(item.getString("avatar"), image);
		}
	}
}
