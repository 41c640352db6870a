/*
 * Binds each DetailContentBean to a page_item cell that shows its page. Because the item id equals
 * the position, a clicked position is that page's index in data.
 */
package com.belvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvolio.R;
import com.belvolio.bean.DetailContentBean;

import java.util.List;

/**
 * 页码表:每格显示一页的页码,点中的位置即该页在书中的序号。
 */
public class PageAdapter extends BaseAdapter {

	private List<DetailContentBean> data;
	private LayoutInflater layoutInflater;

	public PageAdapter(Context context, List<DetailContentBean> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused; otherwise the cell is inflated with the parent's
		// layout params but not attached, since the list attaches it.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.page_item, parent, false);
		}
		TextView pageText = (TextView) convertView.findViewById(R.id.pageText);
		pageText.setText(data.get(position).getPage());
		return convertView;
	}
}
