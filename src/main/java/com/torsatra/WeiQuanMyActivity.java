/*
 * Shows one user's posts, taking the header from the UserModel passed in the WEI_USER_DATA extra
 * and the list from NetUtil.myshare. The flow matches the main feed screen. onCreate binds the
 * views, loadImg and initData run as queued tasks that post results back with runOnUiThread, and
 * the send button appends a comment to list.get(position). top_right2 and the bottom tab bar are
 * hidden on this screen.
 */
package com.torsatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.WeiQuanMyAdapter;
import com.torsatra.bean.BaseModel;
import com.torsatra.bean.ShareModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ChatModel;
import com.torsatra.model.UserModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class WeiQuanMyActivity extends WeiActivity{
	
	/**
	 * Intent extra key under which the caller must put a Serializable UserModel; onCreate reads it
	 * without a null check.
	 */
	public static final String WEI_USER_DATA = "wei_user_data";

	private ImageView icon;
	private TextView name;
	private TextView sign;
	
	private EditText plEdit;
	private Button plButton;
	public View plview;
	
	private ListView quanListView;
	private WeiQuanMyAdapter adapter;
	private ArrayList<ChatModel> list;
	
	private View empty;
	
	/**
	 * Owner of the shown posts; it supplies the header name, signature and avatar URL, and must be
	 * non-null when name.setText runs.
	 */
	private UserModel user;
	public int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wei_quan_layout);
		user = (UserModel) getIntent().getSerializableExtra(WEI_USER_DATA);
		
		initTop();
		
		initBottom();
		
		icon = (ImageView) findViewById(R.id.wei_quan_icon);
		name = (TextView) findViewById(R.id.wei_quan_name);
		sign = (TextView) findViewById(R.id.wei_quan_sign);
		
		plview = findViewById(R.id.wei_quan_plview);
		plEdit = (EditText) findViewById(R.id.wei_quan_plview_edit);
		plButton = (Button) findViewById(R.id.wei_quan_plview_send);
		plButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same empty check as the main feed: only the exact empty string is refused.
				final String pl = String.valueOf(plEdit.getText());
				if(pl == null || "".equals(pl)) {
					ToolsUtil.showToast(mContext, "请输入评论内容");
					return;
				}
				// Read at the tap, so the post whose box was open gets the comment.
				final ChatModel chat = list.get(position);
				showProgressDialog(true);
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
					@Override
					public void onTaskNumChanged(int taskNum) {
					}
					
					@Override
					public void execute() {
						// The comment goes to chat.getLid() with the session of the signed-in
						// user, not of user.
						String result = NetUtil.cmt(mContext, chat.getLid(), pl, PreferencesUtil.getSesid(mContext));
						final BaseModel model = ParserJson.baseParser(result);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismissProgressDialog();
								// A null model or "1" shows errinfo, "2" calls toLogin, and any
								// other code counts as success.
								if( model == null || "1".equals(model.getErrcode()) ) {
									ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
								}else if( "2".equals(model.getErrcode()) ) {
									toLogin();
									ToolsUtil.showError2Toast(mContext, model.getErrinfo());
								}else {
									plEdit.setText("");
									plview.setVisibility(View.GONE);
									// The comment is added locally with the stored user name, and
									// cmt_num is incremented (for example 0 to 1), so the list
									// redraws without a refetch.
									ChatModel c = new ChatModel();
									c.setUname(PreferencesUtil.getUname(mContext));
									c.setText(pl);
									chat.getCmt().add(c);
									chat.setCmt_num(chat.getCmt_num() + 1);
									adapter.notifyDataSetChanged();									
									ToolsUtil.showToast(mContext, "评论成功");
									
								}
							}
						});
					}
				});
			}
		});
		
		quanListView = (ListView) findViewById(R.id.wei_quan_listview);
		empty = findViewById(R.id.empty);
		ImageView imgview = (ImageView) empty.findViewById(R.id.empty_im_img);
		// Requires the empty view's image to be an AnimationDrawable, because the cast throws
		// otherwise.
		AnimationDrawable img = (AnimationDrawable) imgview.getDrawable();
		img.start();
		quanListView.setEmptyView(empty);
		// Header text comes from the passed user, not from PreferencesUtil.
		name.setText(user.getUname());
		sign.setText(user.getSign());
		loadImg();
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		// With top_right2 hidden, only top_right1 gets a handler here, and it checks the stored
		// uid, not user.
		top_right2.setVisibility(View.GONE);
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(WeiQuanMyActivity.this, RockActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	protected void initBottom() {
		super.initBottom();
		// Hides the whole bottom_view after super.initBottom has set it up, so this screen has no
		// tabs.
		findViewById(R.id.bottom_view).setVisibility(View.GONE);
	}
	
	private void initData() {
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				// The request carries only the fixed "0" and the stored session id; no field of
				// user is sent.
				String result = NetUtil.myshare(mContext, "0", PreferencesUtil.getSesid(mContext));
				final ShareModel model = ParserJson.shareParser(result);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						if( model == null || "1".equals(model.getErrcode()) ) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
						}else if( "2".equals(model.getErrcode()) ) {
							toLogin();
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
						}else {
							// list and adapter are assigned only on success, and the send handler
							// reads both.
							list = model.getData();
							adapter = new WeiQuanMyAdapter(mContext, list);
							quanListView.setAdapter(adapter);
						}
					}
				});
			}
		});
	}
	
	private void loadImg() {
		ITask task = new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				try{
					// The avatar URL and its md5To32 hash come from user; a null bitmap or any
					// exception leaves the icon blank.
					final Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).getBitmap(user.getAvatar(), MD5Util.md5To32(user.getAvatar()), 100);
					if(bitmap != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						});
					}
				}catch (Exception e) {
				}
			}
		};
		TaskManagerFactory.createImageTaskManager().addTask(task);
	}
}
