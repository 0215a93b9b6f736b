/*
 * Shows item-bank entries for one category. Rows cached in the local database are shown first,
 * then the server is asked for entries after the last cached id and whatever comes back is stored.
 * The callback re-queries and binds the list only when the cache was empty, and on errcode "2" it
 * routes to login instead. Tapping an entry opens KemuMainActivity with that entry's title and id.
 * Unlike KaoshiShitiActivity, the query and the stored rows carry no year or type.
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
import com.torsatra.data.PreferencesUtil;
import com.torsatra.db.DBAdapter;
import com.torsatra.model.TikuModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

public class KemuChooseActivity extends BaseActivity implements View.OnClickListener{
	public static final String CATEGORY_DATA = "category_data";

	private String category = "0";// 0 科目练习，其他为历年真题
	private ListView kemu_listview;
	private KemuAdapter adapter;
	private ArrayList<TikuModel> kemuList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_layout);
		// getStringExtra gives null when the extra is missing; null is not "0", so the title then
		// shows the past-papers text.
		this.category = this.getIntent().getStringExtra(CATEGORY_DATA);
		initTop();
		
		kemu_listview = (ListView) this.findViewById(R.id.choose_list);
		kemu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes kemuList, which matches the rows shown only while the
				// adapter was built from this same list.
				TikuModel ibModel = kemuList.get(position);
				Intent intent = new Intent();
				intent.setClass(KemuChooseActivity.this, KemuMainActivity.class);
				intent.putExtra("kemumain_title_data", ibModel.getIb_title());
				intent.putExtra("kemumain_ibid_data", ibModel.getIb_id());
				KemuChooseActivity.this.startActivity(intent);
			}
		});
		// Loads once in onCreate, not on every start; entries saved by a fetch with a non-"0" lid
		// appear only when the screen is created again.
		this.initData();
	}

	@Override
	protected void initTop() {
		super.initTop();
		top2_view.setVisibility(View.VISIBLE);
		
		if("0".equals(category)){
			top2_text.setText("科目练习");
		}else{
			top2_text.setText("历年真题");
		}

		top_right2.setImageResource(R.drawable.ic_topoperatebar_history);
		top_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsUtil.showToast(mContext, "科目练习记录");
			}
		});
		// The history button is hidden once its listener has been set, so it does not show on this
		// screen.
		top_right2.setVisibility(View.GONE);
	}

	private void initData() {
		showProgressDialog(true);

		DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
		// Year and type are null, and the first argument is true, where KaoshiShitiActivity passes
		// false.
		kemuList = dbAdapter.queryTikuAll(true,
				PreferencesUtil.getRankData(mContext), category, null, null, PreferencesUtil.getUid(mContext));

		if (kemuList == null || kemuList.size() == 0) {
			this.initNet("0");
		} else {
			dismissProgressDialog();
			adapter = new KemuAdapter(mContext, kemuList);
			kemu_listview.setAdapter(adapter);

			// Example: with 8 cached rows the list shows 8 at once and the request asks for
			// entries after the 8th row's ib_id.
			String lid = kemuList.get(kemuList.size() - 1).getIb_id();
			this.initNet(lid);
		}
	}

	private void initNet(final String lid) {
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {

			}

			@Override
			public void execute() {
				// This itembank overload sends only rank, category, session id and lid, with no
				// year or type.
				final String json = NetUtil.itembank(mContext, PreferencesUtil.getRankData(mContext), category,
						PreferencesUtil.getSesid(mContext), lid);
				final ItembankModel model = ParserJson.itembankParser(json);

				if (null != model && !"1".equals(model.getErrcode())
						&& !"2".equals(model.getErrcode())) {
					ArrayList<TikuModel> netList = model.getData();

					for (int i = 0; i < netList.size(); i++) {
						TikuModel tmodel = netList.get(i);
						DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
						// Rows are stored with this category and null year and type, the same keys
						// the query uses, so the next queryTikuAll finds them.
						dbAdapter.addTiku(tmodel.getIb_id(),tmodel.getIb_title(),
								PreferencesUtil.getRankData(mContext), category, null, null, PreferencesUtil.getUid(mContext));
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Only the empty-cache path rebinds the list here.
						if ("0".equals(lid)) {
							DBAdapter dbAdapter = DBAdapter.createDBAdapter(mContext);
							kemuList = dbAdapter.queryTikuAll(true,PreferencesUtil.getRankData(mContext), category, null, null, PreferencesUtil.getUid(mContext));

							// Errcode "2" goes to login, while a null model or errcode "1" shows
							// the error toast. Any other code binds the re-queried rows.
							if (null != model && !"1".equals(model.getErrcode())) {
								if ("2".equals(model.getErrcode())) {
									toLogin();
									ToolsUtil.showError2Toast(mContext,
											model.getErrinfo());
								} else {
									adapter = new KemuAdapter(mContext, kemuList);
									kemu_listview.setAdapter(adapter);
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

	@Override
	public void onClick(View v) {
	}
}
