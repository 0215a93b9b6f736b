/*
 * Acts as a menu screen: initView binds each row to a click handler that shares a message as plain
 * text, opens the update, feedback, help or about screens, asks for logout confirmation, or hands
 * off to the inherited exit dialog. Whether the logout row shows depends on whether a stored uid
 * exists. Confirming logout clears the stored profile values and hides the row again.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsatra.data.PreferencesUtil;
import com.torsatra.util.ToolsUtil;

public class MoreActivity extends BaseActivity {
	/**
	 * Row views are looked up once in initView; logout and logout_line are always shown or hidden
	 * together, so the separator never appears without its row.
	 */
	private View friend,idea,update,help,about,exit,logout,logout_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		initTop();
		initView();
	}
	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("更多");
	}
	private void initView(){
		friend=findViewById(R.id.more_friend);
		idea=findViewById(R.id.more_idea);
		update=findViewById(R.id.more_update);
		help=findViewById(R.id.more_help);
		about=findViewById(R.id.more_about);
		logout_line=findViewById(R.id.more_logout_line);
		logout=findViewById(R.id.more_logout);
		// A null or empty uid counts as no signed-in user, so the logout row and its separator are
		// hidden; any other value shows both.
		if(PreferencesUtil.getUid(mContext)==null||"".equals(PreferencesUtil.getUid(mContext))){
			logout_line.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		}else{
			logout_line.setVisibility(View.VISIBLE);
			logout.setVisibility(View.VISIBLE);
		}
		exit=findViewById(R.id.more_exit);
		friend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SEND with a text/plain type lets the system offer any app that accepts
				// shared text; the subject and body extras are fixed strings.
				Intent intent=new Intent(Intent.ACTION_SEND);  
				intent.setType("text/plain"); //分享文本  
				intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");  
				intent.putExtra(Intent.EXTRA_TEXT, "我正在使用护士职考冲刺2013版，希望你也能通过它顺利通过考试。现在注册就可以免费使用，你也来看看吧。下载地址：http://www.exam-companion.example/app/index.html");  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the confirmation from the generic alert layout and relabels its two
				// buttons as confirm and cancel; showAlert displays it, and both buttons dismiss
				// the inherited alert before doing anything else.
				View view=getLayoutInflater().inflate(R.layout.alert_view, null);
				((TextView)view.findViewById(R.id.alert_msg)).setText("是否要注销?");
				TextView btn1=(TextView) view.findViewById(R.id.alert_btn1);
				btn1.setText("确定");
				TextView btn2=(TextView) view.findViewById(R.id.alert_btn2);
				btn2.setText("取消");
				btn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
						// Logout overwrites each stored profile value with an empty string rather
						// than removing it, which matches the empty-uid check in initView that
						// hides the logout row.
						PreferencesUtil.setUid(mContext, "");
						PreferencesUtil.setAvatar(mContext, "");
						PreferencesUtil.setUname(mContext, "");
						PreferencesUtil.setSex(mContext, "");
						PreferencesUtil.setHosp(mContext, "");
						PreferencesUtil.setSign(mContext, "");
						PreferencesUtil.setState(mContext, "");
						// The row is hidden here directly because initView does not run again for
						// this activity instance.
						logout_line.setVisibility(View.GONE);
						logout.setVisibility(View.GONE);
						ToolsUtil.showToast(mContext, "注销成功");
					}
				});
				btn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				showAlert(view);
			}
		});
		// The update, feedback, help and about rows each start their screen with an explicit
		// intent naming a class in this package.
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MoreActivity.this, MoreUpdateActivity.class);
				startActivity(intent);
			}
		});
		idea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MoreActivity.this, MoreIdeaActivity.class);
				startActivity(intent);
			}
		});
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MoreActivity.this, MoreHelpActivity.class);
				startActivity(intent);
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MoreActivity.this, MoreAboutActivity.class);
				startActivity(intent);
			}
		});
		// Exit handling is left entirely to the inherited showExitDialog.
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}
	
}
