/*
 * Shows the stages of the item bank whose id arrives in the GUANKA_IBID_DATA extra, as a grid
 * backed by the local database and topped up from the network. Each onStart reloads the cached
 * stages and shows them at once. A background task on the shared data task manager then asks the
 * server for stages after the last cached one and stores them. When the cache is empty, the grid
 * is filled only after that task finishes. Tapping an open stage starts TimuActivity, and offers
 * login or a trial when no user id is saved.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.GuankaAdapter;
import com.torsatra.bean.StagelistModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.GuankaModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class GuankaActivity extends BaseActivity {

	public static final String GUANKA_IBID_DATA = "guanka_ibid_data";

	private GridView guanka_gridview;
	private String ib_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanka_layout);

		ib_id = getIntent().getStringExtra(GUANKA_IBID_DATA);

		initTop();
		initBottom();

		ToolsUtil.showToastLong(mContext, "前一关正确率达到60%,才能进入下一关");

		guanka_gridview = (GridView) findViewById(R.id.guanka_gridview);
		guanka_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final GuankaModel gmodel = guankaList.get(position);
				// Only stages stored with isopen 1 can be entered; any other stage just shows a
				// toast.
				if (gmodel.isIsopen() == 1) {
					// A null or empty saved uid counts as not logged in. The trial button starts
					// the same TimuActivity, with the same extras, as the logged-in path below.
					if (PreferencesUtil.getUid(mContext) == null
							|| "".equals(PreferencesUtil.getUid(mContext))) {
						View v = getLayoutInflater().inflate(
								R.layout.alert_view, null);
						TextView alert_msg = (TextView) v
								.findViewById(R.id.alert_msg);
						alert_msg.setText("您还未登录,是想?");
						TextView btn1 = (TextView) v
								.findViewById(R.id.alert_btn1);
						btn1.setText("登录");
						TextView btn2 = (TextView) v
								.findViewById(R.id.alert_btn2);
						btn2.setText("试用");
						btn1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								showAlertLogin();
							}
						});
						btn2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent intent = new Intent();
								intent.setClass(GuankaActivity.this,
										TimuActivity.class);
								intent.putExtra("stage_id_data",
										gmodel.getStage_id());
								intent.putExtra("ib_id_data", ib_id);
								// The next stage id is sent only when a next stage exists. With
								// five stages and position 4, size 5 is not greater than 5, so the
								// extra is left out.
								if (guankaList.size() > position + 1) {
									intent.putExtra(
											"stage_id_next_data", guankaList.get(position + 1).getStage_id());
								}
								intent.putExtra(
										"current_index_data",
										gmodel.getPageindex());
								startActivity(intent);
							}
						});
						showAlert(v);
					} else {
						Intent intent = new Intent();
						intent.setClass(GuankaActivity.this, TimuActivity.class);
						intent.putExtra("stage_id_data", gmodel.getStage_id());
						intent.putExtra("ib_id_data", ib_id);
						if (guankaList.size() > position + 1) {
							intent.putExtra(
									"stage_id_next_data", guankaList.get(position + 1).getStage_id());
						}
						intent.putExtra("current_index_data", gmodel.getPageindex());
						startActivity(intent);
					}
				} else {
					ToolsUtil.showToast(mContext, "关卡未打开");
				}
			}
		});
	}

	private ArrayList<GuankaModel> guankaList;
	private GuankaAdapter adapter;

	@Override
	protected void onStart() {
		// Runs before super.onStart, so the list is reloaded each time the screen becomes visible
		// again, for example after returning from a stage.
		initData();
		super.onStart();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		botton1.setVisibility(View.GONE);
		botton2.setVisibility(View.GONE);
		botton4.setVisibility(View.GONE);
		botton5_text.setText("设置");
		botton5_icon
				.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuankaActivity.this, MainActivity.class);
				startActivity(intent);
				// Opens MainActivity first and then clears the activities tracked by ToolsUtil.
				ToolsUtil.clearActivity();
			}
		});
		botton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertSetting(null);
			}
		});
	}

	private void initData() {
		showProgressDialog(true);
		guankaList = DBAdapter.createDBAdapter(mContext).queryGuankaAll(ib_id,
				PreferencesUtil.getUid(mContext));
		// An empty cache fetches from "0", which also marks the fetch as the first one. Otherwise
		// the cached list is shown right away and only stages after the last cached stage_id are
		// requested.
		if (guankaList == null || guankaList.size() == 0) {
			initNet("0");
		} else {
			dismissProgressDialog();
			adapter = new GuankaAdapter(mContext, guankaList);
			guanka_gridview.setAdapter(adapter);
			final String lid = guankaList.get(guankaList.size() - 1)
					.getStage_id();
			initNet(lid);
		}
	}

	private void initNet(final String lid) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			private StagelistModel model;

			public void execute() {
				String json = NetUtil.stagelist(mContext, ib_id,
						PreferencesUtil.getSesid(mContext), lid);
				model = ParserJson.stagelistParser(json);

				// A null parse result or error code "1" or "2" skips storing. Any other code is
				// treated as success and every returned stage is written.
				if (model != null && !"1".equals(model.getErrcode())
						&& !"2".equals(model.getErrcode())) {
					ArrayList<GuankaModel> netList = model.getData();
					for (int i = 0; i < netList.size(); i++) {
						GuankaModel gmodel = netList.get(i);
						// The first stage of the first fetch is stored as open (1) and the rest as
						// locked (0). Stages fetched after a cached lid stay locked until the
						// previous stage is passed.
						if (i == 0 && "0".equals(lid)) {
							DBAdapter
									.createDBAdapter(mContext)
									.addGuanka(
											gmodel.getStage_id(),
											ib_id,
											1,
											gmodel.getQ_num(),
											PreferencesUtil.getUid(mContext));
						} else {
							DBAdapter
									.createDBAdapter(mContext)
									.addGuanka(
											gmodel.getStage_id(),
											ib_id,
											0,
											gmodel.getQ_num(),
											PreferencesUtil.getUid(mContext));
						}
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// Only the first fetch rebuilds the grid. Stages stored by a later
						// incremental fetch appear only at the next initData.
						if ("0".equals(lid)) {
							guankaList = DBAdapter.createDBAdapter(mContext)
									.queryGuankaAll(
											ib_id,
											PreferencesUtil.getUid(mContext));
							// A null model or code "1" shows the general error toast, passing null
							// info when there is no model. Code "2" sends the user to login before
							// its toast.
							if (model == null || "1".equals(model.getErrcode())) {
								ToolsUtil.showError1Toast(mContext,
										model == null ? null : model
												.getErrinfo());
							} else if ("2".equals(model.getErrcode())) {
								toLogin();
								ToolsUtil.showError2Toast(mContext,
										model.getErrinfo());
							} else {
								adapter = new GuankaAdapter(mContext,
										guankaList);
								guanka_gridview.setAdapter(adapter);
							}
						}
					}
				});
			}

			@Override
			public void onTaskNumChanged(int taskNum) {
			}
		});
	}
}
