/*
 * Drives practice on a simulated device: picking a subject, the subject hub, the stage grid,
 * answering a stage, the progress grid, the hub's question lists and the error-prone questions.
 * Most tests log a new user in at a level with login, open a bank with openBank and a stage with
 * openStage, answer through the shared answer helper, then read the pager's page count and page
 * texts. The question lists open with list, which checks the count through intro: every list holds
 * an intro page plus its questions. Several tests also check the server, through post, for what
 * the app sent.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torsatra.adapter.TimuPageAdapter;
import com.torsatra.data.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Device;

/** Practice: subjects, the subject hub, stages, answering a stage, progress, the lists, error-prone questions. */
public class PracticeTest extends AppTest {

	@Test
	public void aStageIsAnsweredAndLeavingItOpensTheNextAtSixtyPercent() throws Exception {
		login("1");
		openBank("专业实务");
		openStage(0);
		// The first stage holds the intro plus 30 questions.
		assertEquals(31, pager().getAdapter().getCount());
		assertTrue(pageText(0).startsWith("单选题"));
		// Questions 11 and 12 share a case stem: it is shown whole on the first and folded to one
		// line on the next.
		View stem = page(11).findViewById(R.id.timu_tigan), folded = page(12).findViewById(R.id.timu_tigan);
		assertTrue("a case's stem opens on its first question", stem.isShown() && !((TextView) stem).isSingleLine());
		assertTrue("and is folded on the next", ((TextView) folded).isSingleLine());

		for (int i = 1; i <= 30; i++) {
			// 17 right of 30 is under the pass mark, so the next stage stays shut.
			answer(i, i <= 17);
		}
		assertTrue(pageText(1), pageText(1).contains("答对了"));
		assertTrue(pageText(30), pageText(30).contains("答错了") && pageText(30).contains("正确答案"));
		assertEquals("很遗憾，本关不及格,下一关无法打开", text(R.id.alert_msg));
		tap("结束闯关");
		device.back();
		waitTop(GuankaActivity.class);
		tapCell(1);
		waitToast("关卡未打开");

		tapCell(0);
		waitTop(TimuActivity.class);
		// Reopening the stage returns to item 30, the last question answered.
		assertEquals("opens where it was left", 30, pager().getCurrentItem());
		tap("错题重做");
		// The 13 wrong answers plus the intro give 14 pages.
		assertEquals(14, pager().getAdapter().getCount());
		// Fixing one brings the stage to 18 right of 30, 60%, which opens the next stage when the
		// stage is left.
		answer(1, true);
		device.back();
		waitToast("下一关卡已经打开");
		waitTop(GuankaActivity.class);
		device.waitFor(() -> cell(1).findViewById(R.id.guanka_guan).isShown(), 5000);
		assertEquals("2", ((TextView) cell(1).findViewById(R.id.guanka_num)).getText().toString());
		assertEquals("18 of 30 earn one star", 1, ((RatingBar) cell(0).findViewById(R.id.guanka_rating)).getRating(), 0);
	}

	@Test
	public void subjectListsShowTheLevelsBanksForPracticeAndPastPapersAndOpenTheHub() throws Exception {
		login("2");
		tap("科目练习");
		waitTop(KemuChooseActivity.class);
		assertTrue(device.waitFor(() -> rows(R.id.choose_list).equals("基础知识 专业知识 共用题干"), 10000));
		tap("专业知识");
		waitTop(KemuMainActivity.class);
		assertEquals("专业知识", text(R.id.top2_text));
		device.back();
		// Two backs close the hub and the subject list to reach home.
		device.back();
		tap("历年真题");
		waitTop(KemuChooseActivity.class);
		assertEquals("历年真题", text(R.id.top2_text));
		assertTrue(device.waitFor(() -> rows(R.id.choose_list).equals("历年真题·相关专业知识 历年真题·专业实践能力"), 10000));
	}

	@Test
	public void aGuestTriesTheFirstTenQuestionsAndIsThenAskedToLogInOrRegister() throws Exception {
		startHome("1", null, null);
		openBank("实践能力");
		tap("答题闯关");
		waitTop(GuankaActivity.class);
		tapCell(0);
		assertEquals("您还未登录,是想?", text(R.id.alert_msg));
		tap("试用");
		waitTop(TimuActivity.class);
		assertTrue(device.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() > 1, 10000));
		// The guest trial is cut to the intro plus ten questions.
		assertEquals("the intro and ten questions of thirty", 11, pager().getAdapter().getCount());
		for (int i = 1; i <= 9; i++) {
			answer(i, true);
		}
		assertFalse("no prompt before the tenth", ShadowDialog.getLatestDialog().isShowing());
		// The tenth answer, right or wrong, raises the prompt to log in or register.
		answer(10, false);
		assertEquals("您的试用题已完成,如想继续做题,请登录", text(R.id.alert_msg));
		tap("注册新用户");
		assertNotNull(view(R.id.register_name));
	}

	@Test
	public void theHubAsksAGuestToLogInForItsListsButOpensTheStages() {
		startHome("1", null, null);
		openBank("专业实务");
		// Each list button asks a guest to log in; closing that dialog must leave the hub on top
		// before the next button.
		for (String b : new String[] { "答案回顾", "我的重点", "错题回顾", "错题重做", "易错题" }) {
			tap(b);
			waitToast("登录后才能使用");
			assertNotNull(b, view(R.id.login_name));
			closeDialog();
			assertTrue(device.top() instanceof KemuMainActivity);
		}
		tap("答题闯关");
		waitTop(GuankaActivity.class);
	}

	@Test
	public void theProgressGridCountsTheStageAndJumpsToAQuestionOrTheUnansweredOnes() throws Exception {
		login("1");
		openBank("专业实务");
		openStage(0);
		answer(1, true);
		answer(2, false);
		tap("进度查询");
		waitTop(JinduActivity.class);
		assertEquals("1题正确 1题错误 28题未做", text(R.id.jindu_success) + " " + text(R.id.jindu_error) + " " + text(R.id.jindu_weizuo));
		// The fifth cell is question 5, which is pager item 5 because item 0 is the intro.
		device.tap(((AbsListView) view(R.id.jindu_gridview)).getChildAt(4));
		device.settle(300);
		assertTrue(device.top() instanceof TimuActivity);
		assertEquals(5, pager().getCurrentItem());

		tap("进度查询");
		tap("做未做题");
		assertTrue(device.top() instanceof TimuActivity);
		// The 28 unanswered questions plus the intro give 29 pages.
		assertEquals(29, pager().getAdapter().getCount());
		assertTrue(pageText(0).startsWith("做未做题"));
		tap("全部重做");
		// Redoing all restores the full 31 pages with the answers cleared.
		assertEquals(31, pager().getAdapter().getCount());
		assertFalse(pageText(1).contains("正确答案"));
	}

	@Test
	public void hubListsReviewAnsweredWrongAndMarkedQuestionsRedoWrongOnesAndClear() throws Exception {
		login("1");
		openBank("实践能力");
		openStage(0);
		answer(1, true);
		answer(2, false);
		answer(3, false);
		tap("标注重点");
		waitToast("标注重点成功");
		pager().setCurrentItem(1, false);
		device.settle(50);
		tap("标注重点");
		tap("取消标注");
		waitToast("取消标注成功");
		device.back();
		waitTop(GuankaActivity.class);
		device.back();

		// Three answered, two of them wrong, and one mark left after the second is taken off.
		assertEquals("答题回顾", list("答案回顾", 3));
		device.back();
		assertEquals("错题回顾", list("错题回顾", 2));
		assertTrue(pageText(1).contains("答错了"));
		device.back();
		assertEquals("我的重点", list("我的重点", 1));
		device.back();
		assertEquals("错题重做", list("错题重做", 2));
		assertFalse(pageText(1).contains("正确答案"));
		// Fixing one of the two wrong answers leaves one in the wrong-answer review.
		answer(1, true);
		device.back();
		list("错题回顾", 1);
		device.back();

		tap("清除记录");
		// Clearing the records empties the answered list.
		waitToast("清楚记录成功");
		list("答案回顾", 0);
	}

	@Test
	public void homeRedoDialogsGatherMarkedAndWrongQuestionsOfEveryPracticeBank() throws Exception {
		login("1");
		// Each bank gets one wrong and marked question, so the home dialogs gather two, one per
		// bank.
		for (String bank : new String[] { "专业实务", "共用题干" }) {
			openBank(bank);
			openStage(0);
			answer(1, false);
			tap("标注重点");
			device.back();
			waitTop(GuankaActivity.class);
			tap("首页");
			waitTop(MainActivity.class);
			closeDialog();
		}
		tap("重点重做");
		tap(R.id.main_type1);
		waitTop(TimuHuiguActivity.class);
		assertEquals("重点重做", intro(2));
		device.back();
		tap("错题重做");
		tap(R.id.main_type1);
		waitTop(TimuHuiguActivity.class);
		assertEquals("错题重做", intro(2));
		assertFalse("to redo", pageText(2).contains("正确答案"));
	}

	@Test
	public void errorProneQuestionsAreTheBanksMostOftenWrongInEveryonesResults() throws Exception {
		login("3");
		openBank("相关专业知识");
		openStage(0);
		String ib = device.top().getIntent().getStringExtra("ib_id_data");
		List<String> wrong = new ArrayList<String>();
		for (int i = 1; i <= 30; i++) {
			// The first five are answered wrong and their texts kept in order, the other 25 right.
			answer(i, i > 5);
			if (i <= 5) {
				wrong.add(question(i).getEq_question());
			}
		}
		assertEquals("恭喜您，下一关已经成功打开", text(R.id.alert_msg));
		device.back(); // closes the alert
		device.back();
		waitTop(GuankaActivity.class);
		String sesid = PreferencesUtil.getSesid(device.app());
		// Waits until the server lists five error-prone questions for this bank, which shows the
		// results were sent.
		assertTrue("results sent", device.waitFor(() -> post("nurse", "yicuo", "sesid", sesid, "ib_id", ib)
				.getJSONArray("question").length() == 5, 10000));
		device.back();
		tap("易错题");
		waitTop(TimuYicuoActivity.class);
		// The intro plus the five wrong questions.
		assertTrue(device.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() == 6, 10000));
		assertTrue(pageText(0).startsWith("易错题"));
		for (int i = 1; i <= 5; i++) {
			// Each question page must hold the text of the question answered wrong at that place.
			assertTrue(pageText(i), pageText(i).contains(wrong.get(i - 1)));
		}
	}

	/** A user with an account, logged in at start, at the home screen of this level. */
	private void login(String rank) throws Exception {
		// A name from nanoTime gives each test its own account.
		String name = "p" + System.nanoTime();
		account(name, "pw");
		startHome(rank, name, "pw");
		assertFalse(PreferencesUtil.getUid(device.app()).isEmpty());
	}

	private void openBank(String title) {
		tap("科目练习");
		waitTop(KemuChooseActivity.class);
		assertTrue(device.waitFor(() -> rows(R.id.choose_list).contains(title), 10000));
		tap(title);
		waitTop(KemuMainActivity.class);
	}

	/** Opens the stage grid and the stage in this cell, as a logged-in user. */
	private void openStage(int cell) {
		tap("答题闯关");
		waitTop(GuankaActivity.class);
		tapCell(cell);
		waitTop(TimuActivity.class);
		assertTrue(device.waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() > 1, 10000));
	}

	/** Opens a list of questions with this button; gives its intro's name. It must hold this many. */
	private String list(String button, int questions) {
		tap(button);
		waitTop(TimuHuiguActivity.class);
		return intro(questions);
	}

	/** The intro's name of the question list on top, which must hold this many questions. */
	private String intro(int questions) {
		assertEquals(questions + 1, pager().getAdapter().getCount());
		// The intro's name is the first space-separated word of its page text.
		return pageText(0).split(" ")[0];
	}

	private View cell(int i) {
		AbsListView grid = view(R.id.guanka_gridview);
		return grid.getChildAt(i);
	}

	private void tapCell(int i) {
		// Grid cells are built after the stages load, so the cell may be absent at first.
		assertTrue(device.waitFor(() -> cell(i) != null, 10000));
		device.tap(cell(i));
		device.settle(300);
	}

	private View page(int i) {
		pager().setCurrentItem(i, false);
		// Settling lets the adapter build the page before its view is read from the adapter's
		// views list.
		device.settle(50);
		return ((TimuPageAdapter) pager().getAdapter()).views.get(i);
	}

	private String pageText(int i) {
		List<String> t = new ArrayList<String>();
		Device.texts(page(i), t);
		return String.join(" ", t);
	}

	private String rows(int id) {
		List<String> t = new ArrayList<String>();
		Device.texts(view(id), t);
		return String.join(" ", t);
	}
}
