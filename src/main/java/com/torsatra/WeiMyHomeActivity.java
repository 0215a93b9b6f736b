/*
 * Shows and edits the signed-in user's profile: nickname, sex, hospital, signature and avatar.
 * onCreate fills the fields from stored preferences, loads the stored avatar on the image task
 * manager, and wires three actions: pick a new avatar in a child activity, open the user's own
 * shares, and submit. A picked avatar is held in userBitmap from onActivityResult until the submit
 * task compresses it and uploads it with the text fields. On success the preferences are
 * rewritten, so other screens read the new values. initTop and initBottom extend the base class's
 * top bar and five-button bottom bar, and onDestroy recycles the held bitmap.
 */
package com.torsatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.UpdateModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.UserModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

public class WeiMyHomeActivity extends WeiActivity {

	private ImageView icon;
	private EditText name,sex,hosp,sign;
	private View myShare,submit;
	/**
	 * Set only by onActivityResult from the photo picker. While it is null, submit sends no image
	 * bytes and the server keeps the current avatar.
	 */
	private Bitmap userBitmap;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wei_myhome_layout);
		initTop();
		initBottom();
		icon = (ImageView)this.findViewById(R.id.wei_myhome_icon);
		name = (EditText)this.findViewById(R.id.wei_myhome_name);
		sex = (EditText)this.findViewById(R.id.wei_myhome_sex);
		hosp = (EditText)this.findViewById(R.id.wei_myhome_hosp);
		sign = (EditText)this.findViewById(R.id.wei_myhome_sign);
		myShare = this.findViewById(R.id.wei_myhome_myshare);
		submit = this.findViewById(R.id.wei_myhome_submit);
		
		name.setText(PreferencesUtil.getUname(mContext));
		// Stored sex code "1" maps to the first label, and every other code, including null, maps
		// to the second. Submit reverses this by saving "1" for the first label and "0" for any
		// other text.
		if("1".equals(PreferencesUtil.getSex(mContext))){
			sex.setText("男");
		}else{
			sex.setText("女");
		}
		hosp.setText(PreferencesUtil.getHosp(mContext));
		sign.setText(PreferencesUtil.getSign(mContext));
		
		// Starts a background load, so the icon keeps its layout background until the stored
		// avatar arrives.
		loadImg();
		
		//更换头像
		icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, ChoicePhotoActivity.class);
				// Request code 111 must match the case in onActivityResult, which reads the picked
				// bitmap from the result.
				startActivityForResult(intent, 111);
			}
		});
		//我的分享
		myShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, WeiQuanMyActivity.class);
				// Builds the same UserModel shape used for other users, filled from preferences,
				// so the share screen can read it under "wei_user_data".
				UserModel user = new UserModel();
				user.setUid(PreferencesUtil.getUid(mContext));
				user.setAvatar(PreferencesUtil.getAvatar(mContext));
				user.setUname(PreferencesUtil.getUname(mContext));
				user.setSex(PreferencesUtil.getSex(mContext));
				user.setHosp(PreferencesUtil.getHosp(mContext));
				user.setSign(PreferencesUtil.getSign(mContext));
				intent.putExtra("wei_user_data", user);
				startActivity(intent);
			}
		});
		//提交资料
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String n = String.valueOf(name.getText());
				final String s = String.valueOf(sex.getText());
				final String h = String.valueOf(hosp.getText());
				final String si = String.valueOf(sign.getText());
				
				// Fields are checked in screen order, and only the first empty one gets a toast;
				// nothing is sent until all four have text.
				if(n==null || "".equals(n)){
					ToolsUtil.showToast(mContext, "请填写昵称");
				}else if(s==null || "".equals(s)){
					ToolsUtil.showToast(mContext, "请填写性别");
				}else if(h==null || "".equals(h)){
					ToolsUtil.showToast(mContext, "请填写医院");
				}else if(si==null || "".equals(si)){
					ToolsUtil.showToast(mContext, "请填写签名");
				}else{
					// The upload runs on the data task manager, off the UI thread; the final
					// copies n, s, h and si are the values captured at the moment of the click.
					TaskManagerFactory.createDataTaskManager().addTask(new ITask(){
						public void execute() {
							byte bs[] = null;
							// Compression only happens when a new avatar was picked, so a
							// text-only update passes bs as null.
							if(userBitmap!=null){
								ImageManager imgManager = ImageManager.instantiate(Const.localDataPath);
							    bs = imgManager.compressBitmapToBelow100b(userBitmap);
							}
							String json = NetUtil.upmyinfo(mContext, n, h, s, si, PreferencesUtil.getSesid(mContext), bs);
							// A parse that yields null is handled as a failure below, the same as
							// errcode "1".
							final UpdateModel model = ParserJson.upmyinfoParser(json);
							runOnUiThread(new Runnable(){
								public void run() {
									dismissProgressDialog();
									// Errcode "1" or no model shows a generic error, with the
									// server's text when present. Errcode "2" sends the user to
									// login first. Any other code counts as success.
									if(model==null || "1".equals(model.getErrcode())){
										ToolsUtil.showError1Toast(mContext, model==null?null:model.getErrinfo());
									}else if("2".equals(model.getErrcode())){
										toLogin();
										ToolsUtil.showError2Toast(mContext, model.getErrinfo());
									}else{
										// The avatar path is replaced only when the server returns
										// a non-empty one, so an update without an image keeps the
										// old path.
										if(model.getAvatar()!=null && !"".equals(model.getAvatar())){
											PreferencesUtil.setAvatar(mContext, model.getAvatar());
										}
										PreferencesUtil.setUname(mContext, n);
										// Sex is stored from the label the user typed; any text
										// other than the first label is saved as "0".
										if("男".equals(s)){
											PreferencesUtil.setSex(mContext, "1");
										}else{
											PreferencesUtil.setSex(mContext, "0");
										}
										PreferencesUtil.setHosp(mContext, h);
										PreferencesUtil.setSign(mContext, si);
										ToolsUtil.showToast(mContext, "同步成功");
									}					
								}});
						}
						public void onTaskNumChanged(int num) {}
					});
				}
			}
		});
		
		// Unless the stored state is "1", shows a notice with a single button; the second button
		// and its divider line are hidden.
		if(!"1".equals(PreferencesUtil.getState(mContext))){
			final View view = getLayoutInflater().inflate(R.layout.alert_view, null);
			showAlert(view);
			TextView msg = (TextView)view.findViewById(R.id.alert_msg);
			msg.setText("您好!请您登录杏林网站完善您的会员信息,详情请登录http://www.xinglin.example");
			TextView btn1 = (TextView)view.findViewById(R.id.alert_btn1);
			ImageView img2 = (ImageView)view.findViewById(R.id.alert_line2);
			TextView btn2 = (TextView)view.findViewById(R.id.alert_btn2);
			img2.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}});
		}
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Goes back to MainActivity, then calls ToolsUtil.clearActivity.
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, MainActivity.class);
				startActivity(intent);
				ToolsUtil.clearActivity();
			}});
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Both right-hand top buttons need a non-empty stored uid. Without one they show a
				// toast and the login prompt instead of opening their screen.
				if(PreferencesUtil.getUid(mContext)==null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(WeiMyHomeActivity.this, RockActivity.class);
					startActivity(intent);
				}
			}
		});
		top_right2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext)==null || "".equals(PreferencesUtil.getUid(mContext))){
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}else{
					Intent intent = new Intent();
					intent.setClass(WeiMyHomeActivity.this, MainShareActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void initBottom() {
		super.initBottom();
		
		botton1_icon.setBackgroundResource(R.drawable.ic_wei_siliao);
		botton1_text.setText("私聊");
		botton1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tab highlights itself, starts its screen and finishes this one, so
				// switching tabs does not stack activities.
				botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, WeiSiliaoActivity.class);
				startActivity(intent);
				finish();
			}});
		// The badge uses the unread count as it is when the bar is set up. A count of zero or less
		// hides it; for example, 3 shows "3".
		if(Const.wei_siliao_new_num>0){
			botton1_new.setVisibility(View.VISIBLE);
			botton1_new.setText(""+Const.wei_siliao_new_num);
		}else{
			botton1_new.setVisibility(View.GONE);
		}
		
		botton2_icon.setBackgroundResource(R.drawable.ic_wei_huyou);
		botton2_text.setText("护友");
		botton2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, WeiFriendActivity.class);
				startActivity(intent);
				finish();
			}});
		
		botton3_icon.setBackgroundResource(R.drawable.ic_wei_huyouquan);
		botton3_text.setText("护友圈");
		botton3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);	
				Intent intent = new Intent();
				intent.setClass(WeiMyHomeActivity.this, WeiQuanActivity.class);
				startActivity(intent);
				finish();
			}});
		
		// The fourth tab is this screen, so it starts highlighted, and clicking it only resets the
		// highlights without navigating.
		botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
		botton4_icon.setBackgroundResource(R.drawable.ic_wei_wo);
		botton4_text.setText("我");
		botton4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
								botton1.setBackgroundResource(R.drawable.operatebar_bg);
								botton2.setBackgroundResource(R.drawable.operatebar_bg);
								botton3.setBackgroundResource(R.drawable.operatebar_bg);
								botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);										
			}});
		
		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");
		botton5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showAlertSetting(null);
			}});
	}
	
	private void loadImg(){
		ITask task = new ITask() {
			public void execute() {
				try {
					ImageManager imgManager = ImageManager
							.instantiate(Const.localDataPath);
					// The avatar path is the image source, and its 32-character MD5 is the cache
					// key. Any exception is swallowed, so a failed load leaves the icon unchanged.
					final Bitmap bitmap = imgManager.getBitmap(PreferencesUtil
							.getAvatar(mContext), MD5Util
							.md5To32(PreferencesUtil.getAvatar(mContext)), 100.0F);
					if (bitmap != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								icon.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}
						});
					}
				} catch (Exception e) {
				}
			}
			public void onTaskNumChanged(int num) {
			}
		};
		TaskManagerFactory.createImageTaskManager().addTask(task);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			// A cancelled picker can return no data or no extras; then userBitmap keeps its
			// earlier value and the icon is not changed.
			if(data!=null){
				Bundle extras = data.getExtras();   
				if (extras != null) {
					userBitmap = extras.getParcelable("data");
					icon.setBackgroundDrawable(new BitmapDrawable(userBitmap));
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			// Recycling frees the bitmap's pixel memory once the screen is gone. Errors are only
			// printed, so super.onDestroy still runs.
			if(userBitmap!=null){
				userBitmap.recycle();
				userBitmap = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
}
