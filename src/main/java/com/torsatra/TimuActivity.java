/*
 * A quiz screen for one stage: it loads the stage's questions from the local database into a
 * ViewPager, fetches more from the network in the background, and saves the score when the user
 * leaves. Every mode (redo all, redo wrong answers, do unanswered, the first load) replaces
 * timuList and builds a new TimuPageAdapter over it. Page p above 0 shows timuList entry p-1, and
 * page 0 has no entry. checkGuanka compares answered and correct counts against a 0.6 ratio to
 * show stage dialogs or toasts. updateDB reads results back from the database, unlocks the next
 * stage, submits the results and then finishes the activity.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.bean.ExercisesModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TimuModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimuActivity extends BaseActivity {

	/**
	 * Intent extra keys. The caller passes the stage, ib and next-stage ids plus a starting page.
	 * IB_ID_DATA and STAGE_ID_DATA are reused when starting JinduActivity.
	 */
	public static final String	STAGE_ID_DATA			= "stage_id_data";
	public static final String	IB_ID_DATA				= "ib_id_data";
	public static final String	STAGE_ID_NEXT_DATA		= "stage_id_next_data";
	public static final String	CURRENT_INDEX_DATA		= "current_index_data";

	private String				stage_id;
	private String				ib_id;
	/**
	 * Every check here treats null or "0" as "no next stage", which suppresses unlocking and the
	 * stage-end dialogs and toasts.
	 */
	private String				stage_id_next;
	/**
	 * The page shown after the first load and after a successful network load when the cache was
	 * empty. It defaults to 0.
	 */
	private int					currentIndex;

	private ViewPager			viewPager;
	/**
	 * Replaced as a whole by each mode rather than edited in place. Only botton1 and the redo
	 * loops change its entries.
	 */
	public ArrayList<TimuModel>	timuList;
	private TimuPageAdapter		adapter;
	/**
	 * Set only by onPageSelected, so it stays 0 until a page-selected event arrives. finishDati
	 * stores it through updateDB, and checkGuanka compares it with 30.
	 */
	private int					pageIndex;

	/**
	 * These labels also hold state: a botton1 click marks or unmarks by comparing the label's
	 * current text with BIAOZHU_ZHONGDIAN.
	 */
	private static final String	BIAOZHU_ZHONGDIAN	= "标注重点";
	private static final String	BIAOZHU_QUXIAO		= "取消标注";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timu_layout);
		stage_id = getIntent().getStringExtra(STAGE_ID_DATA);
		ib_id = getIntent().getStringExtra(IB_ID_DATA);
		stage_id_next = getIntent().getStringExtra(STAGE_ID_NEXT_DATA);
		currentIndex = getIntent().getIntExtra(CURRENT_INDEX_DATA, 0);
		// A shared static value read outside this class. Full-list modes set it to 12 and
		// wrong-answer modes set it to 4.
		Const.timu_item_str_flag = 12;
		viewPager = (ViewPager) findViewById(R.id.timu_page);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps pageIndex in step with the pager so that botton1 and finishDati act on the
				// visible page.
				pageIndex = position;
				// Page 0 has no question, so its label is reset to the "mark" text. Other pages
				// show "unmark" when entry p-1 has iszhongdian 1.
				if (pageIndex > 0) {
					if (timuList != null && timuList.size() != 0) {
						if (timuList.get(position - 1).getIszhongdian() == 1) {
							 botton1_text.setText(BIAOZHU_QUXIAO);
						} else {
							 botton1_text.setText(BIAOZHU_ZHONGDIAN);
						}
					}
				} else {
					 botton1_text.setText(BIAOZHU_ZHONGDIAN);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// initData runs last so that initBottom has set the botton1 label before setCurrentItem in
		// initData can fire onPageSelected and change it.
		initTop();
		initBottom();
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		// The top-left button and the system back key both go through finishDati, so answers are
		// always saved before the screen closes.
		top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishDati();
			}
		});

		top_right1.setVisibility(View.VISIBLE);

		top_right1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged in means a uid that is neither null nor empty. checkGuanka uses the same
				// test. Otherwise a toast is shown and the login alert opens.
				if (PreferencesUtil.getUid(mContext) != null && !"".equals(PreferencesUtil.getUid(mContext))) {
					Intent intent = new Intent();
					intent.setClass(TimuActivity.this, RockActivity.class);
					startActivity(intent);
				} else {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}

			}
		});

		top_right2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PreferencesUtil.getUid(mContext) != null && !"".equals(PreferencesUtil.getUid(mContext))) {
					Intent intent = new Intent();
					intent.setClass(TimuActivity.this, MainShareActivity.class);
					startActivity(intent);
				} else {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				}
			}
		});
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		 botton1_icon.setBackgroundResource(R.drawable.ic_operatebar_markfocus);
		 botton1_text.setText(BIAOZHU_ZHONGDIAN);

		 botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_allredo);
		 botton2_text.setText("全部重做");

		 botton3_icon.setBackgroundResource(R.drawable.ic_operatebar_wrongredo);
		 botton3_text.setText("错题重做");

		 botton4_icon.setBackgroundResource(R.drawable.ic_operatebar_search);
		 botton4_text.setText("进度查询");

		 botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		 botton5_text.setText("设置");

		 botton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (pageIndex > 0) {
						// The label's current text chooses the action, so the label must stay in
						// step with the entry's iszhongdian. onPageSelected and this handler keep
						// it so.
						if (BIAOZHU_ZHONGDIAN.equals( botton1_text.getText())) {
							String eq_id = timuList.get(pageIndex - 1).getEq_id();
							// The database row is written first, then the in-memory model, then
							// the adapter is notified so the page redraws with the new mark.
							DBAdapter.createDBAdapter(mContext).updateTimuIszhongdian(1, eq_id, ib_id, stage_id, PreferencesUtil.getUid(mContext));
							timuList.get(pageIndex - 1).setIszhongdian(1);
							 botton1_text.setText(BIAOZHU_QUXIAO);
							ToolsUtil.showToast(mContext, "标注重点成功");
							adapter.notifyDataSetChanged();
						} else {
							String eq_id = timuList.get(pageIndex - 1).getEq_id();
							DBAdapter.createDBAdapter(mContext).updateTimuIszhongdian(0, eq_id, ib_id, stage_id, PreferencesUtil.getUid(mContext));
							timuList.get(pageIndex - 1).setIszhongdian(0);
							 botton1_text.setText(BIAOZHU_ZHONGDIAN);
							ToolsUtil.showToast(mContext, "取消标注成功");
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception ex) {
					// If the database update throws, the model flag and the label are left as they
					// were, because both are set after that call.
					ex.printStackTrace();
				}

			}
		});

		 botton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 12;
				showProgressDialog(true);
				// Redo all: reloads every question of the stage and ib for the current uid, and
				// recomputes which entries show their theme.
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				// Only the in-memory issuccess flags are reset. The database rows are untouched
				// here, and updateDB later reads its counts from the database.
				for (int i = 0; i < timuList.size(); i++) {
					timuList.get(i).setIssuccess(0);
				}
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
				viewPager.setAdapter(adapter);
				dismissProgressDialog();
			}
		});

		 botton3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 4;
				showProgressDialog(true);
				// The "2" query supplies the list this wrong-answer redo works on. An empty result
				// leaves the old adapter bound and shows a toast.
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				if (timuList != null && timuList.size() != 0) {
					for (int i = 0; i < timuList.size(); i++) {
						timuList.get(i).setIssuccess(0);
					}
					adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
					viewPager.setAdapter(adapter);
					dismissProgressDialog();
				} else {
					ToolsUtil.showToast(mContext, "还未出现错题");
					dismissProgressDialog();
				}

			}
		});

		 botton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TimuActivity.this, JinduActivity.class);
				intent.putExtra(IB_ID_DATA, ib_id);
				intent.putExtra(STAGE_ID_DATA, stage_id);
				// Request code 0. onActivityResult switches only on the result code that
				// JinduActivity returns.
				startActivityForResult(intent, 0);
			}
		});

		 botton5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current adapter so the settings alert can act on the pages on screen.
				showAlertSetting(adapter);
			}
		});
	}

	/**
	 * First load: the cached questions come up at once, and initNet brings in newer ones from the
	 * server.
	 */
	private void initData() {
		this.showProgressDialog(true);
		timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
		initShowTiGan();
		if (timuList != null && timuList.size() != 0) {
			// Only this branch closes the progress dialog. When the cache is empty, the dialog
			// stays open until initNet's UI callback closes it.
			this.dismissProgressDialog();
			adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentIndex);
			// Runs after setCurrentItem, so pageIndex reflects the starting page only if the pager
			// reported a selection.
			checkGuanka();
			// The last cached eq_id is sent so the server can return only later questions. An
			// empty cache sends "0", which also tells initNet to rebind the pager.
			String lid = timuList.get(timuList.size() - 1).getEq_id();
			initNet(lid);
		} else {
			initNet("0");
		}
		// Runs in every case, whether or not the cache was empty.
		startDati();
	}

	/**
	 * Decides, from the current timuList, whether to show a stage-end dialog or toast. It returns
	 * early on a null or empty list.
	 */
	public void checkGuanka() {
		if (timuList == null || timuList.size() == 0) {
			return;
		}

		// Logged-out users get a trial limited to the first ten questions.
		if (PreferencesUtil.getUid(mContext) == null || "".equals(PreferencesUtil.getUid(mContext))) {
			boolean isElse = false;
			final int count = 10;
			// With 7 questions realCount is 7. With 25 it is 10, so only entries 0 to 9 are
			// checked.
			int realCount = count <= timuList.size() ? count : timuList.size();
			for (int i = 0; i < realCount; i++) {
				if (timuList.get(i).getIssuccess() == 0) {
					isElse = true;
					break;
				}
			}
			// The dialog appears only when none of the checked entries has issuccess 0. Its
			// buttons lead to the login or register alerts.
			if (!isElse) {
				View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
				TextView msg = (TextView) v.findViewById(R.id.alert_msg);
				msg.setText("您的试用题已完成,如想继续做题,请登录");
				TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
				btn1.setText("登录");
				TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
				btn2.setText("注册新用户");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
						showAlertLogin();
					}
				});
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
						showAlertRegister();
					}
				});
				showAlert(v);
			}
		} else {
			// isElse becomes true as soon as any entry in the whole list still has issuccess 0.
			boolean isElse = false;
			for (int i = 0; i < timuList.size(); i++) {
				if (timuList.get(i).getIssuccess() == 0) {
					isElse = true;
					break;
				}
			}
			// Full dialogs appear only when pageIndex is exactly 30. Any other page falls through
			// to the toast-only branch below.
			if (pageIndex == 30) {
				if (isElse) {
					// The "1" query's size, divided by timuList's size, is the ratio compared with
					// 0.6 in the branches below.
					ArrayList<TimuModel> list = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("1", stage_id, ib_id, PreferencesUtil.getUid(mContext));
					if (list == null || list.size() == 0) {
						if (stage_id_next != null && !"0".equals(stage_id_next)) {
							View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
							// The alert is shown before its texts are set. The same inflated view
							// is changed afterwards, so the texts still appear.
							showAlert(v);
							TextView msg = (TextView) v.findViewById(R.id.alert_msg);
							msg.setText("您有未做题，且本关不及格,下一关无法打开");
							TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
							btn1.setText("重闯本关");
							TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
							btn2.setText("做未做题");
							TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
							btn3.setText("结束闯关");
							ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
							line3.setVisibility(View.VISIBLE);
							btn3.setVisibility(View.VISIBLE);
							btn1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									Const.timu_item_str_flag = 12;
									showProgressDialog(true);
									timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
									initShowTiGan();
									for (int i = 0; i < timuList.size(); i++) {
										timuList.get(i).setIssuccess(0);
									}
									adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
									viewPager.setAdapter(adapter);
									dismissProgressDialog();
								}
							});
							btn2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									showProgressDialog(true);
									// The "0" query supplies the list for the "do unanswered"
									// button. Its entries are reset to issuccess 0 and bound to a
									// new adapter.
									timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("0", stage_id, ib_id, PreferencesUtil.getUid(mContext));
									for (int i = 0; i < timuList.size(); i++) {
										timuList.get(i).setIssuccess(0);
									}
									adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
									viewPager.setAdapter(adapter);
									dismissProgressDialog();
								}
							});
							btn3.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
					} else {
						// With 20 questions and 12 rows from the "1" query, 12/20 = 0.6 passes.
						// With 11 rows, 0.55 does not.
						if ((double) list.size() / (double) timuList.size() >= 0.6) {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
								showAlert(v);
								TextView msg = (TextView) v.findViewById(R.id.alert_msg);
								msg.setText("您有未做题，但恭喜您下一关已经成功打开");
								TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
								btn1.setText("闯下一关");
								TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
								btn2.setText("做未做题");
								TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
								btn3.setText("结束闯关");
								ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
								line3.setVisibility(View.VISIBLE);
								btn3.setVisibility(View.VISIBLE);
								btn1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										// "Next stage" just saves and closes through finishDati.
										// The next stage is actually unlocked by updateDB when the
										// ratio reaches 0.6.
										finishDati();
									}
								});
								btn2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("0", stage_id, ib_id, PreferencesUtil.getUid(mContext));
										for (int i = 0; i < timuList.size(); i++) {
											timuList.get(i).setIssuccess(0);
										}
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
										viewPager.setAdapter(adapter);
										dismissProgressDialog();
									}
								});
								btn3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						} else {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
								showAlert(v);
								TextView msg = (TextView) v.findViewById(R.id.alert_msg);
								msg.setText("您有未做题，且本关不及格,下一关无法打开");
								TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
								btn1.setText("重闯本关");
								TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
								btn2.setText("做未做题");
								TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
								btn3.setText("结束闯关");
								ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
								line3.setVisibility(View.VISIBLE);
								btn3.setVisibility(View.VISIBLE);
								btn1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										Const.timu_item_str_flag = 12;
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
										initShowTiGan();
										for (int i = 0; i < timuList.size(); i++) {
											timuList.get(i).setIssuccess(0);
										}
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
										viewPager.setAdapter(adapter);
										dismissProgressDialog();
									}
								});
								btn2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("0", stage_id, ib_id, PreferencesUtil.getUid(mContext));
										for (int i = 0; i < timuList.size(); i++) {
											timuList.get(i).setIssuccess(0);
										}
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
										viewPager.setAdapter(adapter);
										dismissProgressDialog();
									}
								});
								btn3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						}
					}
				} else {
					// Every question has an answer here, so the dialogs offer wrong-answer redo in
					// place of "do unanswered".
					ArrayList<TimuModel> list = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("1", stage_id, ib_id, PreferencesUtil.getUid(mContext));
					if (list == null || list.size() == 0) {
						if (stage_id_next != null && !"0".equals(stage_id_next)) {
							View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
							showAlert(v);
							TextView msg = (TextView) v.findViewById(R.id.alert_msg);
							msg.setText("很遗憾，本关不及格,下一关无法打开");
							TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
							btn1.setText("重闯本关");
							TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
							btn2.setText("错题重做");
							TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
							btn3.setText("结束闯关");
							ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
							line3.setVisibility(View.VISIBLE);
							btn3.setVisibility(View.VISIBLE);
							btn1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									Const.timu_item_str_flag = 12;
									showProgressDialog(true);
									timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
									initShowTiGan();

									for (int i = 0; i < timuList.size(); i++) {
										timuList.get(i).setIssuccess(0);
									}
									adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
									viewPager.setAdapter(adapter);
									dismissProgressDialog();
								}
							});
							btn2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									Const.timu_item_str_flag = 4;
									showProgressDialog(true);
									timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
									initShowTiGan();

									if (timuList != null && timuList.size() != 0) {
										for (int i = 0; i < timuList.size(); i++) {
											timuList.get(i).setIssuccess(0);
										}
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
										viewPager.setAdapter(adapter);
										dismissProgressDialog();
									} else {
										ToolsUtil.showToast(mContext, "还未出现错题");
										dismissProgressDialog();
									}
								}
							});
							btn3.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
						}
					} else {
						// This is the same 0.6 test as above, but the message reports the unlock
						// without mentioning unanswered questions.
						if ((double) list.size() / (double) timuList.size() >= 0.6) {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
								showAlert(v);
								TextView msg = (TextView) v.findViewById(R.id.alert_msg);
								msg.setText("恭喜您，下一关已经成功打开");
								TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
								btn1.setText("闯下一关");
								TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
								btn2.setText("错题重做");
								TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
								btn3.setText("结束闯关");
								ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
								line3.setVisibility(View.VISIBLE);
								btn3.setVisibility(View.VISIBLE);
								btn1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										finishDati();
									}
								});
								btn2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										Const.timu_item_str_flag = 4;
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
										initShowTiGan();

										if (timuList != null && timuList.size() != 0) {
											for (int i = 0; i < timuList.size(); i++) {
												timuList.get(i).setIssuccess(0);
											}
											adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
											viewPager.setAdapter(adapter);
											dismissProgressDialog();
										} else {
											ToolsUtil.showToast(mContext, "还未出现错题");
											dismissProgressDialog();
										}
									}
								});
								btn3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						} else {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
								showAlert(v);
								TextView msg = (TextView) v.findViewById(R.id.alert_msg);
								msg.setText("很遗憾，本关不及格,下一关无法打开");
								TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
								btn1.setText("重闯本关");
								TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
								btn2.setText("错题重做");
								TextView btn3 = (TextView) v.findViewById(R.id.alert_btn3);
								btn3.setText("结束闯关");
								ImageView line3 = (ImageView) v.findViewById(R.id.alert_line3);
								line3.setVisibility(View.VISIBLE);
								btn3.setVisibility(View.VISIBLE);
								btn1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										Const.timu_item_str_flag = 12;
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
										initShowTiGan();
										for (int i = 0; i < timuList.size(); i++) {
											timuList.get(i).setIssuccess(0);
										}
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
										viewPager.setAdapter(adapter);
										dismissProgressDialog();
									}
								});
								btn2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										Const.timu_item_str_flag = 4;
										showProgressDialog(true);
										timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
										initShowTiGan();

										if (timuList != null && timuList.size() != 0) {
											for (int i = 0; i < timuList.size(); i++) {
												timuList.get(i).setIssuccess(0);
											}
											adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
											viewPager.setAdapter(adapter);
											dismissProgressDialog();
										} else {
											ToolsUtil.showToast(mContext, "还未出现错题");
											dismissProgressDialog();
										}
									}
								});
								btn3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
							}
						}
					}
				}
			} else {
				// Away from page 30, only a fully answered list is judged, and the result is shown
				// as toasts plus showGuankaAlert on failure.
				if (!isElse) {
					ArrayList<TimuModel> list = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("1", stage_id, ib_id, PreferencesUtil.getUid(mContext));
					if (list == null || list.size() == 0) {
						if (stage_id_next != null && !"0".equals(stage_id_next)) {
							ToolsUtil.showToast(mContext, "您正确率小于60%，无法打开下一关");
							showGuankaAlert();
						}
					} else {
						// Example: 10 questions with 5 rows from the "1" query gives 0.5, so the
						// failure toast and showGuankaAlert follow.
						if ((double) list.size() / (double) timuList.size() >= 0.6) {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								ToolsUtil.showToast(mContext, "下一关卡已经打开");
							}
						} else {
							if (stage_id_next != null && !"0".equals(stage_id_next)) {
								ToolsUtil.showToast(mContext, "您正确率小于60%，无法打开下一关");
								showGuankaAlert();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Two-button follow-up shown after a failing ratio: one button reloads the wrong-answer list,
	 * the other restarts the whole stage.
	 */
	private void showGuankaAlert() {
		View v = this.getLayoutInflater().inflate(R.layout.alert_view, null);
		showAlert(v);
		TextView msg = (TextView) v.findViewById(R.id.alert_msg);
		msg.setText("继续本关答题?");
		TextView btn1 = (TextView) v.findViewById(R.id.alert_btn1);
		btn1.setText("错题重做");
		TextView btn2 = (TextView) v.findViewById(R.id.alert_btn2);
		btn2.setText("重新闯关");

		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				Const.timu_item_str_flag = 4;
				showProgressDialog(true);
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();

				if (timuList != null && timuList.size() != 0) {
					for (int i = 0; i < timuList.size(); i++) {
						timuList.get(i).setIssuccess(0);
					}
					adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
					viewPager.setAdapter(adapter);
					dismissProgressDialog();
				} else {
					ToolsUtil.showToast(mContext, "还未出现错题");
					dismissProgressDialog();
				}
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				Const.timu_item_str_flag = 12;
				showProgressDialog(true);
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				for (int i = 0; i < timuList.size(); i++) {
					timuList.get(i).setIssuccess(0);
				}
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
				viewPager.setAdapter(adapter);
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Marks the first question of each run of equal non-empty themes so that the theme text is
	 * shown once per run.
	 */
	private void initShowTiGan() {
		if (timuList == null || timuList.size() == 0) {
			return;
		} else {
			String theme = "";
			for (int i = 0; i < timuList.size(); i++) {
				String t = timuList.get(i).getEqt_theme();
				// An empty theme does not reset the remembered theme. Themes [A, A, "", B, A] give
				// true, false, false, true, true, and [A, "", A] gives true, false, false.
				if (t == null || "".equals(t)) {
					timuList.get(i).setShowTiGan(false);
				} else {
					if (theme.equals(timuList.get(i).getEqt_theme())) {
						timuList.get(i).setShowTiGan(false);
					} else {
						timuList.get(i).setShowTiGan(true);
						theme = timuList.get(i).getEqt_theme();
					}
				}
			}
		}
	}

	/**
	 * Fetches questions after lid, stores them in the database on the task manager's thread, then
	 * returns to the UI thread to update the screen.
	 */
	private void initNet(final String lid) {

		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				final String json = NetUtil.exercises(mContext, stage_id, ib_id, PreferencesUtil.getSesid(mContext), lid);
				final ExercisesModel model = ParserJson.exercisesParser(json);
				// A null model, or error code 1 or 2, stores nothing. The UI callback below still
				// runs, so the progress dialog always closes.
				if (model == null || "1".equals(model.getErrcode()) || "2".equals(model.getErrcode())) {
				} else {
					ArrayList<TimuModel> netList = model.getQuestion();
					for (int i = 0; i < netList.size(); i++) {
						TimuModel tmodel = netList.get(i);
						// Each fetched question becomes one database row under the current ib,
						// stage and uid.
						DBAdapter.createDBAdapter(mContext).addTimu(tmodel.getEq_id(), tmodel.getEqt_theme(), tmodel.getEq_question(), tmodel.getA(), tmodel.getB(), tmodel.getC(), tmodel.getD(), tmodel.getE(),
								tmodel.getResult(), tmodel.getExplain(), ib_id, stage_id, PreferencesUtil.getUid(mContext));
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						// Only the empty-cache load re-reads and rebinds. When lid is a real
						// eq_id, the new rows reach the screen only on a later reload.
						if ("0".equals(lid)) {
							timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
							initShowTiGan();
							if (model == null || "1".equals(model.getErrcode())) {
								// A null model and error code 1 share the first error toast. When
								// the model is null, null is passed as the error message.
								ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
							} else if ("2".equals(model.getErrcode())) {
								// Error code 2 sends the user to the login flow and then shows the
								// second error toast with the server's message.
								toLogin();
								ToolsUtil.showError2Toast(mContext, model.getErrinfo());
							} else {
								// A new adapter for the list just read: one built by a button
								// meanwhile still holds the list it was given.
								adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
								viewPager.setAdapter(adapter);
								viewPager.setCurrentItem(currentIndex);
							}
						}
					}
				});

			}
		});

	}

	/**
	 * Notifies the server, with the session id, that answering has started. It runs on the task
	 * manager's thread and ignores the result.
	 */
	private void startDati() {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				NetUtil.ansrstart(mContext, PreferencesUtil.getSesid(mContext));
			}
		});
	}

	private void finishDati() {
		// Passing false saves the answers without clearing them. The current page index is stored
		// along with the score.
		updateDB(false,pageIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch looks only at the result code. Codes 11, 22 and 33 rebuild the list like the
		// matching bottom buttons, 44 opens settings, and 55 jumps to a page.
		switch (resultCode) {
			case 11:// 全部重做
				showProgressDialog(true);
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				for (int i = 0; i < timuList.size(); i++) {
					timuList.get(i).setIssuccess(0);
				}
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
				viewPager.setAdapter(adapter);
				dismissProgressDialog();
			break;
			case 22:// 错题重做
				showProgressDialog(true);
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("2", stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				// As with the bottom button, with no wrong answers the current adapter is kept.
				if (timuList != null && timuList.size() != 0) {
					for (int i = 0; i < timuList.size(); i++) {
						timuList.get(i).setIssuccess(0);
					}
					adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
					viewPager.setAdapter(adapter);
				} else {
					ToolsUtil.showToast(mContext, "还未出现错题");
				}
				dismissProgressDialog();
			break;
			case 33:// 做未做题
				showProgressDialog(true);
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti("0", stage_id, ib_id, PreferencesUtil.getUid(mContext));
				initShowTiGan();
				for (int i = 0; i < timuList.size(); i++) {
					timuList.get(i).setIssuccess(0);
				}
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, stage_id, true, false, true, false);
				viewPager.setAdapter(adapter);
				dismissProgressDialog();
			break;
			case 44:// 设置
				this.showAlertSetting(adapter);
			break;
			case 55:
				// Code 55 carries the target page in the "jindu_index_data" extra. When it is
				// absent, page 0 is used.
				int item = data.getIntExtra("jindu_index_data", 0);
				viewPager.setCurrentItem(item);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finishDati();
	}

	/**
	 * Shows a progress dialog, then on the task thread scores the stage from the database, records
	 * it, may unlock the next stage, optionally clears answers, finishes the activity and submits
	 * the results.
	 */
	private void updateDB(final boolean clearDaan,final int index) {
		if (clearDaan) {
			this.showProgressDialog(false, "正在清空答案,请稍候");
		} else {
			this.showProgressDialog(false, "正在保存答案,请稍候");
		}
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}

			@Override
			public void execute() {
				try {
					// Results come from the database, not from timuList, so only answers already
					// written to the database are counted.
					ArrayList<TimuModel> temp = DBAdapter.createDBAdapter(mContext).queryTimuAll(stage_id, ib_id, PreferencesUtil.getUid(mContext));
					if (temp == null || temp.size() == 0) {
						// With no stored questions there is nothing to score, so the activity
						// finishes without submitting anything.
						dismissProgressDialog();
                        finish();
					} else {
						int success = 0;
						JSONObject obj  = new JSONObject();
						JSONArray array = new JSONArray();
						for (int i = 0; i < temp.size(); i++) {
							TimuModel m = temp.get(i);
							JSONObject o = new JSONObject();
							o.put("id", m.getEq_id());
							if (m.getIssuccess() == 1) {
								o.put("res", "1");
								success++;
							} else {
								o.put("res", "0");
							}
							array.put(o);
						}

						// The submitted body has the form {"data":[{"id":eq_id,"res":"1" or
						// "0"}]}, with one object per question in query order.
						obj.put("data", array);

						// The success count and the page index are saved for this stage before the
						// unlock check.
						DBAdapter.createDBAdapter(mContext).updateGuankaSuccessnum(success, index, stage_id, ib_id, PreferencesUtil.getUid(mContext));
						// Example: 10 questions with 6 correct gives 0.6, which sets isopen to 1
						// on stage_id_next. With 5 correct the next stage stays as it was.
						if ((double) success / (double) temp.size() >= 0.6 && stage_id_next != null && !"0".equals(stage_id_next)) {
							DBAdapter.createDBAdapter(mContext).updateGuankaIsopen(1, stage_id_next, ib_id, PreferencesUtil.getUid(mContext));
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToolsUtil.showToast(mContext, "下一关卡已经打开");
								}
							});
						}
						if (clearDaan) {
							// Answers are cleared only after the score has been computed, so the
							// clear does not affect the saved count.
							DBAdapter.createDBAdapter(mContext).updateTimuClear(ib_id, PreferencesUtil.getUid(mContext));
						}
						dismissProgressDialog();
                        // finish is requested before the submit call, which still runs on the task
                        // thread afterwards. If any step throws, only the stack trace is printed
                        // and the activity stays open.
                        finish();
						NetUtil.subresault(mContext, obj.toString(), PreferencesUtil.getSesid(mContext));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
}
