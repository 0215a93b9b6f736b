/*
 * Drives the app's start under Robolectric as a user would, then checks which activity is on top
 * and what preferences were kept. Preferences set before a restart decide which screen the next
 * startApp reaches. Finishing the top activity and settling empties the stack, so the next
 * startApp is a fresh run.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torsatra.data.PreferencesUtil;
import com.torsatra.util.ToolsUtil;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start: Loading, the first-run guide, the level choice, and the home screen. */
public class StartTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheGuideToTheLevelChoiceAndOnceOnly() {
		assertTrue(startApp() instanceof GuideViewActivity);
		// The first run must already have stored a non-empty session id.
		assertEquals("anonymous session", false, PreferencesUtil.getSesid(device.app()).isEmpty());
		device.swipe();
		device.swipe();
		// The tap relies on the entry text showing after the two swipes above.
		tap("点击进入");
		assertTrue(device.top() instanceof ChooseActivity);
		assertTrue("a closed screen leaves the app's list", ToolsUtil.activityList.stream().noneMatch(Activity::isDestroyed));

		device.top().finish();
		// Settling lets the device pop the finishing activity; without it top() would still return
		// it.
		device.settle(100);
		assertNull(device.top());
		assertTrue("second run, no level kept yet", startApp() instanceof ChooseActivity);
	}

	@Test
	public void choosingALevelOpensHomeAndASecondRunGoesStraightThere() {
		PreferencesUtil.setInstall(device.app());
		assertTrue(startApp() instanceof ChooseActivity);
		ListView list = view(R.id.choose_list);
		// Child index 1 is the second row, which is kept as level "2".
		device.tap(list.getChildAt(1));
		waitTop(MainActivity.class);
		assertEquals("2", PreferencesUtil.getRankData(device.app()));

		device.top().finish();
		device.settle(100);
		assertTrue(startApp() instanceof MainActivity);
	}

	@Test
	public void homeCountsTheDaysToTheStandInsExamDate() throws Exception {
		startHome("1", null, null);
		String date = post("extend", "examdate", "sesid", "").getString("date");
		// A date 45 days ahead gives 45, formatted as "045" and split over the three digit views.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
		assertEquals(String.format("%03d", days), text(R.id.main_day1) + text(R.id.main_day2) + text(R.id.main_day3));
	}

	@Test
	public void homeOffersTheUpdateWhenTheStandInHasANewerVersion() throws Exception {
		startApp();
		PreferencesUtil.setInstall(device.app());
		PreferencesUtil.setRankFlag(device.app(), true);
		device.top().finish();
		device.settle(100);
		startApp();
		assertTrue(device.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
		assertEquals("发现新版本,是否立即更新?", text(R.id.alert_msg));
		tap(R.id.alert_btn1);
		// The first intent sent outside the app's package, here the browser for the update link.
		Intent view = device.others.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith(url));
	}
}
