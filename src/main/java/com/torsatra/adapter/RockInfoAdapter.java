/*
 * Lists users from UserModel items with a cached avatar, name, sign and info text, plus a yz
 * button for users whose yz flag is set. Pressing it hides the button, clears the flag and queues
 * NetUtil.agreefrd on the data task manager. The reply is parsed there and handled on the hosting
 * Activity's UI thread with a toast. On a null reply or error code 1 or 2 the flag is set again
 * and notifyDataSetChanged rebinds the rows, so the button comes back.
 */
package com.torsatra.adapter;

import android.app.Activity;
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
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.R;
import com.torsatra.bean.BaseModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.UserModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class RockInfoAdapter extends BaseAdapter{

	private ArrayList<UserModel> list;
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Must be an Activity: the request callback casts it to post its result with runOnUiThread.
	 */
	private Context mContext;
	
	public RockInfoAdapter(Context mContext,ArrayList<UserModel> list){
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.rockinfo_item, null);
			holder=new ViewHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.rockinfo_icon);
			holder.name=(TextView)convertView.findViewById(R.id.rockinfo_name);
			holder.address=(TextView)convertView.findViewById(R.id.rockinfo_address);
			holder.juli=(TextView)convertView.findViewById(R.id.rockinfo_juli);
			holder.yz=(ImageView)convertView.findViewById(R.id.rockinfo_yz);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		final UserModel model=list.get(position);
		
		// The avatar is looked up in the image cache under Const.localDataPath, keyed by the
		// 32-character MD5 of its address; when no bitmap is returned the default avatar is shown.
		Bitmap bm=ImageManager.instantiate(Const.localDataPath).getBitmap(model.getAvatar(), MD5Util.md5To32(model.getAvatar()), 100.0f);
		if(bm==null)
			holder.icon.setBackgroundResource(R.drawable.default_avatar);
		else
			holder.icon.setBackgroundDrawable(new BitmapDrawable(bm));
		
		holder.name.setText(model.getUname());
		holder.address.setText(model.getSign());
		holder.juli.setText(model.getInfo());
		
		if(model.isYzFlag()){
			holder.yz.setVisibility(View.VISIBLE);
			// A fresh listener is set on each bind, so the button always acts for the user now
			// shown in this row.
			holder.yz.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// Hidden and flagged off before the request so the button can't be pressed
					// twice; the flag comes back if the request fails, and the rows are bound
					// again, so the button shows on its own user's row.
					v.setVisibility(View.GONE);
					list.get(position).setYzFlag(false);

					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						
						@Override
						public void onTaskNumChanged(int taskNum) {
							
						}
						
						@Override
						public void execute() {
							// Sends the row user's uid together with the stored session id; the
							// parsed result is checked for null below, so a reply that does not
							// parse is handled like error code 1.
							String result=NetUtil.agreefrd(mContext, model.getUid(), PreferencesUtil.getSesid(mContext));
							
							final BaseModel m=ParserJson.baseParser(result);
							
							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// A null result and error code 1 share the Error1 toast; with
									// a null result no error text is passed.
									if(m==null||"1".equals(m.getErrcode())){
										ToolsUtil.showError1Toast(mContext, m==null?null:m.getErrinfo());
										model.setYzFlag(true);
										notifyDataSetChanged();
									}
									else if("2".equals(m.getErrcode())){
										ToolsUtil.showError2Toast(mContext, m.getErrinfo());
										model.setYzFlag(true);
										notifyDataSetChanged();
									}
									else{
										ToolsUtil.showToast(mContext, "添加好友成功");
										// Every other error code counts as success; the flag stays
										// false, so later binds keep the button hidden.
										v.setVisibility(View.GONE);
									}
								}
							});

						}
					});
				}
			});
		}
		else{
			// Rows whose flag is off hide the button, which also clears it from a recycled row
			// that showed it.
			holder.yz.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		private ImageView icon,yz;
		private TextView name,address,juli;
	}
}
