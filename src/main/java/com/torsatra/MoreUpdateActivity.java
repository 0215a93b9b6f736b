/*
 * Shows the installed version, asks the server for the latest one on a data TaskManager worker
 * thread, and lets the update button open the download address. The model field is written only on
 * the UI thread after a successful reply. Until then, or when the reply has no address, the button
 * only shows an "already latest" toast. Cancel just closes the screen.
 */
package com.torsatra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.CheckverModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

/**
 * 版本更新：显示当前版本和最新版本，有新版本时打开下载地址。
 */
public class MoreUpdateActivity extends BaseActivity {
	private TextView msg, ver;
	private View update, cancel;
	private CheckverModel model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_update);
		initTop();
		initView();
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("版本更新");
	}

	private void initView() {
		msg = (TextView) findViewById(R.id.update_msg);
		ver = (TextView) findViewById(R.id.update_ver);
		update = findViewById(R.id.update_update);
		cancel = findViewById(R.id.update_cancel);
		msg.setText("当前版本: V" + ToolsUtil.getVersionName(mContext));
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null model covers both a request still running and a failed one. An empty
				// address means no newer version.
				if (model == null || model.getUrl() == null || "".equals(model.getUrl())) {
					ToolsUtil.showToast(mContext, "已是最新版本");
					return;
				}
				Uri uri = Uri.parse(model.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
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
				// Runs on a worker thread, so the network call and parsing happen here and every
				// view change is posted back with runOnUiThread.
				String json = NetUtil.checkver(mContext, ToolsUtil.getVersionName(mContext));
				final CheckverModel m = ParserJson.checkverParser(json);
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						// An unparsable reply or errcode "1" gives the general error toast (with
						// null info when there is no model). Errcode "2" gives the second error
						// toast. Any other code counts as success, and the label says whether a
						// download address came back.
						if (m == null || "1".equals(m.getErrcode())) {
							ToolsUtil.showError1Toast(mContext, m == null ? null : m.getErrinfo());
						} else if ("2".equals(m.getErrcode())) {
							ToolsUtil.showError2Toast(mContext, m.getErrinfo());
						} else {
							model = m;
							if (m.getUrl() == null || "".equals(m.getUrl())) {
								ver.setText("最新版本: V" + m.getVer() + " (已是最新版本)");
							} else {
								ver.setText("最新版本: V" + m.getVer() + " (发现新版本)");
							}
						}
					}
				});
			}
		});
	}
}
