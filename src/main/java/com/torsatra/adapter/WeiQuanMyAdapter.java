/*
 * Binds a list of ChatModel posts to list rows, each showing the post text, an optional cached
 * image, its time, a comment count and the comment lines beneath. getView reuses recycled rows
 * through the ViewHolder kept in each row's tag, so child views are looked up only when a row is
 * first inflated. Tapping the comment count passes the row position to the hosting
 * WeiQuanMyActivity, so that activity must be the context given to the constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.torsatra.R;
import com.torsatra.WeiQuanMyActivity;
import com.torsatra.data.Const;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;

import java.util.ArrayList;

public class WeiQuanMyAdapter extends BaseAdapter {

	private ArrayList<ChatModel> list;
	private LayoutInflater inflater;

	/**
	 * The context is kept because pinglun casts it to WeiQuanMyActivity; any other context makes
	 * that cast throw when a comment count is tapped.
	 */
	public WeiQuanMyAdapter(Context context, ArrayList<ChatModel> list) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wei_quan_my_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.wei_quan_content);

			holder.image = (ImageView) convertView
					.findViewById(R.id.wei_quan_image);

			holder.time = (TextView) convertView
					.findViewById(R.id.wei_quan_time);

			holder.pinglun = (TextView) convertView
					.findViewById(R.id.wei_quan_pinglun);
			holder.pinglunview = (LinearLayout) convertView
					.findViewById(R.id.wei_quan_pinglunview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// 个人微圈
		ChatModel model = list.get(position);
		holder.content.setText(model.getText());
		// The bitmap is looked up through ImageManager with the MD5 of the image URL as key; on a
		// miss the view is hidden, so a recycled row does not keep the previous post's picture.
		Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).getBitmap(
				model.getImage(), MD5Util.md5To32(model.getImage()), 100);
		if (bitmap == null) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setBackgroundDrawable(new BitmapDrawable(bitmap));
			holder.image.setVisibility(View.VISIBLE);
		}
		holder.time.setText(model.getTime());
		// e.g. a cmt_num of 3 shows as "3评论".
		holder.pinglun.setText(model.getCmt_num() + "评论");
		// A new listener is attached on every bind so it captures this call's position, not the
		// one the recycled row was built for.
		holder.pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pinglun(position);
			}
		});
		ArrayList<ChatModel> cmt = model.getCmt();
		if (cmt == null || cmt.size() == 0) {
			holder.pinglunview.setVisibility(View.GONE);
		} else {
			holder.pinglunview.setVisibility(View.VISIBLE);
			// Cleared first because a recycled row still holds the previous post's comment lines;
			// e.g. a comment by "A" with text "hi" is shown as "A: hi".
			holder.pinglunview.removeAllViews();
			for (int i = 0; i < cmt.size(); i++) {
				TextView pl = (TextView) inflater.inflate(
						R.layout.wei_quan_pinglun, null);
				ChatModel c = cmt.get(i);
				pl.setText(c.getUname() + ": " + c.getText());
				holder.pinglunview.addView(pl);
			}
		}
		return convertView;
	}

	private ViewHolder holder;
	private Context mContext;

	private class ViewHolder {

		TextView content;
		ImageView image;
		TextView time;
		TextView pinglun;
		LinearLayout pinglunview;
	}

	/**
	 * Shows the activity's plview and stores the tapped position in its position field.
	 */
	private void pinglun(int position) {
		((WeiQuanMyActivity) mContext).plview.setVisibility(View.VISIBLE);
		((WeiQuanMyActivity) mContext).position = position;
	}
}
