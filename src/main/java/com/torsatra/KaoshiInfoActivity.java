/*
 * Runs one question-bank session for ib_id in a ViewPager: questions are read from the local
 * database, topped up from the network, and shown through TimuPageAdapter. kaoshi_flag picks the
 * mode: 1 turns the bar into bookmarking, 2 runs a visible 90-minute clock, and 3 adds a
 * wrong-question redo button. isjiaojuan decides whether onCreate opens a review, restarts from
 * scratch or loads normally. A TimeThread counts down the shared volatile time field and posts
 * each tick to the UI thread; the lifecycle callbacks and the pause button flip its stop flag, and
 * finishDati clears runing to end it. Leaving or submitting goes through finishDati and updateDB,
 * which read stored answers on a background task, save the page index, open the result screen when
 * submitting and post the answers to the server.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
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

public class KaoshiInfoActivity extends BaseActivity {

	/**
	 * Intent extra keys read in onCreate; IB_ID_DATA is also passed on to the result screen.
	 */
	public static final String	IB_ID_DATA					= "ib_id_data";
	public static final String	SHITI_KAOSHI_FLAG_DATA		= "shiti_kaoshi_flag_data";
	public static final String	CURRENT_INDEX_DATA			= "current_index_data";
	public static final String	ISJIAOJUAN_DATA				= "isjiaojuan_data";

	private ViewPager			viewPager;
	/**
	 * Last selected pager position; in mode 1 its question is timuList.get(pageIndex - 1), so
	 * position 0 has no question and bookmarking does nothing there.
	 */
	private int					pageIndex;
	private TimuPageAdapter		adapter;

	private ArrayList<TimuModel>	timuList;
	private String				ib_id;

	/**
	 * Mode from the intent, default 1; any value other than 1 makes exits save or submit answers
	 * through updateDB instead of just finishing.
	 */
	private int					kaoshi_flag					= 1;
	/**
	 * Page shown once questions are loaded, default 0.
	 */
	private int					currentIndex;

	private volatile int		time						= KAOSHI_TIME;
	private TimeThread			thread;
	/** The user paused with 暂停: the clock stays stopped until the pause dialog is closed. */
	private boolean				paused;
	private TextView			kaoshi_left, kaoshi_right;

	private static final String	BIAOZHU_ZHONGDIAN			= "标注重点";
	private static final String	BIAOZHU_QUXIAO				= "取消标注";
	/**
	 * 90 * 60 * 1000 = 5,400,000 ms, which the timer uses up in 5,400 one-second ticks.
	 */
	private static final int	KAOSHI_TIME					= 90 * 60 * 1000;
	/**
	 * 1 opens the review screen, 2 restarts with every question unanswered, any other value loads
	 * normally.
	 */
	private int					isjiaojuan;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timu_layout);

		ib_id = getIntent().getStringExtra(IB_ID_DATA);
		kaoshi_flag = getIntent().getIntExtra(SHITI_KAOSHI_FLAG_DATA, 1);
		currentIndex = getIntent().getIntExtra(CURRENT_INDEX_DATA, 0);
		isjiaojuan = getIntent().getIntExtra(ISJIAOJUAN_DATA, 0);

		viewPager = (ViewPager) findViewById(R.id.timu_page);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position)
			{
				// Also used when saving on exit; the label of button 1 is refreshed only in mode
				// 1, so it shows whether this page's question is already bookmarked.
				pageIndex = position;
				if (kaoshi_flag == 1) {
					if (pageIndex > 0) {
						// Pages are offset by one from the list, e.g. position 3 shows timuList
						// index 2.
						TimuModel model = timuList.get(position - 1);
						if (model.getIszhongdian() == 1) {
							botton1_text.setText(BIAOZHU_QUXIAO);
						} else {
							botton1_text.setText(BIAOZHU_ZHONGDIAN);
						}
					} else {
						botton1_text.setText(BIAOZHU_ZHONGDIAN);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		initTop();
		initBottom();

		// Mode 1 and the default path both load through initData; the thread is created here but
		// started only in mode 2, once questions are on screen.
		if (kaoshi_flag == 1) {
			// 顺序答题
			thread = new TimeThread();
			initData();
		} else if (isjiaojuan == 1) {
			// 已经交卷，查看回顾
			Const.timu_item_str_flag = 3;
			// Review path: another screen shows the submitted paper and this one finishes at once,
			// so thread stays null and nothing is loaded.
			Intent intent = new Intent();
			intent.setClass(this, TimuHuiguActivity.class);
			intent.putExtra("ib_id_data", ib_id);
			intent.putExtra("daan_cuoti_data", 12);
			intent.putExtra("iskaoshi_flag_data", true);
			intent.putExtra(SHITI_KAOSHI_FLAG_DATA, kaoshi_flag);
			startActivity(intent);
			finish();
		} else if (isjiaojuan == 2) {
			// Only modes 2 and 3 set the shared static flag, before the adapter is built.
			if (kaoshi_flag == 2) {
				Const.timu_item_str_flag = 10;
			} else if (kaoshi_flag == 3) {
				Const.timu_item_str_flag = 11;
			}

			thread = new TimeThread();
			showProgressDialog(true);

			// 全部题目重置为未答
			timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
					PreferencesUtil.getUid(mContext));

			// The reset touches only the loaded objects; nothing is written back to the database
			// here.
			for (int i = 0; i < timuList.size(); i++) {
				TimuModel model = timuList.get(i);
				model.setIssuccess(0);
			}

			adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
			viewPager.setAdapter(adapter);

			time = KAOSHI_TIME;
			kaoshi_right.setText(ToolsUtil.toTime(time));

			if (kaoshi_flag == 2) {
				// The thread was created just above, so this first check starts it.
				if (thread != null && !thread.isAlive()) {
					thread.start();
				}
			}

			dismissProgressDialog();
		} else {
			// 直接进入考试页面
			thread = new TimeThread();
			initData();
		}
	}

	@Override
	protected void onStart()
	{
		if (thread != null) {
			// Pausing and resuming follow the activity's visibility: the timer keeps its thread
			// but stops counting while the screen is stopped, and a pause the user chose stays.
			thread.stop = paused;
		}

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		if (thread != null) {
			// Counting halts while the screen is hidden; the thread stays alive and keeps sleeping
			// in one-second steps.
			thread.stop = true;
		}

		super.onStop();
	}

	@Override
	protected void initTop()
	{
		super.initTop();
		// The back arrow exits the same way as the back key, saving answers in modes other than 1.
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 左侧退出
				finishDati(true, false);
			}
		});
		top_right1.setVisibility(View.GONE);
		top_right2.setVisibility(View.GONE);

		View top_view = findViewById(R.id.top_view);
		kaoshi_left = (TextView) top_view.findViewById(R.id.top_kaoshi_left);
		kaoshi_right = (TextView) top_view.findViewById(R.id.top_kaoshi_right);

		kaoshi_left.setText("下次继续考试");
		// Hidden here and not shown again by any code in this class.
		kaoshi_left.setVisibility(View.GONE);

		kaoshi_right.setText(ToolsUtil.toTime(time));

		// The clock is visible only in timed mode 2.
		if (kaoshi_flag == 2) {
			kaoshi_right.setVisibility(View.VISIBLE);
		} else {
			kaoshi_right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initBottom()
	{
		super.initBottom();
		botton1_icon.setBackgroundResource(R.drawable.ic_kaoshi_jj);
		botton1_text.setText("交卷");

		botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_allredo);
		botton2_text.setText("全部重做");

		botton3_icon.setBackgroundResource(R.drawable.ic_kaoshi_zt);
		botton3_text.setText("暂停");

		botton4_icon.setBackgroundResource(R.drawable.ic_operatebar_search);
		botton4_text.setText("进度查询");

		botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		botton5_text.setText("设置");

		botton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				View view = getLayoutInflater().inflate(R.layout.alert_view, null);

				showAlert(view);

				TextView text = (TextView) view.findViewById(R.id.alert_msg);
				text.setText("是否提交试卷?");
				TextView btn1 = (TextView) view.findViewById(R.id.alert_btn1);
				TextView btn2 = (TextView) view.findViewById(R.id.alert_btn2);

				btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						alert.dismiss();
						// showAlert false takes the submit branch of finishDati in modes other
						// than 1; mode 1 replaces this listener below.
						finishDati(false, true);
					}
				});

				btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						alert.dismiss();
					}
				});

			}
		});

		// Redo-all: reloads the list, marks every question unanswered in memory and resets the
		// clock to 90 minutes.
		botton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 全部重做
				showProgressDialog(true);

				timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
						PreferencesUtil.getUid(mContext));

				for (int i = 0; i < timuList.size(); i++) {
					TimuModel model = timuList.get(i);
					model.setIssuccess(0);
				}

				adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
				viewPager.setAdapter(adapter);

				// A clock already running keeps going from the reset value; only a thread not yet
				// started is started.
				time = KAOSHI_TIME;
				kaoshi_right.setText(ToolsUtil.toTime(time));

				if (kaoshi_flag == 2) {
					if (thread != null && !thread.isAlive()) {
						thread.start();
					}
				}

				dismissProgressDialog();
			}
		});

		botton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 暂停
				try {
					// thread.stop is the live counting state, while paused remembers the user's
					// choice so onStart does not resume it.
					if (thread.stop) {
						// 已经暂停,点击恢复
						thread.stop = false;
						paused = false;
					} else {
						// 点击暂停
						thread.stop = true;
						paused = true;

						View view = getLayoutInflater().inflate(R.layout.alert_kaoshi, null);

						// While the pause dialog is up, tapping its image is the way to resume in
						// this branch.
						showAlertCanceledOnTouchOutside(view, false, false);

						ImageView img = (ImageView) view.findViewById(R.id.alert_kaoshi_img);
						img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								alert.dismiss();
								// 点击开始
								botton3_text.setText("暂停");
								thread.stop = false;
								paused = false;
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		botton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// 进度查询
				Intent intent = new Intent();
				intent.setClass(KaoshiInfoActivity.this, JinduActivity.class);
				intent.putExtra("kaoshi_flag_data", true);
				intent.putExtra("ib_id_data", ib_id);
				// The progress screen answers with resultCode 55 and a page index to jump to.
				startActivityForResult(intent, 0);
			}
		});

		botton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Settings act on whichever adapter is current when the button is pressed.
				showAlertSetting(adapter);
			}
		});

		// Mode 1 rebinds buttons 1 and 2; setOnClickListener replaces the earlier listener, so
		// submit and redo-all are not reachable in this mode.
		if (kaoshi_flag == 1) {
			// 顺序答题
			botton1_icon.setBackgroundResource(R.drawable.ic_operatebar_markfocus);
			botton1_text.setText(BIAOZHU_ZHONGDIAN);

			botton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try {
						if (pageIndex > 0) {
							// The label is the state: 标注重点 means the question is not yet
							// bookmarked. The database is written first and the list entry second,
							// so a later reload matches what is shown.
							if (BIAOZHU_ZHONGDIAN.equals(botton1_text.getText())) {
								String eq_id = timuList.get(pageIndex - 1).getEq_id();

								DBAdapter.createDBAdapter(mContext).updateTimuIszhongdian(1,
										eq_id, ib_id, null, PreferencesUtil.getUid(mContext));
								timuList.get(pageIndex - 1).setIszhongdian(1);
								botton1_text.setText(BIAOZHU_QUXIAO);
								ToolsUtil.showToast(mContext, "标注重点成功");

								adapter.notifyDataSetChanged();
							} else {
								String eq_id = timuList.get(pageIndex - 1).getEq_id();

								DBAdapter.createDBAdapter(mContext).updateTimuIszhongdian(
										0, eq_id, ib_id, null,
										PreferencesUtil.getUid(mContext));
								timuList.get(pageIndex - 1).setIszhongdian(0);
								botton1_text.setText(BIAOZHU_ZHONGDIAN);
								ToolsUtil.showToast(mContext, "取消标注成功");

								adapter.notifyDataSetChanged();
							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			botton2_icon.setBackgroundResource(R.drawable.ic_operatebar_focusredo);
			botton2_text.setText("我的重点");
			botton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The label again holds the state, toggling between the bookmarked-only list
					// and the full list; each switch builds a new adapter, so pageIndex then
					// refers to the new list.
					if ("我的重点".equals(botton2_text.getText())) {
						botton2_text.setText("全部试题");

						timuList = DBAdapter.createDBAdapter(mContext).queryTimuZhongdian(
								"1", ib_id, PreferencesUtil.getUid(mContext));

						adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, true, false, true);
						viewPager.setAdapter(adapter);
					} else {
						// 重新获取数据
						botton2_text.setText("我的重点");

						timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
								PreferencesUtil.getUid(mContext));

						adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, true, false, true);
						viewPager.setAdapter(adapter);
					}
				}
			});

			// Pause and progress are hidden, so the clock has no controls in mode 1.
			botton3.setVisibility(View.GONE);
			botton4.setVisibility(View.GONE);
		} else if (kaoshi_flag == 3) {
			// 错题重做
			botton3_icon.setBackgroundResource(R.drawable.ic_operatebar_wrongredo);
			botton3_text.setText("错题重做");
			botton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// 错题重做
					Const.timu_item_str_flag = 4;

					// Mode 3 reloads the wrong-question list and shows it as unanswered, without
					// touching the clock.
					timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti(
							"2", null, ib_id, PreferencesUtil.getUid(mContext));

					// 修改成所有题都是未答状态
					for (int i = 0; i < timuList.size(); i++) {
						TimuModel timu = timuList.get(i);
						timu.setIssuccess(0);
					}

					adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
					viewPager.setAdapter(adapter);
				}
			});
		}
	}

	/**
	 * 检测是否全部答完，如果答完了直接交卷
	 */
	public void checkJiaojuan()
	{
		// A null or empty list returns early, so nothing is submitted before questions load.
		if (timuList == null || timuList.size() == 0) {
			return;
		}

		boolean un = false;
		// Stops at the first issuccess of 0; states 1, 2, 1 submit, but 1, 0, 2 do not.
		for (int i = 0; i < timuList.size(); i++) {
			TimuModel model = timuList.get(i);
			int issuccess = model.getIssuccess();
			if (issuccess == 0) {
				un = true;
				break;
			}
		}

		if (!un) {
			// 全部题目都已经答完，自动提交
			finishDati(false, true);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// In the empty-database case the dialog stays open until initNet's UI callback dismisses
		// it.
		showProgressDialog(true);

		timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
				PreferencesUtil.getUid(mContext));
		// An empty database means a full download with lid "0"; otherwise stored questions are
		// shown at once and the server is asked only for newer ones.
		if (timuList == null || timuList.size() == 0) {
			initNet("0");
		} else {
			dismissProgressDialog();

			if (kaoshi_flag == 1) {
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, true, false, true);
			} else {
				adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
			}
			viewPager.setAdapter(adapter);

			viewPager.setCurrentItem(currentIndex);

			if (kaoshi_flag == 2) {
				if (thread != null && !thread.isAlive()) {
					thread.start();
				}
			}

			// 用数据库中最后一题的id请求网络获取新数据
			String lid = timuList.get(timuList.size() - 1).getEq_id();
			initNet(lid);
		}

		// Runs in both branches, even while the first download is still pending.
		startDati();
	}

	private void initNet(final String lid)
	{
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int num)
			{

			}

			@Override
			public void execute()
			{
				// Runs on the task manager's thread, not the UI thread.
				String data = NetUtil.zhenti(mContext, ib_id, PreferencesUtil.getSesid(mContext), lid);
				final ExercisesModel model = ParserJson.exercisesParser(data);
				// Error codes "1" and "2" skip saving; the UI callback then reports them.
				if (model != null && !"1".equals(model.getErrcode()) && !"2".equals(model.getErrcode())) {

					ArrayList<TimuModel> netList = model.getQuestion();
					for (int i = 0; i < netList.size(); i++) {
						// 存入数据库
						TimuModel tmodel = netList.get(i);
						DBAdapter.createDBAdapter(mContext).addTimu(tmodel.getEq_id(),
								tmodel.getEqt_theme(), tmodel.getEq_question(), tmodel.getA(), tmodel.getB(),
								tmodel.getC(), tmodel.getD(), tmodel.getE(), tmodel.getResult(),
								tmodel.getExplain(), ib_id, null, PreferencesUtil.getUid(mContext));
					}
				}

				// Posted in every case, so the progress dialog is dismissed even on failure.
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						dismissProgressDialog();

						// Only the first download rebuilds the pager and may start the clock.
						if ("0".equals(lid)) {
							// 从数据库重新读取题目
							timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
									PreferencesUtil.getUid(mContext));
							if (model != null && !"1".equals(model.getErrcode())) {
								// Code "2" sends the user to log in; any other non-"1" code shows
								// the questions just stored.
								if ("2".equals(model.getErrcode())) {
									// 需要重新登录
									toLogin();
									ToolsUtil.showError2Toast(mContext, model.getErrinfo());
								} else {
									// A new adapter for the list just read: one built by a button
									// meanwhile still holds the list it was given.
									if (kaoshi_flag == 1) {
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, null,
												true, true, false, true);
									} else {
										adapter = new TimuPageAdapter(mContext, timuList, ib_id, null,
												true, false, true, true);
									}

									viewPager.setAdapter(adapter);
									viewPager.setCurrentItem(currentIndex);

									if (kaoshi_flag == 2) {
										if (thread != null && !thread.isAlive()) {
											thread.start();
										}
									}
								}
							} else {
								// A null model passes a null message to the toast.
								ToolsUtil.showError1Toast(mContext, model == null ? null
										: model.getErrinfo());
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 开始考试
	 */
	private void startDati()
	{
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int num)
			{

			}

			@Override
			public void execute()
			{
				NetUtil.ansrstart(mContext, PreferencesUtil.getSesid(mContext));
			}
		});
	}

	private void finishDati(boolean showAlert, boolean jiaojuan)
	{
		try {
			// 停止计时
			if (thread != null) {
				// The loop checks runing only after its current one-second sleep, so one more tick
				// may still count down; clearing the field makes later isAlive checks skip
				// starting it.
				thread.runing = false;
				thread = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// showAlert alone picks the path: true (back key, back arrow) saves and exits, false
		// (submit button, auto-submit, timer end) submits.
		if (kaoshi_flag != 1) {
			if (showAlert) {
				// 保存答案后退出
				updateDB(false, false, pageIndex);
			} else {
				// 直接交卷
				updateDB(false, true, 0);
			}
		} else {
			finish();
		}
	}

	/**
	 * 保存答案、清空答案或者交卷
	 * 
	 * @param clearDaan
	 * @param jiaojuan
	 * @param index
	 */
	private void updateDB(final boolean clearDaan, final boolean jiaojuan, final int index)
	{
		// The progress text follows the mode, with submitting taking precedence over clearing.
		if (jiaojuan) {
			showProgressDialog(false, "正在计算考试结果,请稍后");
		} else {
			if (clearDaan) {
				showProgressDialog(false, "正在清空答案,请稍候");
			} else {
				showProgressDialog(false, "正在保存答案,请稍候");
			}
		}

		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int num)
			{

			}

			@Override
			public void execute()
			{
				try {
					// Answers are counted from the database, not from timuList in memory.
					ArrayList<TimuModel> temp = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
							PreferencesUtil.getUid(mContext));
					// With nothing stored, the screen just closes: no result screen, no upload.
					if (temp == null || temp.size() == 0) {
						// 直接返回
						dismissProgressDialog();

						finish();
						return;
					}

					JSONObject obj = new JSONObject();
					JSONArray array = new JSONArray();
					int success = 0;
					int finish = 0;

					// Example: states 1, 2, 0 give res "1", "0", "0", success 1, finish 2 and
					// chengji_num 3.
					for (int i = 0; i < temp.size(); i++) {
						TimuModel m = temp.get(i);
						JSONObject o = new JSONObject();
						o.put("id", m.getEq_id());
						if (m.getIssuccess() == 1) {
							o.put("res", "1");
						} else {
							o.put("res", "0");
						}

						array.put(o);

						if (m.getIssuccess() == 1) {
							success++;
							finish++;
						} else if (m.getIssuccess() == 2) {
							finish++;
						}
					}

					obj.put("data", array);

					// The page index is stored with flag 1 when submitting and 0 when saving to
					// continue later.
					if (jiaojuan) {
						// 交卷时存储当前页索引
						DBAdapter.createDBAdapter(mContext).updateTikuPageindex(1,
								pageIndex, ib_id, PreferencesUtil.getUid(mContext));
					} else {
						DBAdapter.createDBAdapter(mContext).updateTikuPageindex(0,
								pageIndex, ib_id, PreferencesUtil.getUid(mContext));
					}

					if (clearDaan) {
						// 数据库清空
						DBAdapter.createDBAdapter(mContext).updateTimuClear(ib_id,
								PreferencesUtil.getUid(mContext));
					}

					dismissProgressDialog();

					if (jiaojuan) {
						Log.i("TAG", "start  KaoshiChengjiActivity");
						Intent intent = new Intent();
						intent.setClass(KaoshiInfoActivity.this, KaoshiChengjiActivity.class);
						intent.putExtra("chengji_num", temp.size());
						intent.putExtra("chengji_finish", finish);
						intent.putExtra("chengji_success", success);
						intent.putExtra(IB_ID_DATA, ib_id);
						startActivityForResult(intent, 0);
					} else {
						finish();
					}

					// 网络提交结果
					NetUtil.subresault(mContext, obj.toString(), PreferencesUtil.getSesid(mContext));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode is examined; every screen started here uses request code 0.
		switch (resultCode) {
			// Same reload as redo-all but without resetting the clock.
			case 11:
				// 全部重做，重新加载数据
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuAll(null, ib_id,
						PreferencesUtil.getUid(mContext));

				for (int i = 0; i < timuList.size(); i++) {
					TimuModel model = timuList.get(i);
					model.setIssuccess(0);
				}

				adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
				viewPager.setAdapter(adapter);
				break;
			case 22:
				// 错题重做需要重新加载数据
				timuList = DBAdapter.createDBAdapter(mContext).queryTimuCuoti(
						"2", null, ib_id, PreferencesUtil.getUid(mContext));

				// 修改成所有题都是未答状态
				for (int i = 0; i < timuList.size(); i++) {
					TimuModel timu = timuList.get(i);
					timu.setIssuccess(0);
				}

				adapter = new TimuPageAdapter(mContext, timuList, ib_id, null, true, false, true, true);
				viewPager.setAdapter(adapter);
				break;
			case 33:
				// 退出考试
				finish();
				break;
			// Index chosen on the progress screen, default 0.
			case 55:
				// 跳转到选中的题目
				int item = data.getIntExtra("jindu_index_data", 0);
				viewPager.setCurrentItem(item);
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// 退出时保存答案
		finishDati(true, false);
	}

	@Override
	protected void onDestroy()
	{
		try {
			// 停止计时
			if (thread != null) {
				// Also stops the timer when the activity is destroyed without passing through
				// finishDati.
				thread.runing = false;
				thread = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * 计时器
	 */
	class TimeThread extends Thread {

		/**
		 * runing ends the loop for good, stop only skips counting; both are volatile because the
		 * UI thread writes them.
		 */
		public volatile boolean	runing	= true;
		public volatile boolean	stop	= false;

		@Override
		public void run()
		{
			// Each pass sleeps one second first, so the first decrement comes a second after
			// start; an interrupted sleep is printed and the tick goes on.
			while (runing) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (!stop) {
						// time is read and written by both this thread and the UI thread; the UI
						// runnable below runs later, so it compares the value of this tick.
						time = time - 1000;
						final int left = time;
						final String ts = ToolsUtil.toTime(left);

						runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								kaoshi_right.setText(ts);

								// Exact equality works because time starts at a multiple of 1000
								// and drops by 1000 per tick: 5,400,000 reaches 3,600,000 after
								// 1,800 ticks, so each warning shows once.
								if (left == 60 * 60 * 1000) {
									ToolsUtil.showToast(mContext, "距离考试结束还有60分钟");
								} else if (left == 30 * 60 * 1000) {
									ToolsUtil.showToast(mContext, "距离考试结束还有30分钟");
								} else if (left == 15 * 60 * 1000) {
									ToolsUtil.showToast(mContext, "距离考试结束还有15分钟");
								}
							}
						});

						if (time <= 0) {
							// At zero this submits from the timer thread and returns, ending the
							// thread without waiting for runing.
							finishDati(false, true);
							return;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
