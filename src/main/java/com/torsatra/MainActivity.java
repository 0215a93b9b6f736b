/*
 * Home screen that routes taps to other screens, shows either a login/register panel or a
 * greeting, displays a three-digit day count and offers an app update. onCreate sets the layout
 * and then runs the init methods in a fixed order; initView must run before initTime, because
 * setDay writes into the day TextViews that initView looks up. Network calls run as tasks on the
 * data task manager, and their results come back through runOnUiThread before any view is touched.
 * Most features first check the stored uid: if it is null or empty, a toast and the login dialog
 * appear instead of the next screen.
 */
package com.torsatra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.bean.CheckverModel;
import com.torsatra.bean.TimeModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

public class MainActivity extends BaseActivity implements OnClickListener {

	/**
	 * Only one of these two is visible at a time: logon_view (login and register buttons) when no
	 * uid is stored, login_view (a greeting) when one is.
	 */
	private LinearLayout logon_view;
	private TextView login_view;
	private Button main_login, main_register;
	/**
	 * Each TextView shows a single digit of the padded day count written by setDay.
	 */
	private TextView main_day1, main_day2, main_day3;
	private Button main_kemu, main_moni, main_linian, main_hukao, main_xuexi,
			main_kaoqing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// setContentView must come first so that every findViewById call in the init methods
		// resolves against main_layout.
		this.initTop();
		this.initBottom();
		this.initView();
		this.initTime();
		this.initUpdate();
	}

	@Override
	protected void onStart() {
		// Runs on every return to the foreground, so the panel picks up a uid stored or cleared
		// while another screen or dialog was in front.
		this.referenceLoginUI();
		super.onStart();
	}

	@Override
	protected void initTop() {
		super.initTop();
		this.top_left.setImageResource(R.drawable.ic_topoperatebar_list);
		// Opens ChooseActivity and finishes this one, so pressing back there does not come back to
		// this screen.
		this.top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ChooseActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			}

		});
		this.top_right1.setVisibility(View.VISIBLE);
		this.top_right1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty uid counts as logged out; the same check guards the share button
				// below and most entries in onClick.
				if (PreferencesUtil.getUid(mContext) == null
						|| ""
								.equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					MainActivity.this.showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							RockActivity.class);
					startActivity(intent);
				}
			}

		});
		this.top_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PreferencesUtil.getUid(mContext) == null
						|| ""
								.equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					MainActivity.this.showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							MainShareActivity.class);
					startActivity(intent);
				}
			}

		});
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		this.botton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the shared static Const.timu_item_str_flag before the dialog opens;
				// botton2 writes 4 instead, so the stored value depends on which bottom button was
				// tapped last.
				Const.timu_item_str_flag = 7;

				View view = MainActivity.this.getLayoutInflater().inflate(
						R.layout.alert_maintype, null);
				showAlert(view);

				// The option views are looked up in the inflated dialog view, not in the activity
				// layout, so they exist only after inflate.
				View type1 = view.findViewById(R.id.main_type1);
				View type2 = view.findViewById(R.id.main_type2);
				View type3 = view.findViewById(R.id.main_type3);
				View type4 = view.findViewById(R.id.main_type4);

				// Each option closes the dialog and then opens TimuHuiguActivity with its own
				// daan_cuoti_data code: type1 to type4 give 5, 6, 7 and 3 here and 8, 9, 10 and 4
				// under botton2, with show_daan_data false in every case.
				type1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 5);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 6);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 7);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 3);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
			}

		});
		// Uses the same four-option dialog as botton1 but passes a different set of codes and a
		// different flag value.
		this.botton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 4;

				View view = MainActivity.this.getLayoutInflater().inflate(
						R.layout.alert_maintype, null);
				showAlert(view);
				View type1 = view.findViewById(R.id.main_type1);
				View type2 = view.findViewById(R.id.main_type2);
				View type3 = view.findViewById(R.id.main_type3);
				View type4 = view.findViewById(R.id.main_type4);

				type1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 8);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 9);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 10);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
				type4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.this.alert.dismiss();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TimuHuiguActivity.class);
						intent.putExtra("daan_cuoti_data", 4);
						intent.putExtra("show_daan_data", false);
						startActivity(intent);
					}
				});
			}

		});

		this.botton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes null to the settings dialog in the base class.
				MainActivity.this.showAlertSetting(null);
			}

		});
		this.botton5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,
						com.torsatra.MoreActivity.class);
				startActivity(intent);
			}

		});
	}

	private void initView() {
		this.main_day1 = (TextView) this.findViewById(R.id.main_day1);
		this.main_day2 = (TextView) this.findViewById(R.id.main_day2);
		this.main_day3 = (TextView) this.findViewById(R.id.main_day3);

		this.main_kemu = (Button) this.findViewById(R.id.main_kemu);
		this.main_moni = (Button) this.findViewById(R.id.main_moni);
		this.main_linian = (Button) this.findViewById(R.id.main_linian);
		this.main_hukao = (Button) this.findViewById(R.id.main_hukao);
		this.main_xuexi = (Button) this.findViewById(R.id.main_xuexi);
		this.main_kaoqing = (Button) this.findViewById(R.id.main_kaoqing);

		// All six feature buttons share this activity's onClick, which picks the target screen by
		// view id.
		this.main_kemu.setOnClickListener(this);
		this.main_moni.setOnClickListener(this);
		this.main_linian.setOnClickListener(this);
		this.main_hukao.setOnClickListener(this);
		this.main_xuexi.setOnClickListener(this);
		this.main_kaoqing.setOnClickListener(this);

		this.logon_view = (LinearLayout) this.findViewById(R.id.main_logon_view);
		this.login_view = (TextView) this.findViewById(R.id.main_login_view);
		this.main_login = (Button) this.findViewById(R.id.main_login);
		this.main_register = (Button) this.findViewById(R.id.main_register);
		this.main_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertLogin();
			}

		});
		this.main_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertRegister();
			}

		});
		// Sets the starting panel state. onStart runs after onCreate and calls referenceLoginUI,
		// which replaces this getLoginN text with the "你好, " + getUname greeting.
		String uid = PreferencesUtil.getUid(mContext);
		if (uid == null || "".equals(uid)) {
			logon_view.setVisibility(View.VISIBLE);
			login_view.setVisibility(View.GONE);
		} else {
			logon_view.setVisibility(View.GONE);
			login_view.setVisibility(View.VISIBLE);
			login_view
					.setText(PreferencesUtil.getLoginN(mContext));
		}
	}

	private void initUpdate() {
		// The version check runs on a worker thread, and only the parsed model is passed to the UI
		// thread.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				final String json = NetUtil.checkver(mContext,
						ToolsUtil.getVersionName(mContext));
				final CheckverModel model = ParserJson.checkverParser(json);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog is closed first, so every early return leaves no spinner on
						// screen. A null model, errcode "1" or "2", or an empty URL ends silently
						// with no prompt.
						dismissProgressDialog();
						if (model == null || "1".equals(model.getErrcode())
								|| "2".equals(model.getErrcode())) {
							return;
						} else {
							if (model.getUrl() == null
									|| "".equals(model.getUrl())) {
								return;
							}

							View view = MainActivity.this
									.getLayoutInflater().inflate(
											R.layout.alert_view, null);
							showAlert(view);
							TextView msg = (TextView) view
									.findViewById(R.id.alert_msg);
							msg.setText("发现新版本,是否立即更新?");
							TextView btn1 = (TextView) view
									.findViewById(R.id.alert_btn1);
							btn1.setText("更新");
							TextView btn2 = (TextView) view
									.findViewById(R.id.alert_btn2);
							// Only btn1 gets new text; btn2 keeps its text from the layout and
							// just closes the alert.
							btn1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									MainActivity.this.alert.dismiss();
									// ACTION_VIEW on the server's URL leaves the download to
									// whatever app handles that link, usually a browser.
									Uri uri = Uri.parse(model.getUrl());
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}

							});
							btn2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									MainActivity.this.alert.dismiss();
								}

							});
						}
					}

				});
			}
		});
	}

	@Override
	protected void referenceLoginUI() {
		String uid = PreferencesUtil.getUid(mContext);
		if (uid == null || "".equals(uid)) {
			logon_view.setVisibility(View.VISIBLE);
			login_view.setVisibility(View.GONE);
		} else {
			logon_view.setVisibility(View.GONE);
			login_view.setVisibility(View.VISIBLE);
			login_view.setText("你好, "
					+ PreferencesUtil.getUname(mContext));
		}
		super.referenceLoginUI();
	}

	/**
	 * A stored date is used without a network call, unless it is missing or getDateToNow gives a
	 * negative count. For example, a result of 42 is shown as 042, while -3 triggers a fresh
	 * fetch.
	 */
	private void initTime() {
		String time = PreferencesUtil.getTime(mContext);
		if (time == null || "".equals(time)) {
			getNetTime();
		} else {
			int day = ToolsUtil.getDateToNow(time);
			if (day >= 0) {
				setDay(day);
			} else {
				getNetTime();
			}
		}
	}

	private void getNetTime() {
		this.showProgressDialog(false);
		// Sends the stored session id to NetUtil.examdate on a worker thread and parses the result
		// into a TimeModel.
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				final String json = NetUtil.examdate(mContext,
						PreferencesUtil.getSesid(mContext));
				final TimeModel model = ParserJson.examdateParser(json);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// A null model or errcode "1" shows the error-1 toast and passes errinfo,
						// or null when there is no model.
						if (model == null || "1".equals(model.getErrcode())) {
							ToolsUtil
									.showError1Toast(mContext, (model == null ? null
											: model.getErrinfo()));
							return;
						} else if ("2".equals(model.getErrcode())) {
							// errcode "2" sends the user to login and shows the error-2 toast;
							// nothing is cached and the digits stay unchanged.
							toLogin();
							ToolsUtil
									.showError2Toast(mContext, model.getErrinfo());
						} else {
							String time = model.getDate();
							// The date is cached, so the next launch can compute the count locally
							// in initTime. No sign check happens here: a negative count reaches
							// setDay and is shown as 000.
							PreferencesUtil.setTime(mContext,
									model.getDate());
							int day = ToolsUtil.getDateToNow(time);
							setDay(day);
						}
					}

				});
			}

		});
	}

	/**
	 * Pads the count to three characters and writes one character per TextView. For example, 7
	 * becomes "007" and 42 becomes "042". A negative value matches no branch and stays "000". For
	 * 1234 the loop sees four characters, but index 3 has no case, so only 1, 2 and 3 are shown.
	 */
	private void setDay(int day) {
		try {
			// pad to three digits, one per TextView
			String day_str = "000";
			if (day >= 0 && day < 10) {
				day_str = "00" + day;
			} else if (day >= 10 && day < 100) {
				day_str = "0" + day;
			} else if (day >= 100) {
				day_str = "" + day;
			}
			for (int i = 0; i < day_str.length(); i++) {
				String temp = day_str.substring(i, i + 1);
				switch (i) {
				case 0:
					this.main_day1.setText(temp);
					break;
				case 1:
					this.main_day2.setText(temp);
					break;
				case 2:
					this.main_day3.setText(temp);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showType(boolean isZhongdian) {
		View view = getLayoutInflater().inflate(R.layout.alert_maintype, null);
		showAlert(view);
		View type1 = view.findViewById(R.id.main_type1);
		View type2 = view.findViewById(R.id.main_type2);
		View type3 = view.findViewById(R.id.main_type3);
		View type4 = view.findViewById(R.id.main_type4);

		type1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.alert.dismiss();
			}

		});
		type2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.alert.dismiss();
			}

		});
		type3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.alert.dismiss();
			}

		});
		type4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.alert.dismiss();
			}

		});
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and is only started in the branch that is chosen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_kemu:
			// This is the only feature with no login check; it opens KemuChooseActivity with
			// category "0", while main_linian opens the same screen with "1" but only after login.
			intent.setClass(MainActivity.this, KemuChooseActivity.class);
			intent.putExtra("category_data", "0");
			startActivity(intent);
			break;
		case R.id.main_moni:
			if (PreferencesUtil.getUid(mContext) != null
					&& !"".equals(PreferencesUtil.getUid(mContext))) {
				intent.setClass(MainActivity.this, KaoshiTimeActivity.class);
				// Tells KaoshiTimeActivity that it was opened from this screen with the value 2.
				intent.putExtra("kaoshi_from_data", 2);
				startActivity(intent);
			} else {
				ToolsUtil.showToast(mContext, "登录后才能使用");
				MainActivity.this.showAlertLogin();
			}
			break;
		case R.id.main_linian:
			if (PreferencesUtil.getUid(mContext) == null
					|| ""
							.equals(PreferencesUtil.getUid(mContext))) {
				ToolsUtil.showToast(mContext, "登录后才能使用");
				MainActivity.this.showAlertLogin();
			} else {
				intent.setClass(MainActivity.this, KemuChooseActivity.class);
				intent.putExtra("category_data", "1");
				startActivity(intent);
			}
			break;
		case R.id.main_hukao:
			if (PreferencesUtil.getUid(mContext) != null
					&& !"".equals(PreferencesUtil.getUid(mContext))) {
				intent.setClass(MainActivity.this, WeiSiliaoActivity.class);
				startActivity(intent);
			} else {
				ToolsUtil.showToast(mContext, "登录后才能使用");
				MainActivity.this.showAlertLogin();
			}
			break;
		case R.id.main_xuexi:
			if (PreferencesUtil.getUid(mContext) != null
					&& !"".equals(PreferencesUtil.getUid(mContext))) {
				intent.setClass(MainActivity.this, HistoryActivity.class);
				startActivity(intent);
			} else {
				ToolsUtil.showToast(mContext, "登录后才能使用");
				MainActivity.this.showAlertLogin();
			}
			break;
		case R.id.main_kaoqing:
			if (PreferencesUtil.getUid(mContext) != null
					&& !"".equals(PreferencesUtil.getUid(mContext))) {
				intent.setClass(MainActivity.this, SudiListActivity.class);
				startActivity(intent);
			} else {
				ToolsUtil.showToast(mContext, "登录后才能使用");
				MainActivity.this.showAlertLogin();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called here, so back opens the base class's exit dialog
		// instead of closing the activity directly.
		super.showExitDialog();
	}

}
