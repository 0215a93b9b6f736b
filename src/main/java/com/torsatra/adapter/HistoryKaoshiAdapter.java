/*
 * Lists exam history from TikuModel items, each row showing the title, how many papers were taken
 * and the average score, with child views reused through a ViewHolder in the view tag. Each row's
 * chakan view opens TimuHuiguActivity for that entry's ib_id, after setting the shared flag that
 * picks the review's introduction page. When the adapter lives in a HistoryActivity, that activity
 * is closed after the start.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatra.HistoryActivity;
import com.torsatra.R;
import com.torsatra.TimuHuiguActivity;
import com.torsatra.data.Const;
import com.torsatra.model.TikuModel;

import java.util.ArrayList;

public class HistoryKaoshiAdapter extends BaseAdapter{

	private ArrayList<TikuModel> list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Needed to start the review activity and for the HistoryActivity check in the click handler.
	 */
	private Context mContext;
	
	public HistoryKaoshiAdapter(Context mContext,ArrayList<TikuModel> list){
		this.mContext=mContext;
		this.inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list=list;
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
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.history_kaoshi_item, null);
			holder=new ViewHolder();
			holder.title=(TextView)convertView.findViewById(R.id.history_kaoshi_title);
			holder.num=(TextView)convertView.findViewById(R.id.history_kaoshi_num);
			holder.chakan=(TextView)convertView.findViewById(R.id.history_kaoshi_chakan);
			holder.success=(TextView)convertView.findViewById(R.id.history_kaoshi_success);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		final TikuModel model=list.get(position);
		
		holder.title.setText(model.getIb_title());
		holder.num.setText("共"+model.getNum_k()+"套卷子");
		holder.success.setText("平均卷面得分是"+model.getSuccess_k()+"分");
		
		// The listener is set again on every bind, so a recycled row's chakan view refers to the
		// model now shown in it.
		holder.chakan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Static flag read by TimuPageAdapter when it builds page 0; the value 3 selects
				// the timu_str_dthg title and text there.
				Const.timu_item_str_flag=3;

				Intent intent=new Intent();
				intent.setClass(mContext, TimuHuiguActivity.class);
				intent.putExtra("ib_id_data", model.getIb_id());
				intent.putExtra("daan_cuoti_data", 12);
				intent.putExtra("iskaoshi_flag_data", false);
				mContext.startActivity(intent);
				// finish runs only when the context is a HistoryActivity; in any other context the
				// current screen stays open.
				if(mContext instanceof HistoryActivity)
					((HistoryActivity)mContext).finish();
			}
		});
		
		return convertView;
	}

	private class ViewHolder{
		private TextView title,num,chakan,success;
	}
}
