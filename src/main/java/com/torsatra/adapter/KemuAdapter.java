/*
 * Supplies rows of the string_item layout, each showing the getIb_title of one TikuModel. Row
 * views are recycled, and each one keeps its TextView in a ViewHolder stored as the view's tag.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatra.R;
import com.torsatra.model.TikuModel;

import java.util.ArrayList;

/**
 * Lists question banks (subjects, past papers) by title.
 */
public class KemuAdapter extends BaseAdapter {

	private ArrayList<TikuModel> list;
	private LayoutInflater inflater;
	private ViewHolder holder;

	public KemuAdapter(Context mContext, ArrayList<TikuModel> list) {
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.string_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.string_info);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder in its tag, which saves a findViewById on each
			// scroll.
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, because a recycled view still shows the title of
		// whichever row it held before.
		holder.title.setText(list.get(position).getIb_title());
		return convertView;
	}

	private class ViewHolder {
		private TextView title;
	}
}
