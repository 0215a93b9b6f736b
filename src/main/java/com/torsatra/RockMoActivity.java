/*
 * Loads from the server the people who sent friend requests and shows them in a list. Tapping a
 * row opens WeiTalkActivity with both the shake and the momo flags. The click listener is set
 * before the data arrives, but list and adapter are set only after a successful reply on the UI
 * thread, so rows can be tapped only once they exist.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.RockInfoAdapter;
import com.torsatra.bean.MyinfoModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.UserModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

/**
 * 好友通知：向我打招呼的人，可直接同意，点击进入聊天（摇一摇模式）。
 */
public class RockMoActivity extends BaseActivity {

	private boolean isYz;
	private ListView rockinfo_listview;
	private RockInfoAdapter adapter;
	private ArrayList<UserModel> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rockinfo_layout);
		// Read before initData, so the UI-thread callback can stamp this flag onto every row it
		// receives.
		isYz = getIntent().getBooleanExtra("yz_data", false);
		initTop();
		rockinfo_listview = (ListView) findViewById(R.id.rockinfo_listview);
		rockinfo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(RockMoActivity.this, WeiTalkActivity.class);
				intent.putExtra("wei_yaoyao_data", true);
				intent.putExtra("wei_momo_data", true);
				intent.putExtra("wei_user_data", list.get(position));
				startActivity(intent);
			}
		});
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("好友通知");
	}

	private void initData() {
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// Runs on a data TaskManager worker thread. Only the view updates below are posted
				// to the UI thread.
				String json = NetUtil.findpeolist(mContext, PreferencesUtil.getSesid(mContext));
				final MyinfoModel model = ParserJson.findpeolistParser(json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// An unparsable reply or errcode "1" gives the general error toast.
						// Errcode "2" sends the user to login. Any other code fills the list.
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
						} else if ("2".equals(model.getErrcode())) {
							toLogin();
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
						} else {
							list = model.getData();
							if (list != null) {
								// 请求加好友的人显示同意按钮
								for (int i = 0; i < list.size(); i++) {
									list.get(i).setYzFlag(isYz);
								}
							}
							((TextView) findViewById(R.id.rockinfo_text)).setText("暂时没有好友请求");
							// The empty view, with its "no requests" text, shows when the returned
							// list is null or empty.
							rockinfo_listview.setEmptyView(findViewById(R.id.rockinfo_view));
							adapter = new RockInfoAdapter(mContext, list);
							rockinfo_listview.setAdapter(adapter);
						}
					}
				});
			}
		});
	}
}
