/*
 * Base Activity that the app's screens build on. On creation it hides the title bar, applies the
 * stored brightness level and adds itself to ToolsUtil.activityList, and onDestroy removes it
 * again. Subclasses call initTop and initBottom after setting their own layout, which binds the
 * header and the five-slot bottom bar. Every dialog here goes through
 * showAlertCanceledOnTouchOutside and is held in the single alert field, and network work runs on
 * TaskManagerFactory's data task manager, with results posted back through runOnUiThread to
 * dismiss pd and show toasts. Login and registration wait for a location fix from MyApplication,
 * log in with those coordinates, store the returned profile in PreferencesUtil and then call the
 * referenceLoginUI hook.
 */
package com.torsatra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.baidu.location.BDLocation;
import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.app.MyApplication;
import com.torsatra.bean.BaseModel;
import com.torsatra.bean.LoginModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.map.LocationListener;
import com.torsatra.ui.CustomProgressDialog;
import com.torsatra.ui.TimuUI;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ScreeUtil;
import com.torsatra.util.ToolsUtil;

import java.io.InputStream;
import java.util.Map;

public class BaseActivity extends Activity {

	/**
	 * Holds the most recently shown dialog. Each showAlert call overwrites it, and every button
	 * handler dismisses through this field, so a handler always acts on whichever dialog was shown
	 * last.
	 */
	protected Dialog alert;
	/**
	 * Set to this in onCreate. Later calls cast it back to Activity for the brightness calls, so
	 * it must never hold a non-Activity context.
	 */
	protected Context mContext;
	/**
	 * Header widgets, filled only by initTop. They stay null in subclasses that never call it.
	 */
	protected ImageView top_left;
	protected ImageView top_right1;
	protected ImageView top_right2;
	protected TextView top2_text;
	protected View top2_view;
	/**
	 * Bottom bar slots, filled only by initBottom. Only the first slot has the extra botton1_new
	 * text view.
	 */
	protected View botton1;
	protected ImageView botton1_icon;
	protected TextView botton1_new;
	protected TextView botton1_text;
	protected View botton2;
	protected ImageView botton2_icon;
	protected TextView botton2_text;
	protected View botton3;
	protected ImageView botton3_icon;
	protected TextView botton3_text;
	protected View botton4;
	protected ImageView botton4_icon;
	protected TextView botton4_text;
	protected View botton5;
	protected ImageView botton5_icon;
	protected TextView botton5_text;
	
	/**
	 * At most one progress dialog is kept here. showProgressDialog dismisses the previous one
	 * before creating the next, and dismissProgressDialog sets this back to null.
	 */
	protected CustomProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before setContentView, so subclasses must set their
		// layout after calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// initLiangdu reads preferences through mContext, so it has to run after mContext is
		// assigned on the line above.
		initLiangdu();
		// Pairs with the removal in onDestroy, so the list only holds activities that have not
		// been destroyed.
		ToolsUtil.activityList.add(this);
	}
	
	/**
	 * The current layout must contain a view with id top_view, or findViewById returns null and
	 * the next line throws. The left header icon simply finishes this activity.
	 */
	protected void initTop(){
		View topView = findViewById(R.id.top_view);
		top_left = (ImageView)topView.findViewById(R.id.top_left);
		top_right1 = (ImageView)topView.findViewById(R.id.top_right1);
		top_right2 = (ImageView)topView.findViewById(R.id.top_right2);
		
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
			}
		});
		
		top2_view = topView.findViewById(R.id.top2_view);
		top2_text = (TextView) topView.findViewById(R.id.top2_text);
	}
	
	/**
	 * The current layout must contain bottom_view. This method only binds the views; click
	 * handling and icons are left to subclasses.
	 */
	protected void initBottom(){
		View bottomView = findViewById(R.id.bottom_view);
		
		botton1 = bottomView.findViewById(R.id.botton1);
		botton1_icon = (ImageView) bottomView.findViewById(R.id.botton1_icon);
		botton1_new = (TextView) bottomView.findViewById(R.id.botton1_new);
		botton1_text = (TextView) bottomView.findViewById(R.id.botton1_text);
		botton2 = bottomView.findViewById(R.id.botton2);
		botton2_icon = (ImageView) bottomView.findViewById(R.id.botton2_icon);
		botton2_text = (TextView) bottomView.findViewById(R.id.botton2_text);
		botton3 = bottomView.findViewById(R.id.botton3);
		botton3_icon = (ImageView) bottomView.findViewById(R.id.botton3_icon);
		botton3_text = (TextView) bottomView.findViewById(R.id.botton3_text);
		botton4 = bottomView.findViewById(R.id.botton4);
		botton4_icon = (ImageView) bottomView.findViewById(R.id.botton4_icon);
		botton4_text = (TextView) bottomView.findViewById(R.id.botton4_text);
		botton5 = bottomView.findViewById(R.id.botton5);
		botton5_icon = (ImageView) bottomView.findViewById(R.id.botton5_icon);
		botton5_text = (TextView) bottomView.findViewById(R.id.botton5_text);
	}
	
	/**
	 * Maps the stored level 0–4 to brightness 50, 100, 150, 200 and 255; for example, stored level
	 * 2 gives 150. Any other stored value matches no case and leaves brightness unchanged.
	 * showAlertSetting repeats the same table when the user confirms a change.
	 */
	private void initLiangdu(){
		int ld_now = PreferencesUtil.getLiangduData(mContext);
		
		// Screen mode is set to 0 before any brightness is applied, both here and in
		// showAlertSetting, even when the level matches no case.
		ScreeUtil.setScreenMode(mContext, 0);
		switch (ld_now) {
		case 0:
			ScreeUtil.setScreenBrightness((Activity)mContext, 50);
			break;
		case 1:
			ScreeUtil.setScreenBrightness((Activity)mContext, 100);
			break;
		case 2:
			ScreeUtil.setScreenBrightness((Activity)mContext, 150);
			break;
		case 3:
			ScreeUtil.setScreenBrightness((Activity)mContext, 200);
			break;
		case 4:
			ScreeUtil.setScreenBrightness((Activity)mContext, 255);
			break;
		}
	}
	
	/**
	 * Shorthand for a dialog that can be cancelled with back and by touching outside it.
	 */
	public void showAlert(View view) {
		showAlertCanceledOnTouchOutside(view, true, true);
	}
	
	/**
	 * The dialog is shown first, then its window width is set to the default display's width so it
	 * spans the screen. The height is left to the style and the content view.
	 */
	public void showAlertCanceledOnTouchOutside(View view, boolean cancelable , boolean canceledOnTouchOutside) {
		alert = new Dialog(mContext, R.style.alertdialog);
		alert.setContentView(view);
		alert.setCancelable(cancelable);
		alert.setCanceledOnTouchOutside(canceledOnTouchOutside);
		alert.show();
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
		lp.width = display.getWidth();
		alert.getWindow().setAttributes(lp);
	}
	
	/**
	 * Uses the pd_loading string as the message.
	 */
	protected void showProgressDialog(boolean isFinish) {
		showProgressDialog(isFinish, getString(R.string.pd_loading));
	}
	
	/**
	 * Any earlier dialog is dismissed first, so pd never leaks an older instance. The dialog can
	 * always be cancelled with back, and when isFinish is true that cancel also finishes the
	 * activity. Exceptions are printed and swallowed, so a failure to show never reaches the
	 * caller.
	 */
	protected void showProgressDialog(boolean isFinish, String msg) {
		try {
			dismissProgressDialog();
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage(msg);
			pd.setCancelable(true);
			if (isFinish) {
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							finish();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
			pd.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Calling this twice is harmless: after the first call pd is null and nothing happens.
	 */
	protected void dismissProgressDialog() {
		try {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void toLogin(){
		showAlertLogin();
	}
	
	/**
	 * Confirm (btn1) closes the dialog, clears the ImageManager memory cache for
	 * Const.localDataPath, finishes this activity and calls ToolsUtil.clearActivity. A failure
	 * while clearing the cache is only printed and does not stop the exit.
	 */
	protected void showExitDialog(){
		View view = getLayoutInflater().inflate(R.layout.alert_view, null);
		showAlert(view);
		((TextView)view.findViewById(R.id.alert_msg)).setText("是否退出程序?");
		TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
		TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				try{
					ImageManager.instantiate(Const.localDataPath).clearMemory();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				finish();
				ToolsUtil.clearActivity();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	/**
	 * Opens a settings dialog whose two SeekBars start at the stored text size and brightness
	 * levels. Cancel (btn2) only closes it. Confirm resizes the open question pages and then
	 * stores and applies both values.
	 */
	protected void showAlertSetting(final TimuPageAdapter adapter){
		View view = getLayoutInflater().inflate(R.layout.alert_setting, null);
		showAlert(view);
		final SeekBar zt = (SeekBar)view.findViewById(R.id.seekbar_zt);
		final SeekBar ld = (SeekBar)view.findViewById(R.id.seekbar_ld);
		zt.setProgress(PreferencesUtil.getZitiData(mContext));
		ld.setProgress(PreferencesUtil.getLiangduData(mContext));
		TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
		TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Only pages currently held in adapter.views and of type TimuUI are resized; other
				// entries are skipped. With a null adapter, only the stored values and the
				// brightness change.
				if(adapter != null){
					int ziti_now = zt.getProgress();
					int ziti = PreferencesUtil.getZitiData(mContext);
					// Steps the text size once per level of difference. For example, stored 1 and
					// slider 3 give index 2, so sizeToMax runs twice on each page. Stored 2 and
					// slider 0 run sizeToMin twice. Equal values run no steps.
					if(ziti_now >= ziti){
						int index = ziti_now - ziti;
						for(int i = 0 ; i < index ; i++){
							for (Map.Entry<Integer, View> entry : adapter.views.entrySet()) {
								if(entry.getValue() instanceof TimuUI){
									((TimuUI)entry.getValue()).sizeToMax();
								}
							}
						}
					}else{
						int index = ziti - ziti_now;
						for(int i = 0 ; i < index ; i++){
							for (Map.Entry<Integer, View> entry : adapter.views.entrySet()) {
								if(entry.getValue() instanceof TimuUI){
									((TimuUI)entry.getValue()).sizeToMin();
								}
							}
						}
					}
				}
				// The new size is saved only after the loops, because the loops compare the slider
				// against the old stored value.
				PreferencesUtil.setZitiData(mContext, zt.getProgress());
				PreferencesUtil.setLiangduData(mContext, ld.getProgress());
				// Applies the same 0–4 to 50–255 brightness table as initLiangdu right away, so
				// the change takes effect without reopening the screen.
				int ld_now = ld.getProgress();
				
				ScreeUtil.setScreenMode(mContext, 0);
				switch (ld_now) {
				case 0:
					ScreeUtil.setScreenBrightness((Activity)mContext, 50);
					break;
				case 1:
					ScreeUtil.setScreenBrightness((Activity)mContext, 100);
					break;
				case 2:
					ScreeUtil.setScreenBrightness((Activity)mContext, 150);
					break;
				case 3:
					ScreeUtil.setScreenBrightness((Activity)mContext, 200);
					break;
				case 4:
					ScreeUtil.setScreenBrightness((Activity)mContext, 255);
					break;
				}
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	/**
	 * Runs on the UI thread after a login or registration succeeds and the profile is stored.
	 * Subclasses override it to refresh their views.
	 */
	protected void referenceLoginUI(){
		//空实现，不用每个activity都实现
	}
	
	/**
	 * Login dialog. The fields are pre-filled only when both the stored name and the stored
	 * password are non-empty.
	 */
	protected void showAlertLogin(){
		View view = getLayoutInflater().inflate(R.layout.alert_login, null);
		showAlert(view);
		final EditText name = (EditText) view.findViewById(R.id.login_name);
		final EditText passwd = (EditText) view.findViewById(R.id.login_password);
		String localn = PreferencesUtil.getLoginN(mContext);
		String localp = PreferencesUtil.getLoginP(mContext);
		if(localn != null && !"".equals(localn) && localp != null && !"".equals(localp)){
			name.setText(localn);
			passwd.setText(localp);
		}
		// The forgot-password link needs a user name typed in. It closes this dialog and opens
		// showAlertForget with that name.
		TextView forget = (TextView) view.findViewById(R.id.login_forget);
		forget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String n = String.valueOf(name.getText());
				if(n == null || "".equals(n)){
					ToolsUtil.showToast(mContext, "请输入用户名");
					return;
				}
				alert.dismiss();
				showAlertForget(n);
			}
		});
		TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
		TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);
		// Checks the name before the password and shows a toast for the first empty one. Only when
		// both are filled does it close the dialog and start the login chain.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String n = String.valueOf(name.getText());
				final String p = String.valueOf(passwd.getText());
				if(n == null || "".equals(n)){
					ToolsUtil.showToast(mContext, "请输入用户名");
				}else if(p == null || "".equals(p)){
					ToolsUtil.showToast(mContext, "请输入密码");
				}else{
					alert.dismiss();
					// Passing false means cancelling the progress dialog does not finish the
					// activity. The dialog stays up until a login result arrives on the UI thread.
					showProgressDialog(false);
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int taskNum) {}
						@Override
						public void execute() {
							((MyApplication) getApplication()).setLocationListener(new LocationListener() {
								@Override
								public void onReceivePoi(BDLocation poiLocation) {
								}
								@Override
								public void onReceiveLocation(BDLocation location) {
									// A null fix is ignored, so no login is sent until a real
									// location arrives.
									if(location == null){
										return;
									}
									final double lat = location.getLatitude();
									final double lon = location.getLongitude();
									Log.i("TAG", "=-=-=-=-=-=-=-=lat:"+lat+", lon:"+lon);
									TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
										@Override
										public void onTaskNumChanged(int taskNum) {}
										@Override
										public void execute() {
											// Runs on the data task manager's thread. Parsing
											// happens there too, and only the UI work is posted
											// back with runOnUiThread.
											final String json = NetUtil.login(mContext, n, p, lon, lat);
											final LoginModel model = ParserJson.loginParser(json);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													dismissProgressDialog();
													// A null model or errcode "1" goes to
													// showError1Toast, passing null errinfo when there
													// is no model. Errcode "2" goes to showError2Toast.
													// Any other errcode counts as success.
													if(model == null || "1".equals(model.getErrcode())){
														ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
														return;
													}
													if("2".equals(model.getErrcode())){
														ToolsUtil.showError2Toast(mContext, model.getErrinfo());
														return;
													}
													
													// On success the session id, uid, the typed name and
													// password and the profile fields are all stored
													// before the toast and the referenceLoginUI hook.
													PreferencesUtil.setUid(mContext, model.getUid());
													PreferencesUtil.setSesid(mContext, model.getSesid());
													PreferencesUtil.setLoginN(mContext, n);
													PreferencesUtil.setLoginP(mContext, p);
													PreferencesUtil.setAvatar(mContext, model.getAvatar());
													PreferencesUtil.setUname(mContext, model.getUname());
													PreferencesUtil.setSex(mContext, model.getSex());
													PreferencesUtil.setHosp(mContext, model.getHosp());
													PreferencesUtil.setSign(mContext, model.getSign());
													PreferencesUtil.setState(mContext, model.getState());
													ToolsUtil.showToast(mContext, "登录成功");
													referenceLoginUI();
												}
											});
										}
									});
								}
							});
							((MyApplication) getApplication()).startLocation(true);
						}
					});
				}
			}
		});
		// The second button swaps this dialog for the registration dialog.
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				showAlertRegister();
			}
		});
	}
	
	/**
	 * Stops location through the application before leaving activityList, so a pending login
	 * listener gets no further fixes from here.
	 */
	@Override
	protected void onDestroy() {
		((MyApplication) getApplication()).stopLocation();
		ToolsUtil.activityList.remove(this);
		super.onDestroy();
	}
	
	/**
	 * Registration dialog. The captcha image is requested as soon as it opens, on a background
	 * task, using the stored session id. If the stream cannot be decoded to a bitmap, a toast is
	 * shown instead of the image.
	 */
	protected void showAlertRegister(){
		View view = getLayoutInflater().inflate(R.layout.alert_register, null);
		showAlert(view);
		final EditText name = (EditText) view.findViewById(R.id.register_name);
		final EditText nick = (EditText) view.findViewById(R.id.register_nick);
		final EditText passwd = (EditText) view.findViewById(R.id.register_password);
		final EditText passwd_two = (EditText) view.findViewById(R.id.register_passwd_two);
		final EditText code = (EditText) view.findViewById(R.id.register_code);
		final ImageView code_img = (ImageView) view.findViewById(R.id.register_code_image);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {}
			@Override
			public void execute() {
				InputStream is = NetUtil.captcha(mContext, PreferencesUtil.getSesid(mContext));
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bitmap == null){
							ToolsUtil.showToast(mContext, "获取验证码失败");
						}else{
							code_img.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
		TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);
		// The first button goes back to the login dialog without sending anything.
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				showAlertLogin();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order: name, nickname, password, confirm password,
				// captcha. Then the two passwords must match. Only the first problem found is
				// reported.
				final String n = String.valueOf(name.getText());
				final String ni = String.valueOf(nick.getText());
				final String p = String.valueOf(passwd.getText());
				final String pt = String.valueOf(passwd_two.getText());
				final String c = String.valueOf(code.getText());
				if(n == null || "".equals(n)){
					ToolsUtil.showToast(mContext, "请输入用户名");
				}else if(ni == null || "".equals(ni)){
					ToolsUtil.showToast(mContext, "请输入昵称");
				}else if(p == null || "".equals(p)){
					ToolsUtil.showToast(mContext, "请输入密码");
				}else if(pt == null || "".equals(pt)){
					ToolsUtil.showToast(mContext, "请输入确认密码");
				}else if(c == null || "".equals(c)){
					ToolsUtil.showToast(mContext, "请输入验证码");
				}else if(!p.equals(pt)){
					ToolsUtil.showToast(mContext, "密码和确认密码不一致");
				}else{
					alert.dismiss();
					showProgressDialog(false);
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int taskNum) {}
						@Override
						public void execute() {
							// Registration uses the same errcode rules as login. Each failure
							// branch dismisses pd on the UI thread before its toast. Nothing is
							// stored at this stage.
							final String json = NetUtil.reg(mContext, n, ni, p, c);
							final LoginModel model = ParserJson.loginParser(json);
							if(model == null || "1".equals(model.getErrcode())){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
									}
								});
								return;
							}
							if("2".equals(model.getErrcode())){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										ToolsUtil.showError2Toast(mContext, model.getErrinfo());
									}
								});
								return;
							}
							
							((MyApplication) getApplication()).setLocationListener(new LocationListener() {
								@Override
								public void onReceivePoi(BDLocation poiLocation) {
								}
								@Override
								public void onReceiveLocation(BDLocation location) {
									if(location == null){
										return;
									}
									final double lat = location.getLatitude();
									final double lon = location.getLongitude();
									Log.i("TAG", "=-=-=-=-=-=-=-=lat:"+lat+", lon:"+lon);
									TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
										@Override
										public void onTaskNumChanged(int taskNum) {}
										@Override
										public void execute() {
											final String json = NetUtil.login(mContext, n, p, lon, lat);
											final LoginModel model = ParserJson.loginParser(json);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													dismissProgressDialog();
													if(model == null || "1".equals(model.getErrcode())){
														ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
														return;
													}
													if("2".equals(model.getErrcode())){
														ToolsUtil.showError2Toast(mContext, model.getErrinfo());
														return;
													}
													
													PreferencesUtil.setUid(mContext, model.getUid());
													PreferencesUtil.setSesid(mContext, model.getSesid());
													PreferencesUtil.setLoginN(mContext, n);
													PreferencesUtil.setLoginP(mContext, p);
													PreferencesUtil.setAvatar(mContext, model.getAvatar());
													PreferencesUtil.setUname(mContext, model.getUname());
													PreferencesUtil.setSex(mContext, model.getSex());
													PreferencesUtil.setHosp(mContext, model.getHosp());
													PreferencesUtil.setSign(mContext, model.getSign());
													PreferencesUtil.setState(mContext, model.getState());
													ToolsUtil.showToast(mContext, "注册成功");
													referenceLoginUI();
												}
											});
										}
									});
								}
							});
							((MyApplication) getApplication()).startLocation(true);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Password recovery for the given user name. The two images act as a radio pair: tapping one
	 * swaps both backgrounds and sets forget_flag to 1 or 2.
	 */
	protected void showAlertForget(final String name){
		View view = getLayoutInflater().inflate(R.layout.alert_forget, null);
		showAlert(view);
		final ImageView email = (ImageView) view.findViewById(R.id.radio_email);
		final ImageView phone = (ImageView) view.findViewById(R.id.radio_phone);
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				email.setBackgroundResource(R.drawable.uikit_radio_right);
				phone.setBackgroundResource(R.drawable.uikit_radio_default);
				forget_flag = 1;
			}
		});
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				email.setBackgroundResource(R.drawable.uikit_radio_default);
				phone.setBackgroundResource(R.drawable.uikit_radio_right);
				forget_flag = 2;
			}
		});
		TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
		TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending is refused until one of the two options has been tapped.
				if(forget_flag != 1 && forget_flag != 2){
					ToolsUtil.showToast(mContext, "请选择要发送的位置");
				}else{
					alert.dismiss();
					TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
						@Override
						public void onTaskNumChanged(int taskNum) {}
						@Override
						public void execute() {
							// The stored session id and the name from the login dialog are sent.
							// The flag becomes a string by concatenation, for example 2 becomes
							// "2".
							final String json = NetUtil.forget(mContext, PreferencesUtil.getSesid(mContext), name, forget_flag+"");
							final BaseModel model = ParserJson.baseParser(json);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
									// The same errcode rules as login apply. On success only a
									// toast confirms that the new password was sent.
									if(model == null || "1".equals(model.getErrcode())){
										ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
										return;
									}
									if("2".equals(model.getErrcode())){
										ToolsUtil.showError2Toast(mContext, model.getErrinfo());
										return;
									}
									
									ToolsUtil.showToast(mContext, "新密码已发出");
								}
							});
						}
					});
				}
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}
	
	/**
	 * Can be called from any thread. The network-error toast and the progress dismissal are posted
	 * to the UI thread, and any exception there is printed and swallowed.
	 */
	public void onException(Exception e){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					ToolsUtil.showToast(mContext, getText(R.string.net_error).toString());
					dismissProgressDialog();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Written by the radio taps in showAlertForget and read by its confirm button, which sends it
	 * as the request's delivery choice.
	 */
	private int forget_flag = 0;//0没，1邮箱，2短信
}
