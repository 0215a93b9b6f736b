/*
 * Drives shaking to meet people, friend requests and the background service that checks for news
 * on each minute tick. Tests make users with ChatTest.user, read here as name, uid and session id,
 * act as the other user through post, and fire a tick to make the service fetch. Notifications are
 * read from the simulated notification manager, and open sends a notification's intent and then
 * clears the list. place gives each test its own spot, so users of other tests are not near.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatra.data.PreferencesUtil;
import com.torsatra.server.WeiSHService;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shaking to meet people, friend requests, and the background service's minute ticks. */
public class ShakeTest extends AppTest {

	/**
	 * Static, so the counter keeps growing across the tests of this class.
	 */
	private static double place = 0;

	/** A place of its own for each test, apart from the users of other tests. */
	private static double[] place() {
		place += 1;
		// The first call gives 11 and 10.5, the second 12 and 11.
		return new double[] { 10 + place, 10 + place / 2 };
	}

	/** The phone's last known fix. */
	private void standAt(double lng, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		// Set as the last known GPS fix, which the shake screen can read without waiting for a new
		// one.
		shadowOf((LocationManager) device.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Moves the phone by this much acceleration on each axis, from rest. */
	private void move(float by) {
		SensorManager sm = (SensorManager) device.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A reading at rest comes first, so the second reading differs from it by by on each axis.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { 0, 0, 9.8f }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
				.setValues(new float[] { by, by, 9.8f + by }).build());
		device.settle(300);
	}

	/** One minute of the system clock, as the service hears it. */
	private void tick() {
		// The device sends the minute tick as a broadcast, which the service takes as a cue to
		// check the server.
		device.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		device.settle(1500);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification waitNotification(final String title) {
		// Passes only when the first notification listed has this title.
		assertTrue("notification " + title, device.waitFor(() -> !notifications().isEmpty()
				&& title.equals(String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))), 10000));
		return notifications().get(0);
	}

	/** Taps a notification: its intent is sent and, being auto-cancel, it goes. */
	private void open(Notification n) throws Exception {
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// The notification list is emptied by hand after the intent is sent, so later ticks can be
		// checked for new notifications.
		n.contentIntent.send();
		((NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		device.settle(300);
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void aShakeListsTheUsersNearestFirstAndOneIsAskedToBeFriends() throws Exception {
		double[] p = place();
		// far is 0.05 degrees east of the phone and near 0.001, so near must list first; near also
		// gets a signature.
		String[] far = ChatTest.user(p[0] + 0.05, p[1]), near = ChatTest.user(p[0] + 0.001, p[1]);
		post("friend", "upmyinfo", "uname", near[0], "sex", "0", "hosp", "", "sign", "夜班中", "sesid", near[2]);
		String[] a = ChatTest.user();
		// Adds an accelerometer, so the shake screen finds one to listen to.
		shadowOf((SensorManager) device.app().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		standAt(p[0], p[1]);
		startHome("1", a[0], "pw");
		tap(R.id.top_right1);
		waitTop(RockActivity.class);
		move(2);
		// A move of 2 on each axis leaves the shake image on screen.
		assertNotNull("a small move is no shake", view(R.id.rock_img));
		move(12);
		assertTrue(device.waitFor(() -> view(R.id.rockinfo_listview) != null
				&& ((ListView) view(R.id.rockinfo_listview)).getChildCount() >= 2, 10000));
		ListView list = view(R.id.rockinfo_listview);
		assertEquals(near[0], rowText(list, 0, R.id.rockinfo_name));
		assertEquals("夜班中", rowText(list, 0, R.id.rockinfo_address));
		// A near user is shown in metres, a far one in kilometres.
		assertTrue(rowText(list, 0, R.id.rockinfo_juli), rowText(list, 0, R.id.rockinfo_juli).matches("\\d+米"));
		assertEquals(far[0], rowText(list, 1, R.id.rockinfo_name));
		assertTrue(rowText(list, 1, R.id.rockinfo_juli), rowText(list, 1, R.id.rockinfo_juli).matches("[\\d.]+公里"));

		device.tap(list.getChildAt(0));
		device.settle(300);
		waitTop(WeiTalkActivity.class);
		assertEquals("摇一摇", text(R.id.top2_text));
		tap(R.id.wei_talk_add);
		waitToast("添加消息已发出");
		type(R.id.wei_talk_edit, "你好，我在附近");
		tap(R.id.wei_talk_send);
		assertTrue(device.waitFor(() -> post("friend", "chatlog", "lid", "0", "sesid", near[2], "ping", "0").toString()
				.contains("你好，我在附近"), 10000));
		// The conversation started here also puts the shaker into the near user's list.
		assertTrue(post("extend", "findpeolist", "sesid", near[2]).toString().contains(a[0]));
	}

	@Test
	public void aRequestRaisesANotificationThatOpensTheRequestsWhereItIsAccepted() throws Exception {
		String[] a = ChatTest.user(), b = ChatTest.user();
		startHome("1", b[0], "pw");
		post("extend", "invitefrd", "fid", b[1], "sesid", a[2]);
		tick();
		Notification n = waitNotification("护考微聊好友通知");
		assertEquals("与我打招呼的朋友1人", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

		open(n);
		waitTop(RockMoActivity.class);
		ListView list = view(R.id.rockinfo_listview);
		assertTrue(device.waitFor(() -> list.getChildCount() == 1, 10000));
		assertEquals(a[0], rowText(list, 0, R.id.rockinfo_name));
		String sesid = PreferencesUtil.getSesid(device.app());
		// An unknown session makes the accept fail; the real one is put back afterwards.
		PreferencesUtil.setSesid(device.app(), "gone");
		device.tap(list.getChildAt(0).findViewById(R.id.rockinfo_yz));
		waitToast("请先登录");
		PreferencesUtil.setSesid(device.app(), sesid);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		device.settle(100);
		assertEquals("a failed accept can be tried again", View.VISIBLE, list.getChildAt(0).findViewById(R.id.rockinfo_yz).getVisibility());
		device.tap(list.getChildAt(0).findViewById(R.id.rockinfo_yz));
		waitToast("添加好友成功");
		assertTrue(post("friend", "chatfrd", "sesid", a[2]).toString().contains(b[0]));

		tick();
		// The accepted request must not raise a second notification on the next tick.
		assertTrue("a request is told once", notifications().isEmpty());
		tap(R.id.top_left);
		tap(R.id.main_hukao);
		tap("护友");
		waitTop(WeiFriendActivity.class);
		assertTrue(device.waitFor(() -> ((ListView) view(R.id.lvContact)).getCount() == 1, 10000));
		assertEquals(a[0], rowText(view(R.id.lvContact), 0, R.id.contactitem_nick));
	}

	@Test
	public void aRequestIsAlsoAcceptedFromItsConversation() throws Exception {
		String[] a = ChatTest.user(), b = ChatTest.user();
		post("extend", "invitefrd", "fid", b[1], "sesid", a[2]);
		startHome("1", b[0], "pw");
		tick();
		open(waitNotification("护考微聊好友通知"));
		waitTop(RockMoActivity.class);
		ListView list = view(R.id.rockinfo_listview);
		assertTrue(device.waitFor(() -> list.getChildCount() == 1, 10000));
		device.tap(list.getChildAt(0));
		device.settle(300);
		waitTop(WeiTalkActivity.class);
		assertEquals("同意加好友", text(R.id.wei_talk_add));
		tap(R.id.wei_talk_add);
		waitToast("添加好友成功");
		assertTrue(post("friend", "chatfrd", "sesid", b[2]).toString().contains(a[0]));
	}

	@Test
	public void aMessageAfterBootRaisesANotificationAndWaitsUnreadInTheChatList() throws Exception {
		String[] a = ChatTest.user(), b = ChatTest.user();
		// The user is stored straight into the preferences, with no screen opened, so only the
		// boot broadcast can start the service.
		PreferencesUtil.setUid(device.app(), b[1]);
		PreferencesUtil.setSesid(device.app(), b[2]);
		device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(device.app().getPackageName()));
		device.settle(300);
		assertTrue(device.services().get(0).get() instanceof WeiSHService);

		post("friend", "say", "uid", b[1], "say", "下班一起吃饭", "sesid", a[2]);
		tick();
		Notification n = waitNotification(a[0]);
		assertEquals("下班一起吃饭", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		open(n);
		waitTop(WeiSiliaoActivity.class);
		ListView list = view(R.id.wei_siliao);
		assertTrue(device.waitFor(() -> list.getChildCount() == 1, 10000));
		assertEquals("下班一起吃饭", rowText(list, 0, R.id.wei_siliao_sign));
		// The one new message shows as one unread in its row and on the bottom bar.
		assertEquals("1", rowText(list, 0, R.id.wei_siliao_new));
		assertEquals("1", text(R.id.botton1_new));
	}

	@Test
	public void anOpenWeiScreenShowsTheUnreadCountAfterATick() throws Exception {
		String[] a = ChatTest.user(), b = ChatTest.user();
		startHome("1", b[0], "pw");
		tap(R.id.main_hukao);
		tap("护友圈");
		waitTop(WeiQuanActivity.class);
		post("friend", "say", "uid", b[1], "say", "一", "sesid", a[2]);
		post("friend", "say", "uid", b[1], "say", "二", "sesid", a[2]);
		tick();
		assertTrue(device.waitFor(() -> view(R.id.botton1_new).getVisibility() == View.VISIBLE, 10000));
		// Two messages sent before the tick show as 2 unread.
		assertEquals("2", text(R.id.botton1_new));
	}

	@Test
	public void theServiceDoesNothingForALoggedOutUserAndShakingAsksToLogIn() throws Exception {
		String[] a = ChatTest.user(), b = ChatTest.user();
		startHome("1", b[0], "pw");
		// With the uid cleared the service must raise nothing for the request or the message.
		PreferencesUtil.setUid(device.app(), "");
		post("extend", "invitefrd", "fid", b[1], "sesid", a[2]);
		post("friend", "say", "uid", b[1], "say", "在吗", "sesid", a[2]);
		tick();
		device.settle(1000);
		assertTrue(notifications().isEmpty());

		tap(R.id.top_right1);
		waitToast("登录后才能使用");
		assertNotNull("login dialog", view(R.id.login_name));
		assertTrue(device.top() instanceof MainActivity);
	}
}
