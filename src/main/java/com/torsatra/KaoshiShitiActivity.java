/*
 * Lists exam questions for one year, source and type category, and opens the question screen in
 * the mode chosen on the bottom bar. initData shows rows cached in the local database at once,
 * then initNet asks the server for items after the last cached id (or from "0" when nothing is
 * cached) and stores them on a background task. The callback refreshes the list only in the
 * empty-cache case, and on errcode "2" it sends the user to login instead. kaoshi_flag and the
 * static Const flags are shared state: the bar writes them, and each item click reads kaoshi_flag.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.torsatra.adapter.KemuAdapter;
import com.torsatra.bean.ItembankModel;
import com.torsatra.data.Const;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TikuModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class KaoshiShitiActivity extends BaseActivity {
	/**
	 * The three keys are the intent extras read in onCreate; KaoshiTimeActivity fills them when it
	 * opens this screen.
	 */
	public static final String SHITI_YEAR_DATA = "shiti_year_data";
	public static final String SHITI_FROM_DATA = "shiti_from_data";
	public static final String SHITI_KAOSHI_FLAG_DATA = "shiti_kaoshi_flag_data";

	private ListView shiti_listview;
	private KemuAdapter adapter;
	private int from = 1;
	private int year = 0;// 0 今年，1 去年，2 前年
	private int kaoshi_flag = 3;// 1 查看题目，2 计时模拟，3 不计时模拟
	/**
	 * Category sent to both the database query and the server; the top-right popup sets it to 0–3
	 * and reloads.
	 */
	private int type = 0;
	/**
	 * Item clicks index into this list by position, so positions match the rows on screen only
	 * while the adapter was built from this same list.
	 */
	private ArrayList<TikuModel> shitiList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoshi_shiti_layout);
		this.year = this.getIntent().getIntExtra(SHITI_YEAR_DATA, 0);
		this.from = this.getIntent().getIntExtra(SHITI_FROM_DATA, 1);
		// When the extra is absent the mode becomes 1, not the field's initial 3.
		kaoshi_flag = getIntent().getIntExtra(SHITI_KAOSHI_FLAG_DATA, 1);

		// initBottom must run after kaoshi_flag is read, because its switch highlights the button
		// for that mode.
		initTop();
		initBottom();

		shiti_listview = (ListView) this.findViewById(R.id.kaoshi_shiti_list);
		shiti_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TikuModel ibModel = shitiList.get(position);
				Intent intent = new Intent();
				intent.setClass(KaoshiShitiActivity.this,
						KaoshiInfoActivity.class);
				intent.putExtra("ib_id_data", ibModel.getIb_id());
				// This key is the same string as SHITI_KAOSHI_FLAG_DATA, and it carries whatever
				// mode the bar last set, which may differ from the one received.
				intent.putExtra("shiti_kaoshi_flag_data", kaoshi_flag);
				intent.putExtra("current_index_data", ibModel.getPageindex());
				intent.putExtra("isjiaojuan_data",ibModel.getIsjiaojuan());
				KaoshiShitiActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		// Runs on every start, so returning from KaoshiInfoActivity re-queries the database and
		// shows rows an earlier background fetch saved.
		initData();
		super.onStart();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top2_view.setVisibility(View.VISIBLE);

		top2_text.setText("试题选择");

		top_right2.setImageResource(R.drawable.ic_topoperatebar_list);
		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View popWindow = getLayoutInflater().inflate(
						R.layout.alert_type, null);
				showAlert(popWindow);
				View qb = popWindow.findViewById(R.id.kaoshi_type_qb);
				View sj = popWindow.findViewById(R.id.kaoshi_type_sj);
				View zy = popWindow.findViewById(R.id.kaoshi_type_zy);
				View qt = popWindow.findViewById(R.id.kaoshi_type_qt);

				// Each of the four options closes the alert, sets type from 0 (qb) to 3 (qt) and
				// reloads; year, source and mode are kept.
				qb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						type = 0;
						initData();
					}
				});
				sj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						type = 1;
						initData();
					}
				});
				zy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						type = 2;
						initData();
					}
				});
				qt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						type = 3;
						initData();
					}
				});
			}
		});
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		// For mode 1, only timu_item_str_flag is set, so timu_item_type_flag keeps whatever value
		// it already had.
		switch (kaoshi_flag) {
		case 1:
			this.botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
			Const.timu_item_str_flag = 9;
			break;
		case 2:
			this.botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
			Const.timu_item_str_flag = 10;
			Const.timu_item_type_flag = 4;
			break;
		case 3:
			this.botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
			Const.timu_item_str_flag = 11;
			Const.timu_item_type_flag = 5;
			break;
		default:
			break;
		}

		this.botton1_icon
				.setBackgroundResource(R.drawable.ic_kaoshi_cktm);
		this.botton1_text.setText("查看题目");
		// Mode buttons only change kaoshi_flag and the static Const flags; they don't reload the
		// list, and the new mode applies from the next item click.
		this.botton1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 9;
				botton1.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				kaoshi_flag = 1;
			}
		});

		this.botton2_icon.setBackgroundResource(R.drawable.ic_kaoshi_jsks);
		this.botton2_text.setText("计时模拟");

		this.botton2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 10;
				Const.timu_item_type_flag = 4;
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				botton4.setBackgroundResource(R.drawable.operatebar_bg);
				kaoshi_flag = 2;
			}
		});

		// With botton3 hidden, the bar shows the three modes and settings.
		this.botton3.setVisibility(View.GONE);

		this.botton4_icon
				.setBackgroundResource(R.drawable.ic_kaoshi_bjsmn);
		this.botton4_text.setText("不计时模拟");

		this.botton4.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Const.timu_item_str_flag = 11;
				Const.timu_item_type_flag = 5;
				botton1.setBackgroundResource(R.drawable.operatebar_bg);
				botton2.setBackgroundResource(R.drawable.operatebar_bg);
				botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
				kaoshi_flag = 3;
			}
		});
		
		this.botton5_icon.setBackgroundResource(R.drawable.ic_operatebar_setting);
		this.botton5_text.setText("设置");
		this.botton5.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertSetting(null);
			}
		});
	}

	private void initData() {
		showProgressDialog(true);

		DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
		shitiList = dbAdapter.queryTikuAll(false,
				PreferencesUtil.getRankData(mContext), from + "", year + "", type+"", PreferencesUtil.getUid(mContext));

		// Empty cache: request from "0" and let the callback fill the list. Example: with 5 cached
		// rows the list shows 5 at once and the request uses the 5th row's ib_id.
		if (shitiList == null || shitiList.size() == 0) {
			this.initNet("0");
		} else {
			dismissProgressDialog();
			adapter = new KemuAdapter(mContext, shitiList);
			this.shiti_listview.setAdapter(adapter);

			String lid = shitiList.get(shitiList.size() - 1).getIb_id();
			// Rows fetched on this path are stored but appear only on the next initData, because
			// the callback re-queries only when lid is "0".
			initNet(lid);
		}
	}

	private void initNet(final String lid) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				final String json = NetUtil.itembank(mContext, year + "",
						PreferencesUtil.getRankData(mContext), from + "",type+"",
						PreferencesUtil.getSesid(mContext), lid);
				final ItembankModel model = ParserJson.itembankParser(json);

				// A null model, errcode "1" or errcode "2" stores nothing.
				if (null != model && !"1".equals(model.getErrcode())
						&& !"2".equals(model.getErrcode())) {
					ArrayList<TikuModel> netList = model.getData();

					for (int i = 0; i < netList.size(); i++) {
						TikuModel tmodel = netList.get(i);
						DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
						// Each row is saved under the same rank, source, type, year and uid the
						// query uses, so the next queryTikuAll with these values finds it.
						dbAdapter.addTiku(tmodel.getIb_id(),tmodel.getIb_title(),PreferencesUtil.getRankData(mContext), from + "", type+"", year + "", PreferencesUtil.getUid(mContext));
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Only the empty-cache path changes the list here; otherwise the list
						// bound in initData stays as it is.
						if ("0".equals(lid)) {
							DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
							shitiList = dbAdapter.queryTikuAll(false,
									PreferencesUtil.getRankData(mContext), from + "", year + "", type+"", PreferencesUtil.getUid(mContext));

							// Errcode "2" goes to login with a toast, while a null model or
							// errcode "1" shows the error toast. Any other code binds the
							// re-queried list.
							if (null != model && !"1".equals(model.getErrcode())) {
								if ("2".equals(model.getErrcode())) {
									toLogin();
									ToolsUtil.showError2Toast(mContext,
											model.getErrinfo());
								} else {
									// A new adapter for the newly queried list: one left from an
									// earlier category would keep the list it was built with.
									adapter = new KemuAdapter(mContext,shitiList);
									shiti_listview.setAdapter(adapter);
								}
							} else {
								ToolsUtil.showError1Toast(mContext,null == model ? null: model.getErrinfo());
							}
						}
					}
				});
			}
		});
	}
}
