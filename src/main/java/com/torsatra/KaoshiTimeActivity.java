/*
 * Year picker for one question source. Each of the three views opens KaoshiShitiActivity with year
 * 0, 1 or 2, the source from the incoming extra and the mode chosen on the bottom bar. The bar
 * starts in mode 3, and its buttons change kaoshi_flag and the static Const flags.
 */
package com.torsatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torsatra.data.Const;

public class KaoshiTimeActivity extends BaseActivity {
	/**
	 * The source id from the caller defaults to 1 and is forwarded unchanged as SHITI_FROM_DATA.
	 */
	public static final String KAOSHI_FROM_DATA = "kaoshi_from_data";

	private View jinnian, qunian, qiannian;
	private int from = 1;
	/**
	 * Not read from the intent: it starts at 3, matching the button initBottom highlights, and
	 * changes only through the bar.
	 */
	private int kaoshi_flag = 3;// 1 查看题目，2 计时模拟，3 不计时模拟

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaoshi_layout);
		this.from = this.getIntent().getIntExtra(KAOSHI_FROM_DATA, 1);

		initTop();
		initBottom();

		jinnian = this.findViewById(R.id.kaoshi_jinnian);
		qunian = this.findViewById(R.id.kaoshi_qunian);
		qiannian = this.findViewById(R.id.kaoshi_qiannian);

		// kaoshi_flag is read when the click happens, so the last mode picked on the bar is the
		// one KaoshiShitiActivity receives.
		jinnian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KaoshiTimeActivity.this,
						KaoshiShitiActivity.class);
				// Year index 0 here; qunian sends 1 and qiannian sends 2.
				intent.putExtra(KaoshiShitiActivity.SHITI_YEAR_DATA, 0);
				intent.putExtra(KaoshiShitiActivity.SHITI_FROM_DATA, from);
				intent.putExtra(KaoshiShitiActivity.SHITI_KAOSHI_FLAG_DATA,
						kaoshi_flag);
				KaoshiTimeActivity.this.startActivity(intent);
			}
		});
		qunian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KaoshiTimeActivity.this,
						KaoshiShitiActivity.class);
				intent.putExtra(KaoshiShitiActivity.SHITI_YEAR_DATA, 1);
				intent.putExtra(KaoshiShitiActivity.SHITI_FROM_DATA, from);
				intent.putExtra(KaoshiShitiActivity.SHITI_KAOSHI_FLAG_DATA,
						kaoshi_flag);
				KaoshiTimeActivity.this.startActivity(intent);
			}
		});
		qiannian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KaoshiTimeActivity.this,
						KaoshiShitiActivity.class);
				intent.putExtra(KaoshiShitiActivity.SHITI_YEAR_DATA, 2);
				intent.putExtra(KaoshiShitiActivity.SHITI_FROM_DATA, from);
				intent.putExtra(KaoshiShitiActivity.SHITI_KAOSHI_FLAG_DATA,
						kaoshi_flag);
				KaoshiTimeActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void initTop() {
		super.initTop();
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("试题时间");
		// The right icon is hidden because the type filter lives on the next screen.
		top_right2.setVisibility(View.GONE);
	}

	@Override
	protected void initBottom() {
		super.initBottom();
		// Starts in mode 3 by highlighting botton4 and setting Const to 11 and 5, the same values
		// a botton4 click sets.
		this.botton4.setBackgroundResource(R.drawable.kaoshi_bottom_y);
		Const.timu_item_str_flag = 11;
		Const.timu_item_type_flag = 5;

		this.botton1_icon
				.setBackgroundResource(R.drawable.ic_kaoshi_cktm);
		this.botton1_text.setText("查看题目");

		// Each mode button moves the highlight among botton1, botton2 and botton4 and stores its
		// flags; nothing loads until a year is picked.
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
}
