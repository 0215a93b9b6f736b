/*
 * Detects a shake from the accelerometer, then gets the device location and asks the server for
 * nearby users, replacing the layout with a list of them. Control runs from the sensor callback to
 * rock(), which queues a task that sets a location listener and starts location. On a fix a second
 * task makes the network call, and the UI thread then shows the list or an error. isRock is set on
 * the first shake and is cleared only on the error paths, so it blocks repeated searches.
 */
package com.torsatra;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zcore.task.ITask;
import com.android.zcore.task.TaskManagerFactory;
import com.baidu.location.BDLocation;
import com.torsatra.adapter.RockInfoAdapter;
import com.torsatra.app.MyApplication;
import com.torsatra.bean.MyinfoModel;
import com.torsatra.data.PreferencesUtil;
import com.torsatra.map.LocationListener;
import com.torsatra.model.UserModel;
import com.torsatra.util.NetUtil;
import com.torsatra.util.ParserJson;
import com.torsatra.util.ToolsUtil;

import java.util.ArrayList;

/**
 * 摇一摇：摇动手机后按当前位置查找附近的护友，点击进入聊天（摇一摇模式）。
 */
public class RockActivity extends BaseActivity {

	//加速度变化超过此值算一次摇动
	private static final float SHAKE_THRESHOLD = 15;

	private ImageView rock_img;
	private ListView rockinfo_listview;
	private RockInfoAdapter adapter;
	private ArrayList<UserModel> list;

	private SensorManager sensorManager;
	/**
	 * The previous reading on each axis. A shake is measured as the change from it, so hasLast
	 * marks whether a previous reading exists.
	 */
	private float lastX, lastY, lastZ;
	private boolean hasLast = false;
	//正在查找或已显示结果时不再响应摇动
	private boolean isRock = false;

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// The first event after resume only stores a baseline. While isRock is set, readings
			// are still stored but never compared.
			if (hasLast && !isRock) {
				// Sums the absolute change on all three axes. For example, from (0, 0, 9.8) to
				// (10, 3, 5) gives 10 + 3 + 4.8 = 17.8, above 15, so it counts as a shake.
				float change = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
				if (change > SHAKE_THRESHOLD) {
					rock();
				}
			}
			lastX = x;
			lastY = y;
			lastZ = z;
			hasLast = true;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rock_layout);
		initTop();
		rock_img = (ImageView) findViewById(R.id.rock_img);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void initTop() {
		super.initTop();
		top_right2.setVisibility(View.GONE);
		top2_view.setVisibility(View.VISIBLE);
		top2_text.setText("摇一摇");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dropping the baseline keeps a reading from before the pause from being compared with the
		// first new one, which could look like a shake.
		hasLast = false;
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		// Unregistering while paused stops shake detection and sensor delivery in the background.
		// onResume registers the listener again.
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}

	private void rock() {
		// Set before any async work starts, so the sensor events that follow during the same shake
		// cannot start a second search.
		isRock = true;
		rock_img.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rock_rotate));
		TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {}
			@Override
			public void execute() {
				((MyApplication) getApplication()).setLocationListener(new LocationListener() {
					@Override
					public void onReceivePoi(BDLocation poiLocation) {
					}
					@Override
					public void onReceiveLocation(BDLocation location) {
						// A null fix is ignored: no request is made and the animation and isRock
						// are left as they are.
						if (location == null) {
							return;
						}
						final double lat = location.getLatitude();
						final double lon = location.getLongitude();
						TaskManagerFactory.createDataTaskManager().addTask(new ITask() {
							@Override
							public void onTaskNumChanged(int taskNum) {}
							@Override
							public void execute() {
								// The query gets longitude before latitude, plus the stored
								// session id, and runs as its own task on a worker thread.
								String json = NetUtil.myfindlist(mContext, lon, lat, PreferencesUtil.getSesid(mContext));
								final MyinfoModel model = ParserJson.findpeolistParser(json);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										rock_img.clearAnimation();
										// Both error paths clear isRock so another shake can
										// retry. On success it stays set, because the shake layout
										// is replaced by the result list.
										if (model == null || "1".equals(model.getErrcode())) {
											isRock = false;
											ToolsUtil.showError1Toast(mContext, model == null ? null : model.getErrinfo());
										} else if ("2".equals(model.getErrcode())) {
											isRock = false;
											toLogin();
											ToolsUtil.showError2Toast(mContext, model.getErrinfo());
										} else {
											showList(model.getData());
										}
									}
								});
							}
						});
					}
				});
				((MyApplication) getApplication()).startLocation(true);
			}
		});
	}

	/**
	 * 显示附近的人
	 */
	private void showList(ArrayList<UserModel> data) {
		list = data;
		// Replacing the content view drops the shake layout, so initTop runs again to set up the
		// title bar in the new layout.
		setContentView(R.layout.rockinfo_layout);
		initTop();
		rockinfo_listview = (ListView) findViewById(R.id.rockinfo_listview);
		View empty = findViewById(R.id.rockinfo_view);
		((TextView) findViewById(R.id.rockinfo_text)).setText("附近暂时没有护友");
		// The ListView shows the empty view with its "nobody nearby" text instead of rows whenever
		// the adapter has none.
		rockinfo_listview.setEmptyView(empty);
		adapter = new RockInfoAdapter(mContext, list);
		rockinfo_listview.setAdapter(adapter);
		rockinfo_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(RockActivity.this, WeiTalkActivity.class);
				intent.putExtra("wei_yaoyao_data", true);
				// The row index maps straight into list, since the adapter was built on that same
				// list. Both extras mark the chat as opened from a shake.
				intent.putExtra("wei_user_data", list.get(position));
				startActivity(intent);
			}
		});
	}
}
