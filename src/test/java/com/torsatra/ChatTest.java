/*
 * Exercises the chat, friend, feed, profile and sharing screens as a logged-in user, while every
 * other party acts through direct posts to the server at Device.server(). user() makes an account,
 * logs it in over the API and returns its name, uid and sesid. chat() then logs the app in as that
 * user through the home screen and opens WeiSiliaoActivity. Tests set up messages, friends or
 * posts on the server first, then drive the screens with tap and type. They confirm each outcome
 * on screen, by polling screenText(), and in the server's own replies.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatra.data.PreferencesUtil;
import com.torsatra.ui.SideBar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Device;

/** Chat and friends: the chat list, a conversation, friends, the feed, my posts, my profile, sharing a mood. */
public class ChatTest extends AppTest {

	/**
	 * Appended to each name, so two users made within the same nanoTime reading still differ.
	 */
	private static int n;

	/** A new user on the stand-in, logged in there: {name, uid, sesid}. */
	static String[] user() throws Exception {
		// The default place is the same one that sesid() in AppTest logs in at.
		return user(116.4, 39.9);
	}

	/** A new user on the stand-in, logged in there at this place: {name, uid, sesid}. */
	static String[] user(double lng, double lat) throws Exception {
		// Keeps the last eight digits of nanoTime: 1234567890123 with n at 0 gives "u678901230".
		String name = "u" + System.nanoTime() % 100000000 + (n++);
		account(name, "pw");
		JSONObject r = login(name, "pw", lng, lat);
		// Callers index the result as [0] name, [1] uid and [2] sesid.
		return new String[] { name, r.getString("uid"), r.getString("sesid") };
	}

	/**
	 * Collects every text under device.screen(), so a string is found wherever it shows on the
	 * screen on top.
	 */
	String screenText() {
		List<String> t = new ArrayList<String>();
		Device.texts(device.screen(), t);
		return String.join(" ", t);
	}

	void waitText(final String s) {
		assertTrue("on screen: " + s + " in " + screenText(), device.waitFor(() -> screenText().contains(s), 10000));
	}

	/** Logs in through the home screen's login dialog (which keeps the profile), then opens 护考微聊 on the chat list. */
	private Activity chat(String[] u) {
		// The app starts as a guest. The first tap on main_hukao offers the login dialog, and only
		// the second tap, after logging in, opens the chat list.
		startHome("1", null, null);
		tap(R.id.main_hukao);
		type(R.id.login_name, u[0]);
		type(R.id.login_password, "pw");
		tap(R.id.alert_btn1);
		waitToast("登录成功");
		tap(R.id.main_hukao);
		return waitTop(WeiSiliaoActivity.class);
	}

	/** Picks a picture through ChoicePhotoActivity's camera, answered as the camera app would. */
	private void takePhoto() {
		Activity choice = waitTop(ChoicePhotoActivity.class);
		tap(R.id.choice_photo_camera);
		// The camera request is the last intent the app sent outside itself, as recorded in
		// device.others.
		Intent camera = device.others.get(device.others.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// The reply carries a 64x48 bitmap in the "data" extra and is delivered back to
		// ChoicePhotoActivity as a camera app's result would be.
		shadowOf(choice).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		device.settle(300);
	}

	@Test
	public void aMessageFromAnotherUserIsReadAndAnsweredFromTheChatList() throws Exception {
		String[] a = user(), b = user();
		// b's message is already on the server before a's app starts, so the chat list must show
		// it with an unread count of 1.
		post("friend", "say", "uid", a[1], "say", "你好，在吗", "sesid", b[2]);
		chat(a);
		waitText("你好，在吗");
		assertEquals("1", text(R.id.botton1_new));

		// Taps the chat-list row labelled with b's name.
		tap(b[0]);
		waitTop(WeiTalkActivity.class);
		waitText("你好，在吗");
		TextView time = ((ListView) view(R.id.wei_talk_listview)).getChildAt(0).findViewById(R.id.talk_time_text);
		// The time must match the yyyy-MM-dd HH:mm:ss pattern of ToolsUtil.format.
		assertTrue("the first message shows its time: " + time.getText(), time.isShown() && time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		type(R.id.wei_talk_edit, "在的");
		tap(R.id.wei_talk_send);
		// Polls b's chat log for up to 10 seconds until the reply has reached the server.
		assertTrue(device.waitFor(() -> post("friend", "chatlog", "lid", "0", "sesid", b[2], "ping", "0").toString().contains("在的"), 10000));
		waitText("在的");
		device.back();
		assertTrue("back to the chat list, read", device.top() instanceof WeiSiliaoActivity);
		// Once the message has been read, the badge is hidden on return.
		assertEquals(View.GONE, view(R.id.botton1_new).getVisibility());
	}

	@Test
	public void sendingAnEmptyMessageIsRefusedAndAFailedOneIsMarked() throws Exception {
		String[] a = user(), b = user();
		post("friend", "say", "uid", a[1], "say", "在吗", "sesid", b[2]);
		chat(a);
		waitText("在吗");
		tap(b[0]);
		waitTop(WeiTalkActivity.class);
		tap(R.id.wei_talk_send);
		waitToast("消息不能为空");

		// An unknown sesid makes the server refuse the next message. The app then shows the
		// not-logged-in toast, offers the login dialog and marks the row with talk_right_error
		// while keeping its text.
		PreferencesUtil.setSesid(device.app(), "gone");
		type(R.id.wei_talk_edit, "还在吗");
		tap(R.id.wei_talk_send);
		waitToast("请先登录");
		assertNotNull("login offered", view(R.id.login_name));
		ListView talk = (ListView) device.top().findViewById(R.id.wei_talk_listview);
		View row = talk.getChildAt(talk.getChildCount() - 1);
		assertEquals("还在吗", ((TextView) row.findViewById(R.id.talk_right_text)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.talk_right_error).getVisibility());
	}

	@Test
	public void friendsAreListedAToZAndTheSideBarJumpsToALetter() throws Exception {
		String[] a = user();
		// Twelve users with Latin and Chinese names mixed. Each one renames itself, invites a and
		// is accepted by a, so all twelve become a's friends.
		String[] names = { "Zoe", "Bob", "李雷", "Amy", "陈晨", "Dora", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon" };
		for (String name : names) {
			String[] f = user();
			post("friend", "upmyinfo", "uname", name, "sex", "0", "hosp", "", "sign", "", "sesid", f[2]);
			if (name.equals("Amy")) {
				// Only Amy gets an uploaded avatar, so the first row shows a BitmapDrawable once
				// it loads.
				picture(f[2]);
			}
			post("extend", "invitefrd", "fid", a[1], "sesid", f[2]);
			post("extend", "agreefrd", "fid", f[1], "sesid", a[2]);
		}
		chat(a);
		tap("护友");
		waitTop(WeiFriendActivity.class);
		ListView list = view(R.id.lvContact);
		assertTrue(device.waitFor(() -> list.getCount() == names.length, 10000));
		assertTrue("Amy's avatar", device.waitFor(() -> list.getChildAt(0).findViewById(R.id.contactitem_avatar_iv)
				.getBackground() instanceof BitmapDrawable, 10000));
		assertEquals("Amy", ((TextView) list.getChildAt(0).findViewById(R.id.contactitem_nick)).getText().toString());
		assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.contactitem_catalog)).getText().toString());

		SideBar bar = view(R.id.sideBar);
		// Aims at the middle of the third of 27 equal slots down the bar; with a height of 540,
		// each slot is 20 high and y is 50.
		float y = (2 + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		device.settle(200);
		// The list jumps to position 2, after Amy and Bob, where 陈晨 starts the C group.
		assertEquals(2, list.getFirstVisiblePosition());
		View first = list.getChildAt(0);
		assertEquals("陈晨", ((TextView) first.findViewById(R.id.contactitem_nick)).getText().toString());
		assertEquals("C", ((TextView) first.findViewById(R.id.contactitem_catalog)).getText().toString());
		// Ends the touch with an UP at the same point before the row is tapped.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));

		device.tap(first);
		device.settle(300);
		waitTop(WeiTalkActivity.class);
		assertEquals("陈晨", text(R.id.wei_talk_name));
	}

	@Test
	public void theFeedShowsPostsAndTakesAComment() throws Exception {
		String[] a = user(), b = user();
		// b posts through doshare before a opens the feed.
		post("friend", "doshare", "text", "今天值夜班", "sesid", b[2]);
		chat(a);
		tap("护友圈");
		waitTop(WeiQuanActivity.class);
		waitText("今天值夜班");
		// The feed's header shows the viewer's own name.
		assertEquals(a[0], text(R.id.wei_quan_name));
		tap(R.id.wei_quan_pinglun);
		assertEquals(View.VISIBLE, view(R.id.wei_quan_plview).getVisibility());
		type(R.id.wei_quan_plview_edit, "辛苦了");
		tap(R.id.wei_quan_plview_send);
		waitToast("评论成功");
		// The comment appears as "name: text" and the count line reads "1评论". The server's copy of
		// b's shares must then hold the comment too.
		waitText(a[0] + ": 辛苦了");
		waitText("1评论");
		assertTrue(post("friend", "share", "lid", "0", "sesid", b[2]).toString().contains("辛苦了"));
	}

	@Test
	public void myPostsOpenFromTheProfileAndTakeAComment() throws Exception {
		String[] a = user();
		// The post is a's own and is reached through the profile's myshare button.
		post("friend", "doshare", "text", "我的第一条", "sesid", a[2]);
		chat(a);
		tap("我");
		waitTop(WeiMyHomeActivity.class);
		// Dismisses the dialog that WeiMyHomeActivity shows about incomplete member details.
		closeDialog();
		tap(R.id.wei_myhome_myshare);
		waitTop(WeiQuanMyActivity.class);
		waitText("我的第一条");
		tap(R.id.wei_quan_pinglun);
		assertEquals(View.VISIBLE, view(R.id.wei_quan_plview).getVisibility());
		type(R.id.wei_quan_plview_edit, "自己顶");
		tap(R.id.wei_quan_plview_send);
		waitToast("评论成功");
		waitText(a[0] + ": 自己顶");
	}

	@Test
	public void aMoodWithAPictureIsSharedFromTheTopBarAndShowsInTheFeed() throws Exception {
		String[] a = user();
		// The user is logged in at start from saved credentials. top_right2 opens the share
		// screen, and inside that screen top_right2 goes on to picking a picture.
		startHome("1", a[0], "pw");
		tap(R.id.top_right2);
		waitTop(MainShareActivity.class);
		type(R.id.share_content, "心情不错");
		tap(R.id.top_right2);
		takePhoto();
		assertTrue(device.top() instanceof MainShareActivity);
		assertNotNull("picked picture shown", ((ImageView) view(R.id.share_image)).getDrawable());
		tap(R.id.share_send);
		waitToast("分享成功");
		// A successful share empties the text field.
		assertEquals("", text(R.id.share_content));

		// The only share a has made must hold the text and an image URL that the server serves
		// with a 200 reply.
		JSONObject mine = post("friend", "myshare", "lid", "0", "sesid", a[2]).getJSONArray("data").getJSONObject(0);
		assertEquals("心情不错", mine.getString("text"));
		HttpURLConnection c = (HttpURLConnection) new URL(mine.getString("image")).openConnection();
		assertEquals(200, c.getResponseCode());

		// top_left leads back to the home screen, and from there the feed is reached through the
		// chat list.
		tap(R.id.top_left);
		tap(R.id.main_hukao);
		waitTop(WeiSiliaoActivity.class);
		tap("护友圈");
		waitTop(WeiQuanActivity.class);
		waitText("心情不错");
		ListView feed = view(R.id.wei_quan_listview);
		assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.wei_quan_image).getVisibility());
	}

	@Test
	public void aPictureCanComeFromTheAlbumToo() throws Exception {
		String[] a = user();
		startHome("1", a[0], "pw");
		tap(R.id.top_right2);
		waitTop(MainShareActivity.class);
		tap(R.id.top_right2);
		Activity choice = waitTop(ChoicePhotoActivity.class);
		tap(R.id.choice_photo_album);
		Intent pick = device.others.get(device.others.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A media URI is given a 400x300 PNG through the shadow content resolver and is then
		// handed back as the album's pick.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(device.app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(400, 300)));
		shadowOf(choice).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		device.settle(300);
		assertTrue(device.top() instanceof MainShareActivity);
		assertNotNull("picked picture shown", ((ImageView) view(R.id.share_image)).getDrawable());
	}

	@Test
	public void anEmptyMoodIsNotSent() throws Exception {
		String[] a = user();
		startHome("1", a[0], "pw");
		tap(R.id.top_right2);
		waitTop(MainShareActivity.class);
		tap(R.id.share_send);
		waitToast("请填写我的心情");
		// Waits half a second so any request that was sent would have reached the server, then
		// checks that a has no shares there.
		device.settle(500);
		assertEquals(0, post("friend", "myshare", "lid", "0", "sesid", a[2]).getJSONArray("data").length());
	}

	@Test
	public void theProfileIsEditedWithANewAvatarAndKept() throws Exception {
		String[] a = user();
		chat(a);
		tap("我");
		waitTop(WeiMyHomeActivity.class);
		// A new account lacks profile details, so the profile screen opens with a dialog about
		// them.
		assertEquals("incomplete member details", true, ShadowDialog.getLatestDialog().isShowing());
		closeDialog();
		assertEquals(a[0], text(R.id.wei_myhome_name));
		type(R.id.wei_myhome_name, "小王");
		// Typed as "男", the sex is stored and sent as "1".
		type(R.id.wei_myhome_sex, "男");
		type(R.id.wei_myhome_hosp, "协和医院");
		type(R.id.wei_myhome_sign, "加油");
		tap(R.id.wei_myhome_icon);
		takePhoto();
		assertTrue(device.top() instanceof WeiMyHomeActivity);
		tap(R.id.wei_myhome_submit);
		waitToast("同步成功");

		assertEquals("小王", PreferencesUtil.getUname(device.app()));
		assertEquals("1", PreferencesUtil.getSex(device.app()));
		assertEquals("协和医院", PreferencesUtil.getHosp(device.app()));
		// The avatar has become a URL under the server address, so the photo was uploaded.
		assertTrue(PreferencesUtil.getAvatar(device.app()).startsWith(url));
		// Logging in again over the API returns the stored profile as data[0].
		JSONObject me = post("nurse", "login", "email", a[0], "pwd", "pw", "sesid", a[2], "lng", "0", "lat", "0")
				.getJSONArray("data").getJSONObject(0);
		assertEquals("小王", me.getString("uname"));
		assertEquals("1", me.getString("sex"));
		assertEquals("协和医院", me.getString("hosp"));
		assertEquals("加油", me.getString("sign"));
		assertEquals(PreferencesUtil.getAvatar(device.app()), me.getString("avatar"));
	}

	@Test
	public void aProfileWithAFieldLeftEmptyIsNotSent() throws Exception {
		String[] a = user();
		chat(a);
		tap("我");
		waitTop(WeiMyHomeActivity.class);
		closeDialog();
		type(R.id.wei_myhome_hosp, "协和医院");
		// An empty sign or an empty name each stops the submit with its own toast. The server's
		// hosp stays empty, so nothing was sent.
		type(R.id.wei_myhome_sign, "");
		tap(R.id.wei_myhome_submit);
		waitToast("请填写签名");
		type(R.id.wei_myhome_sign, "加油");
		type(R.id.wei_myhome_name, "");
		tap(R.id.wei_myhome_submit);
		waitToast("请填写昵称");
		device.settle(500);
		assertEquals("", post("nurse", "login", "email", a[0], "pwd", "pw", "sesid", a[2], "lng", "0", "lat", "0")
				.getJSONArray("data").getJSONObject(0).getString("hosp"));
	}

	@Test
	public void theTabsSwitchScreensAndSettingsOpensItsDialog() throws Exception {
		String[] a = user();
		chat(a);
		tap("护友");
		waitTop(WeiFriendActivity.class);
		tap("护友圈");
		waitTop(WeiQuanActivity.class);
		tap("我");
		waitTop(WeiMyHomeActivity.class);
		closeDialog();
		tap("私聊");
		waitTop(WeiSiliaoActivity.class);
		device.back();
		assertTrue("each tab replaced the last", device.top() instanceof MainActivity);
		tap(R.id.main_hukao);
		waitTop(WeiSiliaoActivity.class);
		// The chat list's 设置 label opens a dialog holding seekbar_zt, the bar used by the home
		// screen's settings.
		tap("设置");
		assertNotNull(view(R.id.seekbar_zt));
	}

	@Test
	public void chatAndSharingAskAGuestToLogIn() {
		startHome("1", null, null);
		tap(R.id.main_hukao);
		// For a guest, main_hukao and top_right2 each open the login dialog instead of their
		// screen and leave MainActivity on top.
		waitToast("登录后才能使用");
		assertNotNull("login dialog", view(R.id.login_name));
		assertTrue(device.top() instanceof MainActivity);
		closeDialog();
		tap(R.id.top_right2);
		assertNotNull("login dialog", view(R.id.login_name));
		assertTrue(device.top() instanceof MainActivity);
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a w by h RGB picture with every pixel left at its default and writes it out as
		// PNG bytes.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** A picture uploaded as the user's avatar (multipart, as upmyinfo takes it). */
	static void picture(String sesid) throws Exception {
		// Posts the sesid field and a 20x20 PNG named Filedata as multipart/form-data with XyZ as
		// the boundary; the final boundary ends in "--".
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server() + "/index.php?app=api&mod=friend&act=upmyinfo").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"sesid\"\r\n\r\n" + sesid
					+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"a.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			o.write(png(20, 20));
			o.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		// Any reply other than 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}
