/*
 * Pages through questions loaded from the local database, in one of several modes chosen by an
 * integer extra, and lets the user mark or unmark the current question. onCreate reads the intent
 * extras first, because initBottom reads isKaoshiFlag and initData reads the mode and showDaan. It
 * then registers the page listener, builds the bars and loads the list into a TimuPageAdapter. The
 * page listener and the mark button share pageIndex and timuList: page 0 has no question of its
 * own, and page n maps to timuList entry n-1. Marking writes the database first, then mirrors the
 * change in the in-memory model and the button label.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TikuModel;
import com.torsatra.model.TimuModel;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class TimuHuiguActivity extends BaseActivity {
	private ViewPager viewPager;
	private int pageIndex;
	private TimuPageAdapter adapter;

	// 按钮名称
	private static final String BIAOZHU_ZHONGDIAN = "标注重点";
	private static final String BIAOZHU_QUXIAO = "取消标注";

	// 选项传递数据
	private String ib_id;
	/**
	 * Selects the loading mode in initData and defaults to 0. Values outside 0 to 12 load nothing
	 * and leave timuList empty.
	 */
	private int daan_zuoti_flag;
	/**
	 * Controls whether the adapter shows answers. It is read from the intent with a default of
	 * true, but initData forces it to false for modes 0 and 12, and for mode 1 when it arrives
	 * true.
	 */
	private boolean showDaan;
	private boolean isKaoshiFlag;
	/**
	 * Passed on unchanged to the redo screen; defaults to 1.
	 */
	private int kaoshi_flag = 1;
	/**
	 * These are the extra keys used to start this screen; the redo button repeats two of these
	 * values as string literals.
	 */
	public static final String IB_ID_DATA = "ib_id_data";
	public static final String DAAN_CUOTI_DATA = "daan_cuoti_data";
	public static final String ISKAOSHI_FLAG_DATA = "iskaoshi_flag_data";
	public static final String SHOW_DAAN_DATA = "show_daan_data";
	public static final String SHITI_KAOSHI_FLAG_DATA = "shiti_kaoshi_flag_data";

	/**
	 * Starts empty and is appended to by modes 5 to 10; every other mode replaces it with a query
	 * result.
	 */
	private ArrayList<TimuModel> timuList = new ArrayList<TimuModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timu_layout);

		ib_id = getIntent().getStringExtra(IB_ID_DATA);
		daan_zuoti_flag = getIntent().getIntExtra(DAAN_CUOTI_DATA, 0);
		showDaan = getIntent().getBooleanExtra(SHOW_DAAN_DATA, true);
		isKaoshiFlag = getIntent().getBooleanExtra(ISKAOSHI_FLAG_DATA, false);
		kaoshi_flag = getIntent().getIntExtra(SHITI_KAOSHI_FLAG_DATA, 1);

		viewPager = (ViewPager) findViewById(R.id.timu_page);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 has no question, so only later pages look up entry position-1. For
				// example, page 3 reads timuList.get(2) and shows the unmark label if that item's
				// flag is 1.
				pageIndex = position;
				if (pageIndex > 0) {
					if (timuList.get(position - 1).getIszhongdian() == 1) {
						botton1_text.setText(BIAOZHU_QUXIAO);
					} else {
						botton1_text.setText(BIAOZHU_ZHONGDIAN);
					}
				} else {
					botton1_text.setText(BIAOZHU_ZHONGDIAN);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		initTop();
		initBottom();
		initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_right1.setVisibility(View.VISIBLE);
		top_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both top-right actions need a stored user id; a null or empty id shows a toast
				// and the login prompt instead of starting the next screen.
				if (PreferencesUtil.getUid(mContext) == null
						|| "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(TimuHuiguActivity.this, RockActivity.class);
					startActivity(intent);
				}
			}
		});
		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreferencesUtil.getUid(mContext) == null
						|| "".equals(PreferencesUtil.getUid(mContext))) {
					ToolsUtil.showToast(mContext, "登录后才能使用");
					showAlertLogin();
				} else {
					Intent intent = new Intent();
					intent.setClass(TimuHuiguActivity.this,
							MainShareActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		botton1_icon.setBackgroundResource(R.drawable.ic_operatebar_markfocus);
		botton1_text.setText(BIAOZHU_ZHONGDIAN);
		botton2.setVisibility(View.GONE);

		// Only exam review offers redo. It reopens the exam screen for the same bank with
		// isjiaojuan_data set to 2, then finishes this screen so it is not left on the back stack.
		if (isKaoshiFlag) {
			botton3_icon.setBackgroundResource(R.drawable.ic_operatebar_allredo);
			botton3_text.setText("全部重做");

			botton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TimuHuiguActivity.this,
							KaoshiInfoActivity.class);
					intent.putExtra("ib_id_data", ib_id);
					intent.putExtra("shiti_kaoshi_flag_data",
							kaoshi_flag);
					intent.putExtra("isjiaojuan_data", 2);
					startActivity(intent);
					TimuHuiguActivity.this.finish();
				}
			});
		} else {
			botton3.setVisibility(View.GONE);
		}

		botton4.setVisibility(View.GONE);

		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");

		botton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Nothing happens on page 0. The database row keyed by question id, bank id
					// and user id is updated before the in-memory flag. If that update throws, the
					// exception is only logged and the model and label stay unchanged.
					if (pageIndex > 0) {
						if (BIAOZHU_ZHONGDIAN.equals(botton1_text.getText())) {
							String eq_id = timuList.get(pageIndex - 1)
									.getEq_id();
							DBAdapter.createDBAdapter(mContext)
									.updateTimuIszhongdian(
											1,
											eq_id,
											ib_id,
											null,
											PreferencesUtil
													.getUid(mContext));
							timuList.get(pageIndex - 1).setIszhongdian(1);

							botton1_text.setText(BIAOZHU_QUXIAO);
							ToolsUtil.showToast(mContext, "标注重点成功");

							// 通知页面数据更改
							adapter.notifyDataSetChanged();
						} else {
							String eq_id = timuList.get(pageIndex - 1)
									.getEq_id();
							DBAdapter.createDBAdapter(mContext)
									.updateTimuIszhongdian(
											0,
											eq_id,
											ib_id,
											null,
											PreferencesUtil
													.getUid(mContext));
							timuList.get(pageIndex - 1).setIszhongdian(0);

							botton1_text.setText(BIAOZHU_ZHONGDIAN);
							ToolsUtil.showToast(mContext, "取消标注成功");

							// 通知页面数据更改
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		botton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertSetting(adapter);
			}
		});
	}

	// 按传入的模式加载题目列表
	private void initData() {
		showProgressDialog(true);
		// Modes 0 and 12 run the same answer query for this bank and hide answers; modes 2 and 11
		// run the same marked-question query for this bank.
		if (daan_zuoti_flag == 0) {
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuDaan("0",
					ib_id, PreferencesUtil.getUid(mContext));
			showDaan = false;
		} else if (daan_zuoti_flag == 1) {
			// Mode 1 loads this bank's wrong answers either way. When showDaan arrived true it is
			// turned off; otherwise each item's issuccess is reset to 0.
			if (showDaan) {
				timuList = DBAdapter.createDBAdapter(mContext)
						.queryTimuCuoti("2", null, ib_id,
								PreferencesUtil.getUid(mContext));
				showDaan = false;
			} else {
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti(
						"2", null, ib_id, PreferencesUtil.getUid(mContext));
				for (int i = 0; i < timuList.size(); i++) {
					timuList.get(i).setIssuccess(0);
				}
			}
		} else if (daan_zuoti_flag == 2) {
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuZhongdian(
					"1", ib_id, PreferencesUtil.getUid(mContext));
		} else if (daan_zuoti_flag == 3) {
			// Modes 3 and 4 query across all banks without ib_id and reset issuccess on every
			// item.
			timuList = DBAdapter.createDBAdapter(mContext)
					.queryTimuMainZhongdian("1",
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 4) {
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuMainCuoti(
					"2", PreferencesUtil.getUid(mContext));
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 5) {
			// Modes 5 to 10 first list banks with queryTikuAll, varying its boolean and type
			// argument: true with "0" for 5 and 8, false with "2" for 6 and 9, false with "1" for
			// 7 and 10. They then append each bank's marked questions (5 to 7) or wrong questions
			// (8 to 10) in bank order and reset issuccess to 0.
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(true,
							PreferencesUtil.getRankData(mContext),
							"0", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuZhongdian("1", tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 6) {
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(false,
							PreferencesUtil.getRankData(mContext),
							"2", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuZhongdian("1", tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 7) {
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(false,
							PreferencesUtil.getRankData(mContext),
							"1", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuZhongdian("1", tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 8) {
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(true,
							PreferencesUtil.getRankData(mContext),
							"0", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuCuoti("2", null, tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 9) {
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(false,
							PreferencesUtil.getRankData(mContext),
							"2", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuCuoti("2", null, tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 10) {
			ArrayList<TikuModel> tikuList = DBAdapter.createDBAdapter(mContext)
					.queryTikuAll(false,
							PreferencesUtil.getRankData(mContext),
							"1", null, null,
							PreferencesUtil.getUid(mContext));
			for (int i = 0; i < tikuList.size(); i++) {
				TikuModel tikuM = tikuList.get(i);
				ArrayList<TimuModel> tempList = DBAdapter.createDBAdapter(
						mContext).queryTimuCuoti("2", null, tikuM.getIb_id(),
						PreferencesUtil.getUid(mContext));
				for (int j = 0; j < tempList.size(); j++) {
					timuList.add(tempList.get(j));
				}
			}
			for (int i = 0; i < timuList.size(); i++) {
				timuList.get(i).setIssuccess(0);
			}
		} else if (daan_zuoti_flag == 11) {
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuZhongdian(
					"1", ib_id, PreferencesUtil.getUid(mContext));
		} else if (daan_zuoti_flag == 12) {
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuDaan("0",
					ib_id, PreferencesUtil.getUid(mContext));
			showDaan = false;
		}

		// All queries above run synchronously, so the dialog closes before the adapter is built.
		// The adapter receives the final showDaan, which is why that flag is settled inside the
		// branches.
		dismissProgressDialog();
		adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, false,
				showDaan, true, false);
		viewPager.setAdapter(adapter);
	}

}
