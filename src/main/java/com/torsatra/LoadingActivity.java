/*
 * Runs the splash screen: it starts WeiSHService, then waits half a second on a background thread.
 * If an account and password are saved, it waits for a location fix and logs in with them;
 * otherwise it does a logon without credentials. On the UI thread it stores the session id and uid
 * from the parsed reply and calls toMain. toMain adds a shortcut and shows the guide on first
 * launch, and later opens ChooseActivity or MainActivity depending on a saved flag.
 */
package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.baidu.location.BDLocation;
import com.torsatra.app.MyApplication;
import com.torsatra.bean.LoginModel;
import com.torsatra.bean.LogonModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.map.LocationListener;
import com.torsatra.server.WeiSHService;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ShortCut;
import com.torsatra.util.ToolsUtil;

public class LoadingActivity extends BaseActivity {

	/**
	 * Holds this activity as the context used by the background thread and its callbacks.
	 */
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		
		mContext = this;
		
		// 开启服务
		Intent intent = new Intent(mContext, WeiSHService.class);
    	// The service is started unconditionally, before any login work begins.
    	mContext.startService(intent);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					// Delays the credential check by half a second; if the sleep is interrupted,
					// the trace is printed and the thread goes on.
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The login path runs only when both the saved account and the saved password are
				// non-null and non-empty; otherwise the logon path runs.
				final String account = PreferencesUtil.getLoginN(mContext);
				final String pass = PreferencesUtil.getLoginP(mContext);
				// 定位
				if(account!=null && !"".equals(account) && pass!=null && !"".equals(pass)){// 已经登录过
					((MyApplication)getApplication()).setLocationListener(new LocationListener() {

						@Override
						public void onReceivePoi(BDLocation poiLocation) {
						}

						@Override
						public void onReceiveLocation(BDLocation location) {
							// A null location is ignored, so this path moves on only after a
							// non-null fix arrives.
							if(location!=null){
								double lat = location.getLatitude(); // 获取纬度坐标
								double lon = location.getLongitude(); // 获取经度坐标
								Log.i("TAG", "=-=-=-=-=-=-=-=lat:"+lat+", lon:"+lon);
								// 开启线程
								TaskManagerFactory.createDataTaskManager().addTask(
										new ITask() {

											@Override
											public void onTaskNumChanged(int taskNum) {
											}

											@Override
											public void execute() {
												 // The login request is queued on the data task
												 // manager and passes longitude before latitude.
												 final String response = NetUtil.login(mContext, account, pass, lon, lat);
										         final LoginModel model;
										         model = ParserJson.loginParser(response);
										         runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														// Error code "1" or an unparsable reply shows error
														// toast 1, and code "2" shows error toast 2; both
														// clear the uid. Any other code stores the session
														// id and uid. toMain runs in all three cases.
														if(model==null || "1".equals(model.getErrcode()) ){
										                	ToolsUtil.showError1Toast(mContext, model==null? null : model.getErrinfo());
										                	PreferencesUtil.setUid(mContext, "");
										                }else if("2".equals(model.getErrcode())){
										                	ToolsUtil.showError2Toast(mContext, model.getErrinfo());
										                	PreferencesUtil.setUid(mContext, "");
										                }else{
										                	PreferencesUtil.setSesid(mContext, model.getSesid());
										                	PreferencesUtil.setUid(mContext, model.getUid());	
										                }
														toMain();
													}
												});
									         }
										
								});
								
							}
							
						}
					});
					((MyApplication)getApplication()).startLocation(true);
				}else{// 第一次登录
					final String response = NetUtil.logon(mContext);
			        final LogonModel model;
			        model = ParserJson.logonParser(response);
			        runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// On this path the uid is set to "" in every branch, so the uid checks
							// in KemuMainActivity treat the user as not logged in.
							if(model==null || "1".equals(model.getErrcode())){
					        	ToolsUtil.showError1Toast(mContext, model==null ? null : model.getErrinfo());
					        	PreferencesUtil.setUid(mContext, "");
					        }else if("2".equals(model.getErrcode())){
					        	ToolsUtil.showError2Toast(mContext, model.getErrinfo());
					        	PreferencesUtil.setUid(mContext, "");
					        }else{
					        	PreferencesUtil.setSesid(mContext, model.getSesid());
					        	PreferencesUtil.setUid(mContext, "");
					        }
							// 跳转
							toMain();
						}
					});

				}
			}
		}).start();
		
	}
	
	@Override
	protected void onDestroy() {
		((MyApplication)getApplication()).stopLocation();
		super.onDestroy();
	}

	private void toMain(){
		// A false install flag means first launch: add the shortcut if it is missing, then set the
		// flag so later launches take this branch. This branch picks ChooseActivity until the rank
		// flag is set, and MainActivity after that.
		if(PreferencesUtil.getInstall(mContext)){
			Intent intent = new Intent();
			if(PreferencesUtil.getRankFlag(mContext)){ // 已经选择专业
				intent.setClass(mContext, MainActivity.class);
			}else{ // 加载选择专业页
				intent.setClass(mContext, ChooseActivity.class);
			}
			
	    	startActivity(intent);
	    	// finish removes the splash screen, so going back does not return to it.
	    	finish();
	    	
		}else{// 第一次进入，增加桌面快捷启动，加载引导页
			// 增加桌面快捷启动
			if(!ShortCut.hasShortcut(mContext)){
				ShortCut.addShortcut(mContext);
			}
			PreferencesUtil.setInstall(mContext);
			
			Intent intent = new Intent();
			intent.setClass(mContext, GuideViewActivity.class );
	    	startActivity(intent);
	    	finish();
		}
	}
	
}
