/*
 * Supplies rows of the string_item layout, one string per row. Row views are recycled, and each
 * one keeps its TextView in a ViewHolder stored as the view's tag.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatra.R;

import java.util.ArrayList;

/**
 * A list of plain strings, one per row.
 */
public class StringAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater inflater;
	private ViewHolder holder;

	public StringAdapter(Context mContext, ArrayList<String> list) {
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not asked for positions.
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
			holder.info = (TextView) convertView.findViewById(R.id.string_info);
			convertView.setTag(holder);
		} else {
			// A recycled row takes its TextView from the tag instead of searching the layout
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, so a recycled view never keeps the string of the row it
		// held before.
		holder.info.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView info;
	}
}
