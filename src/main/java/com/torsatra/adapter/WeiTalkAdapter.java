/*
 * Renders a one-to-one chat as list rows, each holding a left bubble for the other party and a
 * right bubble for the current user, of which only one is shown. For each message getView decides
 * whether a time header appears by comparing its time with the previous message, picks the side
 * from the user flag, loads the matching avatar and, on the right side, marks messages whose send
 * failed. Rows are recycled through a ViewHolder kept in the view's tag.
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
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class WeiTalkAdapter extends BaseAdapter {

	private ArrayList<ChatModel> list;
	private LayoutInflater inflater;

	public WeiTalkAdapter(Context context, ArrayList<ChatModel> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		// Kept so the right-hand avatar can be read from PreferencesUtil for the current user.
		mContext = context;
	}

	private Context mContext;

	@Override
	public int getCount() {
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

		// Both bubbles and the time header live in one inflated layout, so all their child views
		// are looked up once here and cached in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wei_talk_item, null);
			holder = new ViewHolder();
			holder.left = convertView.findViewById(R.id.talk_left_view);
			holder.right = convertView.findViewById(R.id.talk_right_view);

			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.talk_left_icon);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.talk_right_icon);

			holder.rightError = (ImageView) convertView
					.findViewById(R.id.talk_right_error);

			holder.leftText = (TextView) convertView
					.findViewById(R.id.talk_left_text);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.talk_right_text);

			holder.time = convertView.findViewById(R.id.talk_time_view);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.talk_time_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// 私聊
		ChatModel model = list.get(position);

		// Row 0 always shows its time header. Later rows show a header only when at least 10
		// minutes separate them from the previous message, as ToolsUtil.getMinutes counts it.
		if (position == 0 || ToolsUtil.getMinutes(model.getTime(), list.get(position - 1).getTime()) >= 10) {
			holder.time.setVisibility(View.VISIBLE);

			holder.timeText.setText(model.getTime());
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// A user flag of 0 puts the message on the left with the sender's avatar; any other value
		// puts it on the right.
		if (model.getUserflag() == 0) {
			// 左边
			holder.left.setVisibility(View.VISIBLE);
			// Both sides are set explicitly because a recycled row may have shown the opposite
			// side.
			holder.right.setVisibility(View.GONE);

			Bitmap bitmap = ImageManager.instantiate(Const.localDataPath)
					.getBitmap(model.getAvatar(),
							MD5Util.md5To32(model.getAvatar()), 100);
			// The default avatar on a cache miss keeps a recycled row from showing an earlier
			// avatar.
			if (bitmap == null) {
				holder.leftIcon
						.setBackgroundResource(R.drawable.default_avatar);
			} else {
				holder.leftIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			holder.leftText.setText(model.getText());
		} else {
			// 说明是自己写过的
			// 右边
			holder.left.setVisibility(View.GONE);
			holder.right.setVisibility(View.VISIBLE);

			// The right-hand avatar always comes from the stored user avatar, not the message, so
			// every right bubble shows the same picture.
			Bitmap bitmap = ImageManager
					.instantiate(Const.localDataPath)
					.getBitmap(
							PreferencesUtil.getAvatar(mContext),
							MD5Util.md5To32(PreferencesUtil.getAvatar(mContext)),
							100);
			if (bitmap == null) {
				holder.rightIcon
						.setBackgroundResource(R.drawable.default_avatar);
			} else {
				holder.rightIcon
						.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

			holder.rightText.setText(model.getText());

			// A send flag of 0 shows the error mark; any other value hides it, resetting a mark
			// left on a recycled row.
			if (model.getSendflag() == 0) {
				// 显示发送失败按钮
				holder.rightError.setVisibility(View.VISIBLE);
			} else {
				holder.rightError.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private ViewHolder holder;

	private class ViewHolder {

		View left;
		View right;
		View time;
		TextView timeText;
		ImageView leftIcon;
		ImageView rightIcon;
		ImageView rightError;
		TextView leftText;
		TextView rightText;
	}
}
