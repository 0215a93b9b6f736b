/*
 * Supplies one numbered cell per TimuModel to an AdapterView. Each cell is labelled with its
 * 1-based position and coloured by getIssuccess. Row views are recycled, and each one keeps its
 * TextView in a ViewHolder stored as the view's tag.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatra.R;
import com.torsatra.model.TimuModel;

import java.util.ArrayList;

/**
 * The progress grid: one numbered block per question, coloured by its state (not answered, right,
 * wrong).
 */
public class JinduAdapter extends BaseAdapter {

	private ArrayList<TimuModel> list;
	private LayoutInflater inflater;
	/**
	 * One holder field is reused by every getView call. It only points at the current row's holder
	 * during that call.
	 */
	private ViewHolder holder;

	public JinduAdapter(Context mContext, ArrayList<TimuModel> list) {
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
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
			convertView = inflater.inflate(R.layout.jindu_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.jindu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is the position plus one, so position 0 shows "1".
		holder.text.setText("" + (position + 1));
		// 0 = not done, 1 = correct, 2 = wrong
		switch (list.get(position).getIssuccess()) {
		case 1:
			holder.text.setBackgroundResource(R.drawable.progress_block_bg_right);
			break;
		case 2:
			holder.text.setBackgroundResource(R.drawable.progress_block_bg_wrong);
			break;
		// Any value other than 1 or 2, including 0, gets the not-done background.
		default:
			holder.text.setBackgroundResource(R.drawable.progress_block_bg_donot);
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView text;
	}
}
