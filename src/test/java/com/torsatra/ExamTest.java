/*
 * Drives the app through its mock-exam and past-paper flows on a simulated device, checking what
 * each screen shows. Most tests log a fresh user in with login, reach a paper list with
 * openPapers, open one paper by its title with openPaper, answer through the shared answer helper,
 * then check the pager, the score screen or the study records. Screen text is read by gathering
 * every text of a view tree and joining it with spaces, so assertions compare whole space-joined
 * strings. Paper titles are built from year, so the expected lists follow the calendar the tests
 * run in.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.chart.BarChartData;
import com.torsatra.chart.BarChartView;
import com.torsatra.data.PreferencesUtil;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;

import standin.host.Device;

/** Mock exams and past papers: picking, taking and handing in a paper, the score, study records. */
public class ExamTest extends AppTest {

	/**
	 * Taken when the test instance is made; this year's, last year's and the year before's papers
	 * are named from year, year - 1 and year - 2.
	 */
	private final int year = LocalDate.now().getYear();

	@Test
	public void aTimedPaperCountsDownPausesResumesAndIsHandedInToItsScore() throws Exception {
		login();
		openPapers("计时模拟", "今年试题");
		openPaper(year + "年护士实践能力模拟试卷");
		assertTrue(pageText(0).startsWith("计时模拟考试"));
		assertEquals(View.VISIBLE, view(R.id.top_kaoshi_right).getVisibility());
		// The countdown must start within five seconds; a clock that never changes from its first
		// value fails here.
		assertTrue(device.waitFor(() -> clock().startsWith("01:29:5"), 5000));

		tap("暂停");
		assertEquals("考试已暂停", text(R.id.alert_title));
		// Holding the clock for 2.5 seconds shows that the pause stops the countdown, not just the
		// display.
		String paused = clock();
		device.settle(2500);
		assertEquals(paused, clock());
		// Starting another screen on top and finishing it sends the paper screen through its pause
		// and resume steps, which must not restart the clock.
		device.launch(new Intent(device.app(), GuideViewActivity.class));
		device.top().finish();
		waitTop(KaoshiInfoActivity.class);
		device.settle(2500);
		assertEquals("leaving the app and coming back keeps the pause", paused, clock());
		// Tapping the alert image resumes, so the clock must move again within three seconds.
		tap(R.id.alert_kaoshi_img);
		assertTrue(device.waitFor(() -> !paused.equals(clock()), 3000));

		// Answers questions 1 to 30, the first 24 right, and leaves 10 of the 40 unanswered.
		for (int i = 1; i <= 30; i++) {
			answer(i, i <= 24);
		}
		tap("交卷");
		assertEquals("是否提交试卷?", text(R.id.alert_msg));
		tap(R.id.alert_btn1);
		waitTop(KaoshiChengjiActivity.class);
		// 24 right of 40 questions gives 60%, so the rate is taken over the whole paper, not over
		// the 30 answered.
		assertEquals("30 24 60% 总题数: 40题", text(R.id.chengji_finish) + " " + text(R.id.chengji_success) + " "
				+ text(R.id.chengji_zql) + " " + text(R.id.chengji_num));
		tap("查看结果");
		waitTop(TimuHuiguActivity.class);
		// The review holds an intro page plus the 30 answered questions: 1 + 30 = 31.
		assertEquals(31, pager().getAdapter().getCount());
		assertTrue(pageText(0).startsWith("答题回顾"));
		device.back();
		// Back from the review skips both the score and the paper and returns to the paper list.
		assertTrue("the paper is closed under the score", device.top() instanceof KaoshiShitiActivity);
	}

	@Test
	public void anUntimedPaperKeepsItsPlaceShowsItsProgressAndRedoesWrongAnswers() throws Exception {
		login();
		openPapers("不计时模拟", "去年试题");
		String title = (year - 1) + "年护士专业实务模拟试卷";
		openPaper(title);
		assertTrue(pageText(0).startsWith("不计时模拟考试"));
		assertEquals(View.GONE, view(R.id.top_kaoshi_right).getVisibility());
		// Question 2 is answered wrong and then right, so only its last answer counts: 2 right, 1
		// wrong, 37 of 40 unanswered.
		answer(1, true);
		answer(2, false);
		answer(3, false);
		answer(2, true);
		device.back();
		waitTop(KaoshiShitiActivity.class);

		openPaper(title);
		// Page 0 is the intro, so item 2 is question 2, the last one answered.
		assertEquals("opens where it was left", 2, pager().getCurrentItem());
		int[] radios = { R.id.timu_radio_a, R.id.timu_radio_b, R.id.timu_radio_c, R.id.timu_radio_d, R.id.timu_radio_e };
		// The stored answer letter picks its radio by position, e.g. result "C" gives index 2 and
		// timu_radio_c.
		View picked = page(1).findViewById(radios["ABCDE".indexOf(question(1).getResult())]);
		assertEquals("a pick shows as picked, not as right", R.drawable.uikit_radio_kaoshi, shadowOf(picked.getBackground()).getCreatedFromResId());
		tap("进度查询");
		waitTop(JinduActivity.class);
		assertEquals(View.GONE, view(R.id.bottom_view).getVisibility());
		assertEquals("2题正确 1题错误 37题未做", text(R.id.jindu_success) + " " + text(R.id.jindu_error) + " " + text(R.id.jindu_weizuo));
		// The seventh grid cell is question 7, which is pager item 7 because item 0 is the intro.
		device.tap(((AbsListView) view(R.id.jindu_gridview)).getChildAt(6));
		device.settle(300);
		assertEquals(7, pager().getCurrentItem());
		tap("错题重做");
		// The redo list holds the intro and the one wrong question.
		assertEquals(2, pager().getAdapter().getCount());
		assertTrue(pageText(0).startsWith("错题重做"));
	}

	@Test
	public void viewModeShowsTheAnswersAndMarksKeyQuestions() throws Exception {
		login();
		openPapers("查看题目", "前年试题");
		openPaper((year - 2) + "年护士综合模拟试卷");
		assertTrue(pageText(0).startsWith("查看题目"));
		assertTrue(pageText(3).contains("正确答案"));
		tap("标注重点");
		waitToast("标注重点成功");
		tap("我的重点");
		// Marking one question leaves the intro and that question; the full list is the intro plus
		// 40.
		assertEquals(2, pager().getAdapter().getCount());
		tap("全部试题");
		assertEquals(41, pager().getAdapter().getCount());
		device.back();
		assertTrue(device.top() instanceof KaoshiShitiActivity);
	}

	@Test
	public void answeringEveryQuestionHandsThePaperInAndItThenOpensAsAReview() throws Exception {
		login();
		openPapers("不计时模拟", "今年试题");
		String title = year + "年护士综合模拟试卷";
		openPaper(title);
		// No hand-in tap is made: answering the last question hands the paper in on its own. 32
		// right of 40 gives 80%.
		for (int i = 1; i <= 40; i++) {
			answer(i, i <= 32);
		}
		waitTop(KaoshiChengjiActivity.class);
		assertEquals("40 32 80%", text(R.id.chengji_finish) + " " + text(R.id.chengji_success) + " " + text(R.id.chengji_zql));
		device.back();
		waitTop(KaoshiShitiActivity.class);

		openPaper(title);
		// A handed-in paper opens straight into its review.
		assertTrue("handed in", device.top() instanceof TimuHuiguActivity);
		tap("全部重做");
		waitTop(KaoshiInfoActivity.class);
		// Redoing clears the answers, so the first question no longer shows its correct answer.
		assertFalse(pageText(1).contains("正确答案"));
	}

	@Test
	public void theScoreShowsTheRateCutDownAndTheGradeOfItsBand() {
		// Each row is total, finished, right and the expected band from 1 to 4. The rate is right
		// over total, cut down to a whole percent: 2 of 3 gives 66%, and 8 of 10 gives 80% though
		// 9 were finished.
		int[][] cases = { { 3, 3, 3, 4 }, { 10, 9, 8, 3 }, { 3, 3, 2, 2 }, { 10, 10, 5, 1 } };
		String[] rates = { "100%", "80%", "66%", "50%" };
		int[] grades = { R.drawable.chengji_1, R.drawable.chengji_2, R.drawable.chengji_3, R.drawable.chengji_4 };
		int[] icons = { R.drawable.chengji_icon_1, R.drawable.chengji_icon_2, R.drawable.chengji_icon_3, R.drawable.chengji_icon_4 };
		for (int i = 0; i < cases.length; i++) {
			Intent score = new Intent(device.app(), KaoshiChengjiActivity.class);
			score.putExtra("chengji_num", cases[i][0]).putExtra("chengji_finish", cases[i][1]).putExtra("chengji_success", cases[i][2]);
			device.launch(score);
			device.settle(100);
			assertEquals(rates[i], text(R.id.chengji_zql));
			// The band picks both the background and the icon, at index band - 1.
			assertEquals(rates[i], grades[cases[i][3] - 1], shadowOf(view(R.id.chengji).getBackground()).getCreatedFromResId());
			assertEquals(rates[i], icons[cases[i][3] - 1], shadowOf(view(R.id.chengji_icon).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void theTypeFilterListsOnlyThatTypesPapersAndTheRowTappedOpensIt() throws Exception {
		login();
		openPapers("不计时模拟", "今年试题");
		String[] titles = { year + "年护士实践能力模拟试卷", year + "年护士专业实务模拟试卷", year + "年护士综合模拟试卷" };
		// With no filter all three of this year's papers are listed, in this order.
		assertEquals(String.join(" ", titles), rows());
		tap(R.id.top_right2);
		tap("专业实务");
		assertTrue(rows(), device.waitFor(() -> rows().equals(titles[1]), 10000));
		tap(titles[1]);
		waitTop(KaoshiInfoActivity.class);
		// The info screen gets the paper's id as an extra, and title checks it against the
		// server's list.
		String ib = device.top().getIntent().getStringExtra("ib_id_data");
		assertEquals(titles[1], title(ib));
		device.back();
		tap(R.id.top_right2);
		tap("全部");
		assertEquals(String.join(" ", titles), rows());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void studyRecordsShowPracticeBanksExamPapersAndTheAbilityChart() throws Exception {
		login();
		tap("科目练习");
		waitTop(KemuChooseActivity.class);
		assertTrue(device.waitFor(() -> rowsOf(R.id.choose_list).contains("专业实务"), 10000));
		tap("专业实务");
		tap("答题闯关");
		waitTop(GuankaActivity.class);
		device.waitFor(() -> ((AbsListView) view(R.id.guanka_gridview)).getChildCount() > 0, 10000);
		device.tap(((AbsListView) view(R.id.guanka_gridview)).getChildAt(0));
		waitTop(TimuActivity.class);
		assertTrue(device.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() > 1, 10000));
		// Answers nine questions of the first stage right, so the practice records are not empty.
		for (int i = 1; i <= 9; i++) {
			answer(i, true);
		}
		device.back();
		tap("首页");
		waitTop(MainActivity.class);
		closeDialog();

		openPapers("不计时模拟", "今年试题");
		openPaper(year + "年护士专业实务模拟试卷");
		answer(1, true);
		answer(2, true);
		answer(3, false);
		tap("交卷");
		tap(R.id.alert_btn1);
		waitTop(KaoshiChengjiActivity.class);
		tap("首页");
		waitTop(MainActivity.class);
		closeDialog();

		tap("学习记录");
		waitTop(HistoryActivity.class);
		assertTrue(rowsOf(R.id.history_lianxi_gridview), rowsOf(R.id.history_lianxi_gridview).startsWith("完成:33.33% 正确:10.00% 专业实务"));
		tap("考试记录");
		assertTrue(rowsOf(R.id.history_kaoshi_listview), rowsOf(R.id.history_kaoshi_listview)
				.contains(year + "年护士专业实务模拟试卷 共1套卷子 平均卷面得分是5分 查看"));
		// The chart tab is opened under a locale that writes decimals with a comma; finally puts
		// the old default back even if the tap fails, so other tests keep theirs.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			tap("能力图");
		} finally {
			Locale.setDefault(locale);
		}
		BarChartView chart = Device.find(view(R.id.history_view_view), BarChartView.class);
		// The bar values are read from the chart's private field by reflection.
		Field lines = BarChartView.class.getDeclaredField("lineList");
		lines.setAccessible(true);
		float[] bars = ((List<BarChartData>) lines.get(chart)).get(0).getCoordinateY();
		assertEquals(10f, bars[0], 0);
		// Drawing into a 460 by 600 bitmap runs the draw path; the test fails if it throws.
		chart.draw(new Canvas(Bitmap.createBitmap(460, 600, Bitmap.Config.ARGB_8888)));
		tap("考试记录");
		device.tap(row(year + "年护士专业实务模拟试卷").findViewById(R.id.history_kaoshi_chakan));
		waitTop(TimuHuiguActivity.class);
		// The exam's review holds the intro plus the three answered questions.
		assertEquals(4, pager().getAdapter().getCount());
	}

	/** A user with an account, logged in at start, at the home screen of level 1. */
	private void login() throws Exception {
		// A name from nanoTime gives each test its own account.
		String name = "e" + System.nanoTime();
		account(name, "pw");
		startHome("1", name, "pw");
		assertFalse(PreferencesUtil.getUid(device.app()).isEmpty());
	}

	/** From home: the mock exams, this mode and this year's papers. */
	private void openPapers(String mode, String year) {
		tap("模拟考试");
		waitTop(KaoshiTimeActivity.class);
		tap(mode);
		tap(year);
		waitTop(KaoshiShitiActivity.class);
		assertTrue(device.waitFor(() -> !rows().isEmpty(), 10000));
	}

	private void openPaper(String title) {
		// Waits up to five seconds for the title; on failure the message shows the rows that were
		// listed.
		assertTrue(rows(), device.waitFor(() -> rows().contains(title), 5000));
		tap(title);
		// Either screen is accepted: a paper not yet handed in opens its info screen, a handed-in
		// one its review.
		waitTop(KaoshiInfoActivity.class, TimuHuiguActivity.class);
		// More than one page means the questions loaded along with the intro page.
		assertTrue(device.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() > 1, 10000));
	}

	/** The time left, shown in the top bar. */
	private String clock() {
		// Looked up on the current top screen each time, so a recreated screen is still read.
		return ((TextView) device.top().findViewById(R.id.top_kaoshi_right)).getText().toString();
	}

	private String rows() {
		return rowsOf(R.id.kaoshi_shiti_list);
	}

	private String rowsOf(int id) {
		List<String> t = new ArrayList<String>();
		Device.texts(view(id), t);
		return String.join(" ", t);
	}

	/** The row of a list on screen that shows this text. */
	private View row(String text) {
		// Matches only views whose parent is a list and whose own texts hold this text exactly;
		// the first match in screen order wins.
		List<View> rows = new ArrayList<View>();
		Device.controls(device.screen(), rows);
		for (View r : rows) {
			List<String> t = new ArrayList<String>();
			Device.texts(r, t);
			if (r.getParent() instanceof AbsListView && t.contains(text)) {
				return r;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The title the stand-in gives this paper. */
	private String title(String ib) throws Exception {
		// Gets the paper list for the current session and returns the ib_title whose ib_id
		// matches, or null when none does.
		JSONArray papers = post("nurse", "itembank", "year", "0", "rank", "1", "category", "2", "type", "0",
				"sesid", PreferencesUtil.getSesid(device.app()), "lid", "0").getJSONArray("data");
		for (int i = 0; i < papers.length(); i++) {
			if (papers.getJSONObject(i).getString("ib_id").equals(ib)) {
				return papers.getJSONObject(i).getString("ib_title");
			}
		}
		return null;
	}

	private View page(int i) {
		// Moves without animation, then settles so the adapter has built the page before its view
		// is read from the adapter's views list.
		pager().setCurrentItem(i, false);
		device.settle(50);
		return ((TimuPageAdapter) pager().getAdapter()).views.get(i);
	}

	private String pageText(int i) {
		List<String> t = new ArrayList<String>();
		Device.texts(page(i), t);
		return String.join(" ", t);
	}
}
