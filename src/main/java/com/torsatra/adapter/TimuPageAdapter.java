/*
 * Feeds a ViewPager with question pages: page 0 is an introduction chosen by the static
 * Const.timu_item_str_flag, or an empty layout when there are no questions, and each later page is
 * a TimuUI built for question position minus one. Every created page is recorded in the public
 * views map by position and dropped again in destroyItem, so other code can reach the pages now
 * alive. getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager drop and
 * rebuild its pages, picking up new flags or a changed login state.
 */
package com.torsatra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torsatra.R;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.TimuModel;
import com.torsatra.ui.TimuUI;

import java.util.ArrayList;
import java.util.HashMap;

public class TimuPageAdapter extends PagerAdapter{

	//保存已载入的题目View，按页位置索引
	public HashMap<Integer, View> views=new HashMap<Integer, View>();
	
	/**
	 * May be null; getCount then reports a single page, the empty introduction.
	 */
	private ArrayList<TimuModel> timuList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * ib_id, stage_id, showAnswer, updateDB and isKaoshi are handed unchanged to every TimuUI
	 * page.
	 */
	private String ib_id="",stage_id="";
	private boolean loginCheck,showAnswer,isKaoshi;
	private boolean updateDB;//是否把题目更新到数据库
	
	public TimuPageAdapter(Context mContext,ArrayList<TimuModel> timuList,String ib_id,String stage_id,boolean loginCheck,boolean showAnswer,boolean updateDB,boolean isKaoshi){
		this.inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.timuList=timuList;
		this.mContext=mContext;
		this.ib_id=ib_id;
		this.stage_id=stage_id;
		this.loginCheck=loginCheck;
		this.showAnswer=showAnswer;
		this.updateDB=updateDB;
		this.isKaoshi=isKaoshi;
	}
	
	@Override
	public int getCount() {
		// One extra page for the introduction at position 0, so 20 questions give 21 pages.
		int r=timuList==null?1:timuList.size()+1;
		//未登录时最多显示11页
		if(loginCheck&&(PreferencesUtil.getUid(mContext)==null||"".equals(PreferencesUtil.getUid(mContext)))){
			// With loginCheck on and no stored uid, 25 questions would give 26 pages but are cut
			// to 11: the introduction and the first 10 questions.
			if(r>11)
				r=11;
		}
		return r;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// enough.
		return view==object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
		// Keeps views in step with the pager, so it holds only pages that are still attached.
		views.remove((Integer)position);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		View v=null;
		if(position==0){
			// getCount is 1 only when the list is null or empty, since the login cap never lowers
			// the count below 11.
			if(getCount()==1){//没有题目， 直接显示空白页面
				v=inflater.inflate(R.layout.empty_layout, null);
			}
			else{
				v=inflater.inflate(R.layout.timu_item_str, null);
				TextView timu_item_name=(TextView)v.findViewById(R.id.timu_item_name);
				TextView timu_item_text=(TextView)v.findViewById(R.id.timu_item_text);

				// A flag outside 1 to 13 matches no case and leaves both texts as the layout
				// defines them.
				switch(Const.timu_item_str_flag){
					case 1:
						timu_item_name.setText(R.string.timu_str_dxt);
						timu_item_text.setText(R.string.timu_str_dxt_info);
						break;
					case 2:
						timu_item_name.setText(R.string.timu_str_gytg);
						timu_item_text.setText(R.string.timu_str_gytg_info);
						break;
					case 3:
						timu_item_name.setText(R.string.timu_str_dthg);
						timu_item_text.setText(R.string.timu_str_dthg_info);
						break;
					case 4:
						timu_item_name.setText(R.string.timu_str_ctcz);
						timu_item_text.setText(R.string.timu_str_ctcz_info);
						break;
					case 5:
						timu_item_name.setText(R.string.timu_str_cthg);
						timu_item_text.setText(R.string.timu_str_cthg_info);
						break;
					case 6:
						timu_item_name.setText(R.string.timu_str_wdzd);
						timu_item_text.setText(R.string.timu_str_wdzd_info);
						break;
					case 7:
						timu_item_name.setText(R.string.timu_str_zdcz);
						timu_item_text.setText(R.string.timu_str_zdcz_info);
						break;
					case 8:
						timu_item_name.setText(R.string.timu_str_yct);
						timu_item_text.setText(R.string.timu_str_yct_info);
						break;
					case 9:
						timu_item_name.setText(R.string.timu_str_cktm);
						timu_item_text.setText(R.string.timu_str_cktm_info);
						break;
					case 10:
						timu_item_name.setText(R.string.timu_str_jsmnks);
						timu_item_text.setText(R.string.timu_str_jsmnks_info);
						break;
					case 11:
						timu_item_name.setText(R.string.timu_str_bjsmnks);
						timu_item_text.setText(R.string.timu_str_bjsmnks_info);
						break;
					//按题目类型显示说明
					case 12:
						// For flag 12 the text follows Const.timu_item_type_flag instead; a type
						// outside 1 to 5 again leaves the layout's own text.
						if(Const.timu_item_type_flag==1){
							timu_item_name.setText(R.string.timu_str_dxt);
							timu_item_text.setText(R.string.timu_str_dxt_info);
						}
						else if(Const.timu_item_type_flag==2){
							timu_item_name.setText(R.string.timu_str_gytg);
							timu_item_text.setText(R.string.timu_str_gytg_info);
						}
						else if(Const.timu_item_type_flag==3){
							timu_item_name.setText(R.string.timu_str_yct);
							timu_item_text.setText(R.string.timu_str_yct_info);

						}
						else if(Const.timu_item_type_flag==4){
							timu_item_name.setText(R.string.timu_str_jsmnks);
							timu_item_text.setText(R.string.timu_str_jsmnks_info);

						}
						else if(Const.timu_item_type_flag==5){
							timu_item_name.setText(R.string.timu_str_bjsmnks);
							timu_item_text.setText(R.string.timu_str_bjsmnks_info);
						}
						break;
					case 13:
						timu_item_name.setText(R.string.timu_str_zwzt);
						timu_item_text.setText(R.string.timu_str_zwzt_info);
						break;
				}
			}
		}
		else{
			// Pages are numbered from 1 because page 0 is the introduction: position 3 of 20
			// questions labels the page 3/20. and shows timuList.get(2).
			String str_pos=position+"/"+timuList.size()+". ";
			TimuModel model=timuList.get(position-1);
			// The uid is read when the page is built, so a page rebuilt after login gets the new
			// value.
			String uid=PreferencesUtil.getUid(mContext);
			TimuUI timuUI=new TimuUI(mContext);
			timuUI.refreshData(str_pos, model, ib_id, stage_id, uid, showAnswer,updateDB,isKaoshi);
			v=timuUI;
		}

		((ViewPager)container).addView(v);

		views.put((Integer)position, v);
		return v;
	}
	
    @Override  
    public int getItemPosition(Object object) {  
        // Treating every page as gone forces a full rebuild on each notifyDataSetChanged, so every
        // visible page is inflated again.
        return POSITION_NONE;  
    }  
}
