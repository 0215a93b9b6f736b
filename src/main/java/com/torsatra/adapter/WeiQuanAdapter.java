/*
 * Shows a feed of ChatModel posts, each row with a cached avatar, name, text, an optional picture,
 * time, comment count and the comments under it. Row views are reused through a ViewHolder kept in
 * the view tag, and each comment becomes a TextView inflated from wei_quan_pinglun into the row's
 * comment container. Pressing the comment count hands the row position to the hosting
 * WeiQuanActivity and shows its plview.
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
import com.torsatra.WeiQuanActivity;
import com.torsatra.data.Const;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;

import java.util.ArrayList;

public class WeiQuanAdapter extends BaseAdapter{

	private ArrayList<ChatModel> list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Must be a WeiQuanActivity, since pinglun casts it to reach plview and position.
	 */
	private Context mContext;
	
	public WeiQuanAdapter(Context mContext,ArrayList<ChatModel> list){
		this.inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
		this.mContext=mContext;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		if(convertView==null){
			convertView=inflater.inflate(R.layout.wei_quan_item, null);
			holder=new ViewHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.wei_quan_icon);
			holder.name=(TextView)convertView.findViewById(R.id.wei_quan_name);
			holder.content=(TextView)convertView.findViewById(R.id.wei_quan_content);
			holder.image=(ImageView)convertView.findViewById(R.id.wei_quan_image);
			holder.time=(TextView)convertView.findViewById(R.id.wei_quan_time);
			holder.pinglun=(TextView)convertView.findViewById(R.id.wei_quan_pinglun);
			holder.pinglunview=(LinearLayout)convertView.findViewById(R.id.wei_quan_pinglunview);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		ChatModel model=list.get(position);
		
		// Avatar and picture are both read from the image cache under Const.localDataPath, keyed
		// by the MD5 of their address; a missing avatar falls back to the default image.
		Bitmap bm=ImageManager.instantiate(Const.localDataPath).getBitmap(model.getAvatar(), MD5Util.md5To32(model.getAvatar()), 100.0f);
		if(bm==null)
			holder.icon.setBackgroundResource(R.drawable.default_avatar);
		else
			holder.icon.setBackgroundDrawable(new BitmapDrawable(bm));
		
		holder.name.setText(model.getUname());
		
		holder.content.setText(model.getText());
		
		Bitmap bm1=ImageManager.instantiate(Const.localDataPath).getBitmap(model.getImage(), MD5Util.md5To32(model.getImage()), 100.0f);
		// Hidden when no bitmap is returned, and made visible again otherwise, because a recycled
		// row may have hidden it for an earlier post.
		if(bm1==null)
			holder.image.setVisibility(View.GONE);
		else{
			holder.image.setBackgroundDrawable(new BitmapDrawable(bm1));
			holder.image.setVisibility(View.VISIBLE);
		}
		
		holder.time.setText(model.getTime());
		
		holder.pinglun.setText(model.getCmt_num()+"评论");
		// Set on every bind with the final position, so a recycled row reports the post it now
		// shows.
		holder.pinglun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pinglun(position);
			}
		});
		
		ArrayList<ChatModel> cmt=model.getCmt();
		// A null or empty comment list hides the container, which also hides comments left over in
		// a recycled row.
		if(cmt==null||cmt.size()==0)
			holder.pinglunview.setVisibility(View.GONE);
		else{
			holder.pinglunview.setVisibility(View.VISIBLE);
			// A recycled row still holds the comment views of its earlier post, so they are
			// cleared before the new ones are added.
			holder.pinglunview.removeAllViews();
			for(int i=0;i<cmt.size();i++){
				// Each comment reads as name, colon and text, so a user Li writing hi gives Li:
				// hi.
				TextView t=(TextView)inflater.inflate(R.layout.wei_quan_pinglun, null);
				ChatModel c=cmt.get(i);
				t.setText(c.getUname()+": "+c.getText());
				holder.pinglunview.addView(t);
			}
		}
		
		return convertView;
	}

	/**
	 * Only sets state on the activity: it shows plview and stores the tapped post's position in
	 * the activity's position field.
	 */
	private void pinglun(int position){
		((WeiQuanActivity)mContext).plview.setVisibility(View.VISIBLE);
		((WeiQuanActivity)mContext).position=position;
	}
	private class ViewHolder{
		private ImageView icon,image;
		private TextView name,time,pinglun,content;
		private LinearLayout pinglunview;
	}
}
