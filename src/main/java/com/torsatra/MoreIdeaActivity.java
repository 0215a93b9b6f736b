/*
 * Collects feedback. The send button checks that the contact and content fields are non-empty,
 * then sendIdea shows a progress dialog and queues a task. The task posts both values and the
 * stored session id through NetUtil.feedback. The parsed reply is handled on the UI thread, where
 * the dialog is dismissed and either an error toast appears or both fields are cleared.
 */
package com.torsatra;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.BaseModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

public class MoreIdeaActivity extends BaseActivity {
	private EditText title,content;
	private Button send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_idea);
		initTop();
		initView();
	}
	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("意见反馈");
	}
	private void initView(){
		title=(EditText) findViewById(R.id.idea_title);
		content=(EditText) findViewById(R.id.idea_content);
		send=(Button) findViewById(R.id.idea_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// String.valueOf turns the editable text into a plain string; whitespace-only
				// input is not empty and passes the checks.
				String t=String.valueOf(title.getText());
				String c=String.valueOf(content.getText());
				// The contact field is checked before the content field, so when both are empty
				// only the contact toast shows.
				if(t==null||"".equals(t)){
					ToolsUtil.showToast(mContext, "请填写联系方式");
					return;
				}
				if(c==null||"".equals(c)){
					ToolsUtil.showToast(mContext, "请填写反馈意见");
					return;
				}
				sendIdea(t,c);
			}
		});
	}
	
	private void sendIdea(final String t,final String c){
		showProgressDialog(true);
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			
			@Override
			public void onTaskNumChanged(int taskNum) {
				
			}
			
			@Override
			public void execute() {
				// execute does the network call and the parsing; every view change is posted
				// through runOnUiThread, because widgets may be touched only on the UI thread.
				String json = NetUtil.feedback(mContext, t, c,PreferencesUtil.getSesid(mContext));
				final BaseModel model = ParserJson.baseParser(json);
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgressDialog();
						// A null model or code "1" goes to showError1Toast, with null info when
						// there is no model, and "2" goes to showError2Toast. Any other code,
						// including a null one, counts as success and clears both fields.
						if(model == null || "1".equals(model.getErrcode())){
							ToolsUtil.showError1Toast(mContext, model==null?null:model.getErrinfo());
						}else if("2".equals(model.getErrcode())){
							ToolsUtil.showError2Toast(mContext, model.getErrinfo());
						}else{
							title.setText("");
							content.setText("");
							ToolsUtil.showToast(mContext, "反馈成功");
						}
					}
				});
			}
		});
	}
}
