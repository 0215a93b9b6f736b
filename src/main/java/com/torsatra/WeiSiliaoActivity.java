package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.WeiSiliaoAdapter;
import com.torsatra.bean.ChatlogModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.ChatModel;
import com.torsatra.model.UserModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class WeiSiliaoActivity extends WeiActivity {

	private ArrayList<ChatModel> list;

	private ListView siliaoListView;

	private WeiSiliaoAdapter adapter;

	private View empty;

	private TalkThread thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wei_siliao_layout);
		initTop();
		initBottom();
		siliaoListView = (ListView) findViewById(R.id.wei_siliao);
		empty = findViewById(R.id.empty);
		ImageView imgview = (ImageView) empty.findViewById(R.id.empty_im_img);
		AnimationDrawable img = (AnimationDrawable) imgview.getDrawable();
		img.start();
		siliaoListView.setEmptyView(empty);
		siliaoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row shown, from the list the adapter holds
				ChatModel chat = (ChatModel) parent.getItemAtPosition(position);
				Const.wei_siliao_new_num -= chat.getUnReadNum();
				if (Const.wei_siliao_new_num > 0) {
					botton1_new.setVisibility(View.VISIBLE);
					botton1_new.setText(Const.wei_siliao_new_num + "");
				} else {
					botton1_new.setVisibility(View.GONE);
				}
				chat.setUnReadNum(0);
				adapter.notifyDataSetChanged();
				DBAdapter.createDBAdapter(mContext).updateTalkRead(chat.getUid(), PreferencesUtil.getUid(mContext));
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, WeiTalkActivity.class);
				intent.putExtra("wei_yaoyao_data", false);
				intent.putExtra("wei_siliao_data", true);
				UserModel user = new UserModel();
				user.setUid(chat.getUid());
				user.setAvatar(chat.getAvatar());
				user.setUname(chat.getUname());
				user.setSex(chat.getSex());
				user.setHosp(chat.getHosp());
				user.setSign(chat.getSign());
				intent.putExtra("wei_user_data", user);
				startActivity(intent);
			}
		});

		thread = new TalkThread();
		thread.start();

	}

	@Override
	protected void onStart() {
		initData();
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

	@Override
	protected void serviceExec(Context context, Intent intent) {
		Log.i("TAG", "--------WeiSiliaoActivity serviceExec");
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, MainActivity.class);
				startActivity(intent);
				ToolsUtil.clearActivity();
			}
		});
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, RockActivity.class);
				startActivity(intent);
			}

		});
		top_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, MainShareActivity.class);
				startActivity(intent);
			}

		});
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("护士微聊");
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
		botton1_icon.setBackgroundResource(R.drawable.ic_wei_siliao);
		botton1_text.setText("私聊");
		botton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
			}
		});
		botton2_icon.setBackgroundResource(R.drawable.ic_wei_huyou);
		botton2_text.setText("护友");
		botton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, WeiFriendActivity.class);
				startActivity(intent);
				finish();
			}
		});
		botton3_icon.setBackgroundResource(R.drawable.ic_wei_huyouquan);
		botton3_text.setText("护友圈");
		botton3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, WeiQuanActivity.class);
				startActivity(intent);
				finish();
			}
		});
		botton4_icon.setBackgroundResource(R.drawable.ic_wei_wo);
		botton4_text.setText("我");
		botton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton3.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				Intent intent = new Intent();
				intent.setClass(WeiSiliaoActivity.this, WeiMyHomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");
		botton5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
				list = DBAdapter.createDBAdapter(mContext).queryTalkLast(PreferencesUtil.getUid(mContext));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						if (list != null && list.size() > 0) {
							Const.wei_siliao_new_num = 0;
							for (int i = 0; i < list.size(); i++) {
								String cuid = list.get(i).getUid();
								if (cuid != null && !"".equals(cuid)) {
									int n = DBAdapter.createDBAdapter(mContext).queryTalkNum(list.get(i).getUid(), 0,
											PreferencesUtil.getUid(mContext));
									Const.wei_siliao_new_num += n;
									list.get(i).setUnReadNum(n);
								}
							}
							if (Const.wei_siliao_new_num > 0) {
								botton1_new.setVisibility(View.VISIBLE);
								botton1_new.setText(Const.wei_siliao_new_num + "");
							} else {
								botton1_new.setVisibility(View.GONE);
							}
							adapter = new WeiSiliaoAdapter(mContext, list);
							siliaoListView.setAdapter(adapter);
						}
					}
				});
				initNet();
			}
		});
	}

	private void initNet() {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void execute() {
				String lid = DBAdapter.createDBAdapter(mContext).queryTalkLastLid(null,
						PreferencesUtil.getUid(mContext));
				String json = NetUtil.chatlog(mContext, lid, PreferencesUtil.getSesid(mContext), "0");
				final ChatlogModel model = ParserJson.chatlogParser(json);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (model == null || "1".equals(model.getErrcode()) || "2".equals(model.getErrcode())) {
							return;
						}
						ArrayList<ChatModel> temp = model.getData();
						for (int i = 0; i < temp.size(); i++) {
							ChatModel chat = temp.get(i);
							DBAdapter.createDBAdapter(
									mContext).addTalk(chat.getUid(), chat.getLid(), chat.getUname(), chat.getText(),
									chat.getAvatar(), chat.getSign(), chat.getTime(), 0, 0, 0,
									PreferencesUtil.getUid(mContext));
						}

						list = DBAdapter.createDBAdapter(mContext).queryTalkLast(PreferencesUtil.getUid(mContext));
						if (list != null && list.size() > 0) {
							Const.wei_siliao_new_num = 0;
							for (int i = 0; i < list.size(); i++) {
								String cuid = list.get(i).getUid();
								if (cuid != null && !"".equals(cuid)) {
									int n = DBAdapter.createDBAdapter(mContext).queryTalkNum(list.get(i).getUid(), 0,
											PreferencesUtil.getUid(mContext));
									Const.wei_siliao_new_num += n;
									list.get(i).setUnReadNum(n);
								}
							}
							if (Const.wei_siliao_new_num > 0) {
								botton1_new.setVisibility(View.VISIBLE);
								botton1_new.setText(Const.wei_siliao_new_num + "");
							} else {
								botton1_new.setVisibility(View.GONE);
							}
							adapter = new WeiSiliaoAdapter(mContext, list);
							siliaoListView.setAdapter(adapter);
						}
					}
				});
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		});
	}

	@Override
	protected void onDestroy() {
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

	// Periodically pulls new chat messages while the activity is visible
	class TalkThread extends Thread {
		public volatile boolean runing = true;
		public volatile boolean stop = false;

		@Override
		public void run() {
			while (runing) {
				try {
					Thread.sleep(Const.siliao_time);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					if (!stop) {
						initNet();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
