/*
 * Shows practice history rows from TikuModel items: the title plus completion and correctness,
 * each as a percentage with two decimals. Rows reuse their child views through a ViewHolder kept
 * in the view tag.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryLianxiAdapter extends BaseAdapter{

	private ArrayList<TikuModel> list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	
	public HistoryLianxiAdapter(Context mContext,ArrayList<TikuModel> list){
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
			convertView=inflater.inflate(R.layout.history_lianxi_item, null);
			holder=new ViewHolder();
			holder.finish=(TextView)convertView.findViewById(R.id.history_lianxi_finish);
			holder.success=(TextView)convertView.findViewById(R.id.history_lianxi_success);
			holder.name=(TextView)convertView.findViewById(R.id.history_lianxi_name);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		TikuModel model=list.get(position);
		// getFinish and getSuccess are scaled by 100 and formatted with the pattern 0.00, so
		// 0.4567 shows as 45.67%, 0.05 as 5.00% and 1 as 100.00%.
		DecimalFormat df = new DecimalFormat("0.00");  
		holder.finish.setText("完成:"+df.format(model.getFinish()*100.0)+"%");
		holder.success.setText("正确:"+df.format(model.getSuccess()*100.0)+"%");
		
		holder.name.setText(model.getIb_title());

		return convertView;
	}

	private class ViewHolder{
		private TextView finish,success,name;
	}
}
