/*
 * Fetches a list of info items from the server for the current session and opens a detail screen
 * for the tapped item. onCreate builds the shared top and bottom bars, wires the list's click
 * handler and then calls initData. initData fetches and parses the list on a task-manager worker,
 * then switches to the UI thread to bind an adapter or show an error. The parsed model field is
 * shared: the click handler reads the tapped row from it, so a row can only be tapped after the
 * model has been set and bound.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.SudiAdapter;
import com.torsatra.bean.InfolistModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ZixunModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

public class SudiListActivity extends BaseActivity {
	private ListView sudi_listview;
	private SudiAdapter adapter;
	private InfolistModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sudi_layout);
		initTop();
		initBottom();
		sudi_listview = (ListView) findViewById(R.id.sudi_list);
		sudi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the model's data list directly, which lines up because the
				// adapter is built from that same list.
				ZixunModel zxModel = model.getData().get(position);

				Intent intent = new Intent();
				intent.setClass(SudiListActivity.this, SudiInfoActivity.class);
				intent.putExtra("sudi_id_data", zxModel.getId());
				startActivity(intent);
			}
		});
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top2_view.setVisibility(View.VISIBLE);

		top2_text.setText("考情速递");

		top_right2.setImageResource(R.drawable.ic_topoperatebar_history);
		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		top_right2.setVisibility(View.GONE);
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		// Only buttons 3 and 4 stay usable: 3 starts MainActivity and clears the tracked
		// activities, 4 opens settings with no adapter.
		botton1.setVisibility(View.GONE);
		botton2.setVisibility(View.GONE);

		botton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SudiListActivity.this, MainActivity.class);
				startActivity(intent);
				ToolsUtil.clearActivity();
			}
		});

		botton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertSetting(null);
			}
		});
		botton5.setVisibility(View.GONE);

	}

	private void initData() {
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// The network call and the parse run on the worker thread; model is assigned here
				// and read later on the UI thread and by the click handler.
				String json = NetUtil.infolist(mContext, "0",
						PreferencesUtil.getSesid(mContext));
				model = ParserJson.infolistParser(json);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// A null model or error code "1" falls through to the generic error toast.
						// Code "2" sends the user to login and shows the server's message. Any
						// other code binds the list; for example errcode "0" builds a SudiAdapter
						// over the model's data.
						if (model != null && !"1".equals(model.getErrcode())) {
							if ("2".equals(model.getErrcode())) {
								toLogin();
								ToolsUtil.showError2Toast(mContext,
										model.getErrinfo());
							} else {
								adapter = new SudiAdapter(mContext,
										model.getData());
								sudi_listview.setAdapter(adapter);
							}
						} else {
							ToolsUtil.showError1Toast(mContext,
									model == null ? null : model.getErrinfo());
						}
					}
				});
			}
		});
	}
}
