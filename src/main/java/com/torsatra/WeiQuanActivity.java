/*
 * Shows the signed-in user's post feed, with the header avatar, name and signature read from
 * PreferencesUtil and the list filled from one NetUtil.share request. onCreate binds the header,
 * the top and bottom bars, the comment box and the list, then queues loadImg and initData. Each of
 * these runs as an ITask whose execute result is handed back through runOnUiThread. The list field
 * and adapter are assigned in initData and read by the send handler, which appends a comment to
 * list.get(position) and refreshes the adapter.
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
import com.torsatra.adapter.WeiQuanAdapter;
import com.torsatra.bean.BaseModel;
import com.torsatra.bean.ShareModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ChatModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class WeiQuanActivity extends WeiActivity{

	private ImageView icon;
	private TextView name;
	private TextView sign;
	
	private EditText plEdit;
	private Button plButton;
	/**
	 * Comment box container; it is hidden again after a successful send.
	 */
	public View plview;
	
	private ListView quanListView;
	private WeiQuanAdapter adapter;
	private ArrayList<ChatModel> list;
	
	private View empty;
	
	/**
	 * Index into list of the post the comment box targets; nothing in this class assigns it, so it
	 * stays 0 unless it is set from outside.
	 */
	public int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wei_quan_layout);
		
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
				// String.valueOf turns the Editable into its text, and only the exact empty string
				// is rejected, so a comment made only of spaces is still sent.
				final String pl = String.valueOf(plEdit.getText());
				if(pl == null || "".equals(pl)) {
					ToolsUtil.showToast(mContext, "请输入评论内容");
					return;
				}
				// Read at the tap, so the post whose box was open gets the comment.
				final ChatModel chat = list.get(position);
				// The dialog opened here is dismissed in the UI-thread callback on every outcome,
				// success or error.
				showProgressDialog(true);
				TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
					
					@Override
					public void onTaskNumChanged(int taskNum) {
					}
					
					@Override
					public void execute() {
						// Sends the comment against the post's lid with the stored session id;
						// ParserJson.baseParser turns the raw response into a BaseModel, or null.
						String result = NetUtil.cmt(mContext, chat.getLid(), pl, PreferencesUtil.getSesid(mContext));
						final BaseModel model = ParserJson.baseParser(result);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismissProgressDialog();
								// Error codes are compared as strings: a null model or "1" shows
								// the server's errinfo (null when there is no model), "2" calls
								// toLogin before its toast, and any other code counts as success.
								if( model == null || "1".equals(model.getErrcode()) ) {
									ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
								}else if( "2".equals(model.getErrcode()) ) {
									toLogin();
									ToolsUtil.showError2Toast(mContext, model.getErrinfo());
								}else {
									plEdit.setText("");
									plview.setVisibility(View.GONE);
									// The new comment is built locally from the stored user name
									// and the sent text instead of being fetched back, and cmt_num
									// is bumped to match (for example 3 becomes 4), so the row
									// updates without reloading the feed.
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
		// The cast requires the empty view's image drawable to be an AnimationDrawable; any other
		// drawable throws here.
		AnimationDrawable img = (AnimationDrawable) imgview.getDrawable();
		img.start();
		// The list shows this animated view while it has no adapter or no rows, which lasts until
		// initData succeeds with data.
		quanListView.setEmptyView(empty);
		name.setText(PreferencesUtil.getUname(mContext));
		sign.setText(PreferencesUtil.getSign(mContext));
		// Both loaders are queued only after every view is found, because their callbacks write to
		// icon, the list view and the adapter.
		loadImg();
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		// The back button opens MainActivity and then calls ToolsUtil.clearActivity instead of
		// just finishing.
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeiQuanActivity.this, MainActivity.class);
				startActivity(intent);
				ToolsUtil.clearActivity();
			}
		});
		
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both right-hand buttons check the stored uid the same way: a null or empty uid
				// shows a toast and the login alert instead of opening the screen.
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(WeiQuanActivity.this, RockActivity.class);
					startActivity(intent);
				}
			}
		});
		
		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(WeiQuanActivity.this, MainShareActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	protected void initBottom() {
		super.initBottom();
		
		// Each tab, when clicked, marks itself with kaoshi_bottom_y and resets the other three to
		// operatebar_bg; tabs 1, 2 and 4 then open their screen and finish this one.
		botton1_icon.setBackgroundResource(R.drawable.ic_wei_siliao);
		botton1_text.setText("私聊");
		botton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiQuanActivity.this, WeiSiliaoActivity.class);
				startActivity(intent);
				WeiQuanActivity.this.finish();
			}
		});
		// The badge count is read from Const once, when the bar is built, so a later change does
		// not show until the activity is recreated.
		if(Const.wei_siliao_new_num > 0) {
			botton1_new.setVisibility(View.VISIBLE);
			botton1_new.setText(Const.wei_siliao_new_num + "");
		} else {
			botton1_new.setVisibility(View.GONE);
		}
		
		
		botton2_icon.setBackgroundResource(R.drawable.ic_wei_huyou);
		botton2_text.setText("护友");
		botton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiQuanActivity.this, WeiFriendActivity.class);
				startActivity(intent);
				WeiQuanActivity.this.finish();
			}
		});
		
		// Tab 3 is this screen, so it starts highlighted and its click only repaints the tabs.
		botton3.setBackgroundResource(R.drawable.kaoshi_bottom_y);
		botton3_icon.setBackgroundResource(R.drawable.ic_wei_huyouquan);
		botton3_text.setText("护友圈");
		botton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
			}
		});
		
		botton4_icon.setBackgroundResource(R.drawable.ic_wei_wo);
		botton4_text.setText("我");
		botton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				Intent intent = new Intent();
				intent.setClass(WeiQuanActivity.this, WeiMyHomeActivity.class);
				startActivity(intent);
				WeiQuanActivity.this.finish();
			}
		});
		
		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");
		botton5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the settings alert and leaves the tab highlights unchanged.
				showAlertSetting(null);
			}
		});
	}
	
	private void initData() {
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				// Requests the feed with the fixed argument "0" and the stored session id, then
				// parses the response into a ShareModel.
				String result = NetUtil.share(mContext, "0", PreferencesUtil.getSesid(mContext));
				final ShareModel model = ParserJson.shareParser(result);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						// Uses the same error branches as the comment send; only the success
						// branch assigns list and adapter, and the send handler reads both.
						if( model == null || "1".equals(model.getErrcode()) ) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
						}else if( "2".equals(model.getErrcode()) ) {
							toLogin();
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
						}else {
							// The adapter is built over the same list object the send handler
							// indexes, so a comment appended there appears after
							// notifyDataSetChanged.
							list = model.getData();
							adapter = new WeiQuanAdapter(mContext, list);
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
					// getBitmap receives the stored avatar URL and its md5To32 hash, with
					// Const.localDataPath as the ImageManager root.
					final Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).getBitmap(PreferencesUtil.getAvatar(mContext), MD5Util.md5To32(PreferencesUtil.getAvatar(mContext)), 100);
					// Only a loaded bitmap is posted to the UI thread; a null result or any
					// exception leaves the header icon unchanged.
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
		// Queued through createImageTaskManager, while the feed and comment tasks go through
		// createDataTaskManager.
		TaskManagerFactory.createImageTaskManager().addTask(task);
	}
}
