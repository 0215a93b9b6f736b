/*
 * Lists ZixunModel items as a title and a short preview of their text, reusing row views through a
 * ViewHolder kept in the view tag.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatra.R;
import com.torsatra.model.ZixunModel;

import java.util.ArrayList;

public class SudiAdapter extends BaseAdapter{

	private ArrayList<ZixunModel> list;
	private LayoutInflater inflater;
	/**
	 * Points at the holder of the row being bound; a new one is made only when a fresh row is
	 * inflated.
	 */
	private ViewHolder holder;
	
	public SudiAdapter(Context mContext,ArrayList<ZixunModel> list){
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
		if(convertView==null){
			convertView=inflater.inflate(R.layout.sudi_item, null);
			holder=new ViewHolder();
			holder.title=(TextView)convertView.findViewById(R.id.sudi_title);
			holder.content=(TextView)convertView.findViewById(R.id.sudi_content);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		ZixunModel model=list.get(position);
		
		holder.title.setText(model.getTitle());
		String str=model.getText();
		// Null or empty text clears the content view, also in a recycled row.
		if(str!=null&&!"".equals(str)){
			// Text of 30 characters or more is cut to its first 30 plus three dots, so 45
			// characters become 33 and text of exactly 30 also gains the dots; shorter text is
			// shown whole.
			if(str.length()>=30){
				str=str.substring(0, 30)+"...";
			}
			
			holder.content.setText(str);
		}
		else{
			holder.content.setText("");
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView title,content;
	}
}
