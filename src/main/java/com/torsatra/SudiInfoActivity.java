/*
 * Loads one news article, whose id comes from the sudi_id_data extra, on a worker thread. It shows
 * the title and text of the first item in the reply, with error toasts or a login redirect
 * otherwise.
 */
package com.torsatra;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.InfolistModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.model.ZixunModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

/**
 * 考情速递文章：按sudi_id_data读取标题和全文。
 */
public class SudiInfoActivity extends BaseActivity {
	private TextView title, content;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sudiinfo_layout);
		// A missing extra leaves id null, and it is passed on to the request as it is.
		id = getIntent().getStringExtra("sudi_id_data");
		initTop();
		title = (TextView) findViewById(R.id.sudiinfo_title);
		content = (TextView) findViewById(R.id.sudiinfo_content);
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("考情速递");
		top_right2.setVisibility(View.GONE);
	}

	private void initData() {
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				String json = NetUtil.info(mContext, id, PreferencesUtil.getSesid(mContext));
				final InfolistModel model = ParserJson.infoParser(json);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// An unparsable reply or errcode "1" goes to the else branch with the
						// general error toast. Errcode "2" sends the user to login. Any other code
						// shows only the first article, and an empty data list leaves both views
						// blank without a toast.
						if (model != null && !"1".equals(model.getErrcode())) {
							if ("2".equals(model.getErrcode())) {
								toLogin();
								ToolsUtil.showError2Toast(mContext, model.getErrinfo());
							} else if (model.getData() != null && model.getData().size() > 0) {
								ZixunModel zx = model.getData().get(0);
								title.setText(zx.getTitle());
								content.setText(zx.getText());
							}
						} else {
							ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
						}
					}
				});
			}
		});
	}
}
