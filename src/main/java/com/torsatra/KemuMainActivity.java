/*
 * Builds a subject hub screen from a title and an ib_id passed as intent extras, then sends each
 * of its six main buttons to an answer-challenge, review, redo or special-training screen. Before
 * each launch it writes the static mode flags in Const, so this shared state changes as the user
 * moves through the hub. Except for answer-challenge, each main button and both top-bar buttons
 * first require a stored uid that is non-null and non-empty; otherwise they show a toast and the
 * inherited login prompt. The bottom bar clears answer records for this ib_id, returns to
 * MainActivity, or opens the settings dialog.
 */
package com.torsatra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.util.ToolsUtil;

/**
 * 科目中转页
 */
public class KemuMainActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Extra keys a caller uses to pass the page title and the ib_id; both are read once in
	 * onCreate.
	 */
	public static final String KEMUMAIN_TITLE_DATA = "kemumain_title_data";
	public static final String KEMUMAIN_IBID_DATA = "kemumain_ibid_data";
	
	private Button main_dtcg, main_cthg, main_ctcz, main_wdzd,main_dahg, main_yct;
	
	private String title;
	/**
	 * Forwarded to every screen launched from the six main buttons, and used as the scope of the
	 * clear-record action.
	 */
	private String ib_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kemumain_layout);
		
		title = getIntent().getStringExtra(KEMUMAIN_TITLE_DATA);
		ib_id = getIntent().getStringExtra(KEMUMAIN_IBID_DATA);
		// The title "共用题干" selects mode 2 for both flags, and any other title selects mode 1,
		// including null, because equals is called on the literal. The flags are static, so they
		// stay set after this screen until another assignment overwrites them.
		if("共用题干".equals(title)){
			Const.timu_item_str_flag = 2;
			Const.timu_item_type_flag = 2;
		}else{
			Const.timu_item_str_flag = 1;
			Const.timu_item_type_flag = 1;
		}
		
		// initTop shows the title in the top bar, so title must be read before this call; the
		// bottom-bar handlers read ib_id only when clicked.
		initTop();
		initBottom();
		initView();
	}

	protected void initTop() {
		super.initTop();
		
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user counts as logged in when the stored uid is non-null and non-empty; each
				// member-only action on this screen repeats this same test.
				if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
					Intent intent = new Intent();
					intent.setClass(KemuMainActivity.this, RockActivity.class);
					startActivity(intent);
				}else{
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}
				
			}
		});
		
		// 分享
		top_right2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
					Intent intent = new Intent();
					intent.setClass(KemuMainActivity.this, MainShareActivity.class);
					startActivity(intent);
				}else{
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}
			}
		});
		
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText(title);
	}

	protected void initBottom() {
		super.initBottom();
		
		// Only bottom buttons 2 to 4 of the inherited bar are used here.
		botton1.setVisibility(View.GONE);
		botton5.setVisibility(View.GONE);
		
		// 清除答题记录
		botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_delete);
		botton2_text.setText("清除记录");
		botton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DBAdapter adapter = DBAdapter.createDBAdapter(mContext);
				// Clears records for this ib_id and the current uid, even when the uid is null or
				// empty. The toast follows without checking any result.
				adapter.updateTimuClear(ib_id, PreferencesUtil.getUid(mContext));
				ToolsUtil.showToast(mContext, "清楚记录成功");
			}
		});
		
		botton3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KemuMainActivity.this, MainActivity.class);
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
	}
	
	/**
	 * Binds the six main buttons and sends all of their clicks to this activity's onClick.
	 */
	private void initView() {
		main_dtcg = (Button) findViewById(R.id.main_dtcg); 
		main_dahg = (Button) findViewById(R.id.main_dahg);
		main_wdzd = (Button) findViewById(R.id.main_wdzd);
		main_cthg = (Button) findViewById(R.id.main_cthg); 
		main_ctcz = (Button) findViewById(R.id.main_ctcz);
		main_yct = (Button) findViewById(R.id.main_yct);
		
		main_dtcg.setOnClickListener(this);
		main_dahg.setOnClickListener(this);
		main_wdzd.setOnClickListener(this);
		main_cthg.setOnClickListener(this);
		main_ctcz.setOnClickListener(this);
		main_yct.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
	    case R.id.main_dtcg: // 答题闯关
	    	// The flags are reset here as in onCreate because the other cases overwrite
	    	// timu_item_str_flag, and main_yct also overwrites timu_item_type_flag. Without this
	    	// reset, answer-challenge would keep whatever mode the last button chose.
	    	if("共用题干".equals(title)){
				Const.timu_item_str_flag = 2;
				Const.timu_item_type_flag = 2;
			}else{
				Const.timu_item_str_flag = 1;
				Const.timu_item_type_flag = 1;
			}
	    	// When Const.loginFlag is true, a dialog appears and the case breaks without starting
	    	// GuankaActivity. Both dialog buttons have empty handlers, so they only dismiss it.
	    	if(Const.loginFlag){
				new AlertDialog.Builder(mContext)
				.setTitle("温馨提示") .setMessage("您尚未登录!")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("试用", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}) .show();
				break;
			}
		    		// Answer-challenge is the only main button with no uid check; ib_id travels
		    		// under the key guanka_ibid_data instead of ib_id_data.
		    		intent.setClass(this, GuankaActivity.class);
		    		intent.putExtra("guanka_ibid_data", ib_id);
		            startActivity(intent);
	    		break;
	    	case R.id.main_dahg: // 答案回顾
	    		// Each of these cases sets its own timu_item_str_flag before the login check, so
	    		// the flag changes even when the user is not logged in and nothing starts.
	    		Const.timu_item_str_flag = 3;
	    		if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
	    			intent.setClass(this, TimuHuiguActivity.class);
	    			intent.putExtra("ib_id_data", ib_id);
		    		// daan_cuoti_data is 0 for answer review, 2 for my key items, and 1 for both
		    		// wrong-question review and wrong-question redo.
		    		intent.putExtra("daan_cuoti_data", 0);
		            startActivity(intent);
	    		}else{
	    			ToolsUtil.showToast(mContext, "登录后才能使用");
	    			showAlertLogin();
	    		}
	    		
	            break;
	    	case R.id.main_wdzd: // 我的重点
	    		Const.timu_item_str_flag = 6;
	    		if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
		    		intent.setClass(this, TimuHuiguActivity.class);
		    		intent.putExtra("ib_id_data", ib_id);
		    		intent.putExtra("daan_cuoti_data", 2);
		            startActivity(intent);
	    		}else{
	    			ToolsUtil.showToast(mContext, "登录后才能使用");
	    			showAlertLogin();
	    		}
	            break;
	    	case R.id.main_cthg: // 错题回顾
	    		Const.timu_item_str_flag = 5;
	    		if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
	    			intent.setClass(this, TimuHuiguActivity.class);
	    			intent.putExtra("ib_id_data", ib_id);
		    		intent.putExtra("daan_cuoti_data", 1);
		            startActivity(intent);
	    		}else{
	    			ToolsUtil.showToast(mContext, "登录后才能使用");
	    			showAlertLogin();
	    		}
	            break;
	    	case R.id.main_ctcz: // 错题重做
	    		Const.timu_item_str_flag = 4;
	    		if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
	    			intent.setClass(this, TimuHuiguActivity.class);
	    			intent.putExtra("ib_id_data", ib_id);
		    		intent.putExtra("daan_cuoti_data", 1);
		    		// Redo differs from wrong-question review only by str flag 4 instead of 5 and
		    		// by show_daan_data set to false.
		    		intent.putExtra("show_daan_data", false);
		            startActivity(intent);
	    		}else{
	    			ToolsUtil.showToast(mContext, "登录后才能使用");
	    			showAlertLogin();
	    		}
	            break;
	    	case R.id.main_yct: // 严测特训
	    		Const.timu_item_str_flag = 8;
	    		// Only this case changes timu_item_type_flag, setting it to 3, and it opens
	    		// TimuYicuoActivity instead of TimuHuiguActivity.
	    		Const.timu_item_type_flag = 3;
	    		if(PreferencesUtil.getUid(mContext)!=null && !"".equals(PreferencesUtil.getUid(mContext))){
	    			intent.setClass(this, TimuYicuoActivity.class);
	    			intent.putExtra("ib_id_data", ib_id);
		            startActivity(intent);
	    		}else{
	    			ToolsUtil.showToast(mContext, "登录后才能使用");
	    			showAlertLogin();
	    		}
	    		
	    		
	    	break;
					
		default:
			break;
		}
	}

}
