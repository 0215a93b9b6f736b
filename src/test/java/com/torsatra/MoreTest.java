/*
 * Drives the More menu, reached from the home screen's bottom bar. Each test starts at the level 1
 * home screen, as a guest or as a new account, opens More with openMore, and checks the screens,
 * dialogs, outgoing intents and stored profile that each menu entry produces.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.torsatra.data.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The More menu from the home screen's bottom bar, and leaving the app. */
public class MoreTest extends AppTest {

	private void openMore() {
		tap(R.id.botton5);
		waitTop(MoreActivity.class);
	}

	@Test
	public void recommendingSharesTheAppsTextWithItsDownloadAddress() {
		// Null name and password start the home screen as a guest.
		startHome("1", null, null);
		openMore();
		tap("推荐给好友");
		// The share intent is sent outside the app, so it is read from the intents the device
		// recorded instead of a screen.
		Intent send = device.others.get(0);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址：http://"));
	}

	@Test
	public void logOutIsOfferedOnlyWhenLoggedInAndClearsTheProfile() throws Exception {
		String name = "more" + System.nanoTime();
		account(name, "pw");
		startHome("1", name, "pw");
		openMore();
		tap("注销登录");
		assertEquals("是否要注销?", text(R.id.alert_msg));
		tap(R.id.alert_btn1);
		waitToast("注销成功");
		assertEquals(View.GONE, view(R.id.more_logout).getVisibility());
		// Logging out leaves the stored uid and name as empty strings.
		assertEquals("", PreferencesUtil.getUid(device.app()));
		assertEquals("", PreferencesUtil.getUname(device.app()));

		device.back();
		assertEquals("home offers login again", View.VISIBLE, view(R.id.main_logon_view).getVisibility());
		openMore();
		assertEquals(View.GONE, view(R.id.more_logout).getVisibility());
	}

	@Test
	public void theUpdatePageShowsBothVersionsAndOpensTheDownload() throws Exception {
		startHome("1", null, null);
		openMore();
		tap("检查更新");
		waitTop(MoreUpdateActivity.class);
		// Asks the server for the latest version as seen from version 1.0; the update page must
		// show the same one.
		String latest = post("extend", "checkver", "ver", "1.0").getString("ver");
		assertTrue(device.waitFor(() -> text(R.id.update_ver).contains(latest), 10000));
		assertTrue(text(R.id.update_msg).contains("V1.0"));
		tap(R.id.update_update);
		Intent view = device.others.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download link must point at the server the tests use, held in url.
		assertTrue(view.getDataString(), view.getDataString().startsWith(url));
		tap(R.id.update_cancel);
		assertTrue(device.top() instanceof MoreActivity);
	}

	@Test
	public void feedbackNeedsContactAndTextAndIsSent() {
		startHome("1", null, null);
		openMore();
		tap("意见反馈");
		waitTop(MoreIdeaActivity.class);
		tap(R.id.idea_send);
		waitToast("请填写联系方式");
		type(R.id.idea_title, "13800000000");
		tap(R.id.idea_send);
		waitToast("请填写反馈意见");
		type(R.id.idea_content, "题目很好");
		tap(R.id.idea_send);
		waitToast("反馈成功");
		// After a successful send both fields are emptied.
		assertEquals("", text(R.id.idea_title));
		assertEquals("", text(R.id.idea_content));
	}

	@Test
	public void helpAndAboutShowTheirTextAboutWithTheVersion() {
		startHome("1", null, null);
		openMore();
		tap("帮助");
		waitTop(MoreHelpActivity.class);
		assertTrue(text(R.id.more_string_text).contains("错题回顾"));
		device.back();
		tap("关于");
		waitTop(MoreAboutActivity.class);
		assertTrue(text(R.id.more_string_text).startsWith(device.app().getString(R.string.app_name) + " : V1.0"));
	}

	@Test
	public void backOnHomeAsksAndExitInMoreClosesEveryScreen() {
		startHome("1", null, null);
		device.back();
		assertEquals("是否退出程序?", text(R.id.alert_msg));
		// The second button declines, so the home screen stays on top.
		tap(R.id.alert_btn2);
		assertTrue(device.top() instanceof MainActivity);

		openMore();
		tap("退出程序");
		tap(R.id.alert_btn1);
		// Confirming the exit finishes every screen, so no screen is left on top.
		assertNull(device.top());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
