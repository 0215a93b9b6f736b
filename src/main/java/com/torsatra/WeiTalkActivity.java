/*
 * Shows a one-to-one chat with the user passed in the starting Intent, lets the signed-in user
 * send messages, and in shake mode lets them send or accept a friend request. onCreate reads the
 * mode flags and the user, then sets up the views and loads the avatar. initData reads stored
 * messages from the local database on a queued ITask and then chains into initNet, which fetches
 * newer messages from the server, stores each one, and refreshes the list on the UI thread. A
 * TalkThread repeats initNet on a fixed interval; onStart and onStop pause and resume it through
 * its stop flag, and onDestroy ends its loop.
 */
package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcore.cache.ImageManager;
import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.WeiTalkAdapter;
import com.torsatra.app.MyApplication;
import com.torsatra.bean.BaseModel;
import com.torsatra.bean.ChatlogModel;
import com.torsatra.bean.SayModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.ChatModel;
import com.torsatra.model.UserModel;
import com.torsatra.util.MD5Util;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

/**
 * 聊天界面：头像、姓名、签名、添加好友；聊天内容列表、输入框、发送按钮。
 */
public class WeiTalkActivity extends WeiActivity {
	
	/**
	 * Intent extra keys read in onCreate: the three boolean flags pick the screen mode, and
	 * WEI_USER_DATA carries the serializable UserModel of the chat partner.
	 */
	public static final String WEI_YAOYAO_DATA = "wei_yaoyao_data";
	public static final String WEI_MOMO_DATA = "wei_momo_data";
	
	public static final String WEI_SILIAO_DATA = "wei_siliao_data";
	
	public static final String WEI_USER_DATA = "wei_user_data";
	
	
	/**
	 * isYaoYao drives the top bar, bottom bar and add button, and it chooses sendchat or say when
	 * sending. isMoMo only matters when isYaoYao is set. isSiliao makes leaving the screen open
	 * WeiSiliaoActivity.
	 */
	private boolean isYaoYao;
	private boolean isMoMo;
	private boolean isSiliao;
	/**
	 * The chat partner. Its uid selects which stored and fetched messages belong to this screen.
	 */
	private UserModel user;
	/**
	 * Messages shown in the list and shared with the adapter. It is null until initData assigns
	 * the database result, and an empty result is replaced by a new list.
	 */
	private ArrayList<ChatModel> talkList;
	
	private ImageView icon;
	private TextView name;
	private TextView sign;
	private Button add;
	
	private ListView talkListView;
	private EditText content;
	private Button send;
	
	/**
	 * Created lazily the first time there is a message to show; after that, updates call
	 * notifyDataSetChanged because it holds the same talkList instance.
	 */
	private WeiTalkAdapter adapter;
	
	/**
	 * Background poller; its flags are flipped by onStart, onStop and onDestroy.
	 */
	private TalkThread thread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wei_talk_layout);
		
		isYaoYao = getIntent().getBooleanExtra(WEI_YAOYAO_DATA, false);
		isMoMo = getIntent().getBooleanExtra(WEI_MOMO_DATA, false);
		isSiliao = getIntent().getBooleanExtra(WEI_SILIAO_DATA, false);
		// onCreate dereferences user without a null check, so the launching Intent must supply
		// this extra.
		user = (UserModel) getIntent().getSerializableExtra(WEI_USER_DATA);
		
		// Both init methods read isYaoYao, so the flags must be read before these calls.
		initTop();
		
		initBottom();
		
		icon = (ImageView) findViewById(R.id.wei_talk_icon);
		name = (TextView) findViewById(R.id.wei_talk_name);
		sign = (TextView) findViewById(R.id.wei_talk_sign);
		add = (Button) findViewById(R.id.wei_talk_add);
		
		// Three cases: shake plus isMoMo accepts a pending request, shake alone sends a request,
		// and any other mode hides the button.
		if (isYaoYao) {
			if (isMoMo) {
				add.setText("同意加好友");
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agreeFriend(user.getUid());
					}
				});
			} else {
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addFriend();
					}
				});
			}
		} else {
			add.setVisibility(View.GONE);
		}
		
		talkListView = (ListView) findViewById(R.id.wei_talk_listview);
		content = (EditText) findViewById(R.id.wei_talk_edit);
		send = (Button) findViewById(R.id.wei_talk_send);
		
		
		String un = user.getUname();
		if (un != null && !"".equals(un)) {
			name.setText(un);
		}
		String sn = user.getSign();
		// The literal string "null" is also skipped, so the layout's default text stays instead of
		// showing that word.
		if (sn != null && !"".equals(sn) && !"null".equals(sn)) {
			sign.setText(sn);
		}
		
		loadImg();
		
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		
		// The poller is started after the first load is queued, and it sleeps before its first
		// poll, so its initNet comes after this one is queued.
		initData();
		
		thread = new TalkThread();
		thread.start();
		
	}
	
	@Override
	protected void onStart() {
		// Clearing stop resumes polling. While stop is set, the thread keeps sleeping but skips
		// initNet.
		referenceLoginUI();
		if (thread != null) {
			thread.stop = false;
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		if (thread != null) {
			thread.stop = true;
		}
		super.onStop();
	}

//-----------------------init---------------------------------------
	
	protected void initTop() {
		super.initTop();
		
		// The back arrow behaves the same as the hardware back key.
		top_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishToSiliao();
			}
		});
		
		top_right2.setVisibility(View.GONE);
		
		if (isYaoYao) {
			top2_view.setVisibility(View.VISIBLE);
			top2_text.setText("摇一摇");
		} else {
			top_right1.setVisibility(View.VISIBLE);
			top_right1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a stored uid, RockActivity is not opened; a toast and a login dialog
					// are shown instead.
					if (PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
						ToolsUtil.showToast(mContext, "登录后才能使用");
						showAlertLogin();
						
						return;
					}
					
					
					Intent intent = new Intent();
					intent.setClass(WeiTalkActivity.this, RockActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	protected void initBottom() {
		super.initBottom();
		
		// In shake mode only three bottom buttons remain; in any other mode the whole bottom bar
		// is hidden.
		if (isYaoYao) {
			botton1.setVisibility(View.GONE);
			botton2.setVisibility(View.GONE);
			botton3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(WeiTalkActivity.this, MainActivity.class);
					startActivity(intent);
					ToolsUtil.clearActivity();
				}
			});
			
			botton4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertSetting(null);
				}
			});
			
			botton5.setVisibility(View.GONE);
		} else {
			View bottomView = findViewById(R.id.bottom_view);
			bottomView.setVisibility(View.GONE);
		}
	}
	
	private void initData() {
		showProgressDialog(true);
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int number) {
			}

			@Override
			public void execute() {
				
				//db
				talkList = DBAdapter.createDBAdapter(mContext).queryTalkAll(user.getUid(), PreferencesUtil.getUid(mContext));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (talkList != null && talkList.size() > 0) {
							adapter = new WeiTalkAdapter(mContext, talkList);
							talkListView.setAdapter(adapter);
						} else {
							// Replacing null or empty with a new list lets sendMsg and initNet
							// call add later, while the adapter stays null until the first message
							// arrives.
							talkList = new ArrayList<ChatModel>();
						}
					}	
				});
				
				//net
				initNet();
			}
		};
		
		TaskManagerFactory.createDataTaskManager().addTask(task);
	}
	
	private void initNet() {
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int number) {
			}

			@Override
			public void execute() {
				//net
				String mlid = DBAdapter.createDBAdapter(mContext).queryTalkLastLid(null, PreferencesUtil.getUid(mContext));
				String json = NetUtil.chatlog(mContext, mlid, PreferencesUtil.getSesid(mContext), "0");
				ChatlogModel model = ParserJson.chatlogParser(json);
				// A parse failure or errcode 1 or 2 ends the poll silently, with no toast and no
				// login redirect.
				if (model == null || "1".equals(model.getErrcode()) || "2".equals(model.getErrcode())) {
					return;
				}
				
				ArrayList<ChatModel> temp = model.getData();
				
				if (temp == null || temp.size() == 0) {
					return;
				}
				
				// Every message in the batch is stored, including those from other users. The flag
				// before the signed-in uid is 1 only for this partner's messages.
				for (int i=0; i<temp.size(); i++) {
					ChatModel chat = temp.get(i);
					if (user.getUid().equals(chat.getUid())) {
						DBAdapter.createDBAdapter(mContext).addTalk(
								chat.getUid(), chat.getLid(), chat.getUname(), chat.getText(), chat.getAvatar(), 
								chat.getSign(), chat.getTime(), 0, 0, 1, PreferencesUtil.getUid(mContext));
						// The display fields are overwritten with the partner's profile from the
						// Intent, so list rows use those values rather than the server copy.
						chat.setUid(user.getUid());
						chat.setUname(user.getUname());
						chat.setSign(user.getSign());
						chat.setAvatar(user.getAvatar());
					} else {
						DBAdapter.createDBAdapter(mContext).addTalk(
								chat.getUid(), chat.getLid(), chat.getUname(), chat.getText(), chat.getAvatar(), 
								chat.getSign(), chat.getTime(), 0, 0, 0, PreferencesUtil.getUid(mContext));
					}
					
					// A UI refresh is posted once per received message rather than once per batch,
					// so a batch of N messages posts N runnables. talkList is only changed on the
					// UI thread, after initData's runnable has made it non-null.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only this partner's messages are appended. Messages from other users
							// are stored but only trigger a refresh.
							if (user.getUid().equals(chat.getUid())) {
								talkList.add(chat);
							}
							if (adapter == null) {
								adapter = new WeiTalkAdapter(mContext, talkList);
								talkListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}	
					});
				}
			}
		};
		
		TaskManagerFactory.createDataTaskManager().addTask(task);
	}
	
	
//----------------------logic--------------------------------------
	
	private void sendMsg() {
		// String.valueOf never yields null here, so the empty check is what blocks a send;
		// whitespace-only text still goes through.
		final String msg = String.valueOf(content.getText());
		if (msg == null || "".equals(msg)) {
			ToolsUtil.showToast(mContext, "消息不能为空");
			return;
		}
		
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager)   
				mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(content.getApplicationWindowToken() , 0);  
		}
		// The field is cleared before the request, so from here on the text exists only in msg.
		content.setText("");
		
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int number) {
			}

			@Override
			public void execute() {
				//net
				String json = "";
				// Shake mode uses sendchat and other modes use say; both take the partner uid, the
				// text and the session id.
				if (isYaoYao) {
					json = NetUtil.sendchat(mContext, user.getUid(), msg, PreferencesUtil.getSesid(mContext));
				} else {
					json = NetUtil.say(mContext, user.getUid(), msg, PreferencesUtil.getSesid(mContext));
				}
				final SayModel model = ParserJson.sayParser(json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A local copy is appended whatever the result. sendflag records success
						// as 1 and failure as 0.
						ChatModel chat = new ChatModel();
						chat.setUid(user.getUid());
						chat.setText(msg);
						chat.setUserflag(1);
						chat.setReadflag(1);
						chat.setTime(ToolsUtil.getNewDate());
						
						// On a parse failure or errcode 1, the lid is borrowed from the last shown
						// message. For example, if the last row has lid "57", the failed message
						// is stored with "57", or with "0" when the list is empty.
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
							chat.setLid(getLastLid());
							chat.setSendflag(0);
							
							DBAdapter.createDBAdapter(mContext).addTalk(
									user.getUid(), getLastLid(), user.getUname(), msg, user.getAvatar(), user.getSign(), 
									ToolsUtil.getNewDate(), 1, 0, 1, PreferencesUtil.getUid(mContext));
						} else if ("2".equals(model.getErrcode())) {
							toLogin();
							
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
							chat.setLid(getLastLid());
							chat.setSendflag(0);
							
							DBAdapter.createDBAdapter(mContext).addTalk(
									user.getUid(), getLastLid(), user.getUname(), msg, user.getAvatar(), user.getSign(), 
									ToolsUtil.getNewDate(), 1, 0, 1, PreferencesUtil.getUid(mContext));
						} else {
							chat.setLid(model.getLid());
							chat.setSendflag(1);
							
							// Only a successful send uses the server lid. The flag after the time
							// is 1 for messages sent here and 0 for received ones, and the next
							// flag matches sendflag.
							DBAdapter.createDBAdapter(mContext).addTalk(
									user.getUid(), model.getLid(), user.getUname(), msg, user.getAvatar(), user.getSign(), 
									ToolsUtil.getNewDate(), 1, 1, 1, PreferencesUtil.getUid(mContext));
							
						}
						
						talkList.add(chat);
						if (adapter == null) {
							adapter = new WeiTalkAdapter(mContext, talkList);
							talkListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}	
				});
			}
		};
		
		TaskManagerFactory.createDataTaskManager().addTask(task);
		
	}
	
	private void addFriend() {
		// Hidden before the request so it cannot be tapped again while pending. It is shown again
		// on a parse failure or errcode 1 or 2, and stays hidden on success.
		add.setVisibility(View.GONE);
		
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int number) {
			}

			@Override
			public void execute() {
				//net
				String json = "";
				json = NetUtil.invitefrd(mContext, user.getUid(),  PreferencesUtil.getSesid(mContext));
				final BaseModel model = ParserJson.baseParser(json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
							add.setVisibility(View.VISIBLE);
						} else if ("2".equals(model.getErrcode())) {
							toLogin();
							
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
							add.setVisibility(View.VISIBLE);
						} else {
							ToolsUtil.showToast(mContext, "添加消息已发出");
							add.setVisibility(View.GONE);
						}
					}	
				});
			}
		};
		
		TaskManagerFactory.createDataTaskManager().addTask(task);
	}
	
	/**
	 * Same flow as addFriend but calls agreefrd with the given uid, which here is always the
	 * partner's uid.
	 */
	private void agreeFriend(final String  fid) {
		add.setVisibility(View.GONE);
		
		ITask task = new ITask() {

			@Override
			public void onTaskNumChanged(int number) {
			}

			@Override
			public void execute() {
				//net
				String json = "";
				json = NetUtil.agreefrd(mContext, fid,  PreferencesUtil.getSesid(mContext));
				final BaseModel model = ParserJson.baseParser(json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
							add.setVisibility(View.VISIBLE);
						} else if ("2".equals(model.getErrcode())) {
							toLogin();
							
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
							add.setVisibility(View.VISIBLE);
						} else {
							ToolsUtil.showToast(mContext, "添加好友成功");
							add.setVisibility(View.GONE);
						}
					}	
				});
			}
		};
		
		TaskManagerFactory.createDataTaskManager().addTask(task);
	}
	
	/**
	 * Returns "0" for a null or empty list; otherwise it returns the lid of the last row, which
	 * may be a borrowed lid from an earlier failed send.
	 */
	private String getLastLid() {
		if (talkList == null || talkList.size() == 0) {
			return "0";
		}
		
		ChatModel chat = talkList.get(talkList.size()-1);
		return chat.getLid();
	}
	
//------------------------------tool---------------------------
	
//获取网络图片显示
	private void loadImg() {
		ITask task = new ITask() {
			
			@Override
			public void onTaskNumChanged(int number) {
			}
			
			@Override
			public void execute() {
				try {
					// The cache key is the 32-character MD5 of the avatar URL. If anything throws
					// or no bitmap is returned, the icon keeps its layout image.
					final Bitmap bitmap = ImageManager.instantiate(Const.localDataPath).
					getBitmap(user.getAvatar(), MD5Util.md5To32(user.getAvatar()), 100);
					if (null != bitmap) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								icon.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						});
					}
					
				} catch (Exception ex) { 
				}
			}
		};
		TaskManagerFactory.createImageTaskManager().addTask(task);
	}
	
	@Override
	protected void onDestroy(){
		((MyApplication)this.getApplication()).stopLocation();
		// Since onStop has normally set stop already, the thread skips initNet after its current
		// sleep and then leaves the loop once runing is false.
		try {
			if (thread != null) {
				thread.runing = false;
				thread = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	  finishToSiliao();
	}
	
	/**
	 * Shared by the back arrow and the back key: it opens the private-message list first when
	 * isSiliao is set, then finishes.
	 */
	private void finishToSiliao() {
		if (isSiliao) {
			Intent intent = new Intent();
			intent.setClass(WeiTalkActivity.this, WeiSiliaoActivity.class);
			startActivity(intent);
		}
		
		finish();
	}

//--------------------------有新消息提示--------------------------------
	
	class TalkThread extends Thread {
		/**
		 * Volatile because the UI thread writes these flags and this thread reads them. runing
		 * ends the loop, while stop only skips polls.
		 */
		public volatile boolean runing = true;
		public volatile boolean stop = false;
		@Override
		public void run() {
			while (runing) {
				try {
					// An interrupted sleep is logged and the loop carries on, so an interrupt
					// alone does not stop polling.
					Thread.sleep(Const.talk_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (!stop) {
						// Each poll queues a new initNet task, so slow responses can leave several
						// fetches queued together.
						initNet();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
