/*
 * Binds a list of GuankaModel stages to cells inflated from guanka_item, reusing child views
 * through a ViewHolder kept in each cell's tag. An open stage shows guanka_guan with its number
 * and a zero-to-three star rating worked out from successes over questions; any other stage shows
 * guanka_suo instead.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torsatra.R;
import com.torsatra.model.GuankaModel;

import java.util.ArrayList;

public class GuankaAdapter extends BaseAdapter{

	private ArrayList<GuankaModel> list;
	private LayoutInflater inflater;
	/**
	 * Shared across getView calls; it only points at the holder of the cell being bound at that
	 * moment.
	 */
	private ViewHolder holder;
	
	public GuankaAdapter(Context mContext,ArrayList<GuankaModel> list){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell looks up its child views once and stores them in its tag; a recycled cell
		// takes them back from the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.guanka_item, null);
			holder=new ViewHolder();
			holder.guanka_suo=convertView.findViewById(R.id.guanka_suo);
			holder.guanka_guan=convertView.findViewById(R.id.guanka_guan);
			holder.number=(TextView)convertView.findViewById(R.id.guanka_num);
			holder.rating=(RatingBar)convertView.findViewById(R.id.guanka_rating);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		GuankaModel model=list.get(position);
		
		// isIsopen returns an int, and only the value 1 counts as open; every other value takes
		// the closed branch.
		if(model.isIsopen()==1){
			holder.guanka_suo.setVisibility(View.GONE);
			holder.guanka_guan.setVisibility(View.VISIBLE);

			holder.number.setText(model.getStage_id());
			
			// When q_num is 0 the stage has no stars, also in a recycled cell.
			if(model.getQ_num()!=0){
				// Successes over questions, e.g. 9 of 10 gives 0.9 and two stars, 6 of 10 gives
				// 0.6 and one star, 5 of 10 gives none; only 10 of 10 earns three.
				double s=(double)model.getSuccessnum()/model.getQ_num();
				if(s==1){
					holder.rating.setRating(3);
				}
				else if(s>=0.8&&s<1){
					holder.rating.setRating(2);
				}
				else if(s>=0.6&&s<0.8){
					holder.rating.setRating(1);
				}
				else{
					holder.rating.setRating(0);
				}
			}
			else{
				holder.rating.setRating(0);
			}
		}
		else{
			holder.guanka_suo.setVisibility(View.VISIBLE);
			holder.guanka_guan.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		View guanka_suo,guanka_guan;
		TextView number;
		RatingBar rating;
	}
}
