/*
 * Shows the questions fetched for the id passed in the launching intent under IB_ID_DATA, one
 * question per ViewPager page. onCreate reads that id, sets up the top and bottom bars, then calls
 * initData. initData queues a network task and shows a progress dialog. The task parses the reply
 * and switches back to the UI thread, where it either sends the user to login, shows an error
 * toast, or installs a new adapter over the returned question list. The adapter field is shared
 * with the bottom buttons, so "全部重做" and the settings dialog act on whatever adapter exists when
 * they are tapped.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.bean.ExercisesModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.TimuModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class TimuYicuoActivity extends BaseActivity {
	public static final String IB_ID_DATA = "ib_id_data";
	private ViewPager viewPager;
	private ArrayList<TimuModel> timuList;
	private TimuPageAdapter adapter;	
	/**
	 * Read from the intent in onCreate and used both as the query parameter and as an adapter
	 * argument; it is null if the extra was not supplied.
	 */
	private String ib_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timu_layout);
		Intent intent = getIntent();
		ib_id = intent.getStringExtra(IB_ID_DATA);
		
		viewPager = (ViewPager)findViewById(R.id.timu_page);				
		
		initTop();
		initBottom();
		initData();
	}
	
	/**
	 * 初始化Top
	 */
	protected void initTop(){
		super.initTop();
		top_right1.setVisibility(View.VISIBLE);
		       
        top_right1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// A null or empty stored uid counts as logged out, so a toast and the login prompt
				// are shown instead of opening the next screen.
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(TimuYicuoActivity.this, RockActivity.class);
					startActivity(intent);
				}			
			}
		});
		top_right2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(TimuYicuoActivity.this, MainShareActivity.class);
					startActivity(intent);
				}			
			}
		});		
	}
	
	/**
	 * 初始化底部工具栏
	 */
	protected void initBottom(){
		super.initBottom();
		botton1_icon.setBackgroundResource(R.drawable.ic_operatebar_allredo);
		botton1_text.setText("全部重做");
		botton2.setVisibility(View.GONE);
		botton3.setVisibility(View.GONE);
		botton4.setVisibility(View.GONE);		
		
		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");		
		
		botton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Until initData's result arrives, adapter is null, so this branch builds one
					// from the current timuList; after loading, it only asks the existing pages to
					// redraw. Any exception is printed and swallowed.
					if (adapter == null) {
						adapter = new TimuPageAdapter(mContext, timuList,
								ib_id, null, true, false, false,false);
						viewPager.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		botton5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The adapter handed to the dialog is null if settings is opened before the
				// questions load.
				showAlertSetting(adapter);	
			}
		});		
	}
		
	 /**
     * 初始化数据
     */
    private void initData(){    	
    	TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}			
			@Override
			public void execute() {
				// Network and parsing run inside execute(), and every view change is posted
				// through runOnUiThread.
				String repsonse = NetUtil.yicuo(mContext,PreferencesUtil.getSesid(mContext), ib_id);														
				final ExercisesModel model = ParserJson.exercisesParser(repsonse);								
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dismissProgressDialog();
						// A null model or errcode "1" goes to the error toast, and "2" goes to
						// login; any other errcode, including null, shows the questions.
						if(model != null && !"1".equals(model.getErrcode())){
							if ("2".equals(model.getErrcode())) {
								toLogin();
								ToolsUtil.showError2Toast(mContext,model.getErrinfo());
							}else{
								// The list is replaced rather than merged, so a new adapter is
								// built: one that already exists still holds the old list.
								timuList = model.getQuestion();
								adapter = new TimuPageAdapter(mContext, timuList,ib_id, null, true,false, false,false);
								viewPager.setAdapter(adapter);
							}										
						}else{
							ToolsUtil.showError1Toast(mContext,model != null?model.getErrinfo(): null);
						}
					}
				});
			}			
		});	    	
    	// Shown after the task is queued; each branch of the UI runnable dismisses it first.
    	showProgressDialog(true);
    }
}
