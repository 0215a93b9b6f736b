/*
 * Lets the user pick a target from a fixed three-item list and choose whether that choice is
 * remembered. The pick is saved to preferences as a 1-based index, together with the checkbox
 * state. MainActivity then opens and this screen closes.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.torsatra.adapter.StringAdapter;
import com.torsatra.data.PreferencesUtil;

import java.util.ArrayList;

public class ChooseActivity extends BaseActivity implements View.OnClickListener {

	private View choose_view;
	private CheckBox choose;
	private ListView choose_listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_layout);

		initTop();
		// Must run before the adapter is built below, since it fills the list that the adapter
		// shows.
		initData();

		choose_view = findViewById(R.id.choose_view);
		choose_view.setVisibility(View.VISIBLE);
		choose = (CheckBox) findViewById(R.id.choose);
		// On the very first visit the box starts checked and the flag is saved, so this default
		// applies only once. Later visits check the box only if the saved rank flag is true.
		if (!PreferencesUtil.getChoose(mContext)){
			choose.setChecked(true);
			PreferencesUtil.setChoose(mContext);
		}
		if (PreferencesUtil.getRankFlag(mContext)){
			choose.setChecked(true);
		}
		choose_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the box, not just tapping the checkbox
				// itself.
				if (choose.isChecked()) {
					choose.setChecked(false);
				} else {
					choose.setChecked(true);
				}
			}
		});

		choose_listview = (ListView) findViewById(R.id.choose_list);
		adapter = new StringAdapter(mContext, list);
		choose_listview.setAdapter(adapter);
		choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PreferencesUtil.setRankFlag(mContext, choose.isChecked());
				// Stored as a 1-based string; for example, tapping the third item saves "3".
				PreferencesUtil.setRankData(mContext, "" + (position + 1));
				
				Intent intent = new Intent();
				intent.setClass(ChooseActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initTop() {
		super.initTop();
		top_left.setVisibility(View.GONE);
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("请选择您的职考目标");
	}

	private ArrayList<String> list;
	private StringAdapter adapter;

	private void initData() {
		list = new ArrayList<String>();
		list.add("护士");
		list.add("护师");
		list.add("主管护师");
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog rather than returning to an earlier screen.
		super.showExitDialog();
	}

}
