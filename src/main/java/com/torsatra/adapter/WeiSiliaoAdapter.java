/*
 * Binds private-chat conversations to list rows, each showing the partner's name, last message
 * text, time, avatar and an unread-count badge. Rows are recycled through a ViewHolder kept in
 * each view's tag, so child views are looked up only when a row is first inflated.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.torsatra.R;
import com.torsatra.data.Const;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;

import java.util.ArrayList;

public class WeiSiliaoAdapter extends BaseAdapter {

	private ArrayList<ChatModel> list;
	private LayoutInflater inflater;

	public WeiSiliaoAdapter(Context context, ArrayList<ChatModel> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
			convertView = inflater.inflate(R.layout.wei_siliao_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.wei_siliao_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.wei_siliao_name);

			holder.time = (TextView) convertView
					.findViewById(R.id.wei_siliao_time);
			holder.msg = (TextView) convertView
					.findViewById(R.id.wei_siliao_sign);
			holder.new_num = (TextView) convertView
					.findViewById(R.id.wei_siliao_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// 私聊列表
		ChatModel model = list.get(position);
		holder.name.setText(model.getUname());
		holder.msg.setText(model.getText());
		holder.time.setText(model.getTime());

		// Avatars come from ImageManager keyed by the MD5 of the avatar URL; on a miss the default
		// avatar is set so a recycled row never keeps another user's picture.
		Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).getBitmap(
				model.getAvatar(), MD5Util.md5To32(model.getAvatar()), 100);
		if (bitmap == null) {
			holder.icon.setBackgroundResource(R.drawable.default_avatar);
		} else {
			holder.icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		// The badge appears only for a positive count, e.g. 3 shows "3"; zero or less hides it,
		// which also clears a badge left on a recycled row.
		if (model.getUnReadNum() > 0) {
			holder.new_num.setText(model.getUnReadNum()+"");
			holder.new_num.setVisibility(View.VISIBLE);
		} else {
			holder.new_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;

	private class ViewHolder {

		ImageView icon;
		TextView msg;
		TextView name;
		TextView time;
		TextView new_num;
	}
}
