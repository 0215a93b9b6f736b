/*
 * Drives the exam-news list reached from the home screen and the article screen it opens. openList
 * makes a new account, logs it in, opens the list and waits for rows, and the tests compare rows
 * and articles with what the server returns for that account's session. One test builds the list
 * adapter by hand to check how a recycled row is filled.
 */
package com.torsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatra.adapter.SudiAdapter;
import com.torsatra.model.ZixunModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** Exam news: the list from the home screen, and an article. */
public class NewsTest extends AppTest {

	/**
	 * Set by openList so a test can get a session for the same account afterwards.
	 */
	private String name;

	private ListView openList() throws Exception {
		name = "news" + System.nanoTime();
		account(name, "pw1234");
		startHome("1", name, "pw1234");
		tap(R.id.main_kaoqing);
		waitTop(SudiListActivity.class);
		final ListView list = view(R.id.sudi_list);
		assertTrue(device.waitFor(() -> list.getChildCount() > 0, 10000));
		return list;
	}

	@Test
	public void theListShowsEachArticlesTitleAndTheStartOfItsText() throws Exception {
		ListView list = openList();
		JSONArray news = post("extend", "infolist", "lid", "0", "sesid", sesid(name, "pw1234")).optJSONArray("data");
		// The row count must equal the server's count, taken as 0 when the reply has no data.
		assertEquals(list.getAdapter().getCount(), news == null ? 0 : news.length());
		String text = news.getJSONObject(0).getString("text");
		assertEquals(news.getJSONObject(0).getString("title"), ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.sudi_title)).getText().toString());
		// A preview is the first 30 characters plus an ellipsis when the text has 30 or more, else
		// the whole text, so a text of exactly 30 still gets the ellipsis.
		assertEquals(text.length() >= 30 ? text.substring(0, 30) + "..." : text,
				((android.widget.TextView) list.getChildAt(0).findViewById(R.id.sudi_content)).getText().toString());
	}

	@Test
	public void aRowWithoutTextShowsNoPreviewInAViewThatShowedOne() {
		ZixunModel full = new ZixunModel(), empty = new ZixunModel();
		full.setTitle("报名");
		full.setText("报名即将开始");
		empty.setTitle("成绩");
		SudiAdapter adapter = new SudiAdapter(device.app(), new ArrayList<ZixunModel>(Arrays.asList(full, empty)));
		// Row 0's view is passed back in as the recycled view for row 1, so a preview left from
		// row 0 would still show.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.sudi_content)).getText().toString());
	}

	@Test
	public void aRowOpensItsWholeArticle() throws Exception {
		ListView list = openList();
		device.tap(list.getChildAt(0));
		waitTop(SudiInfoActivity.class);
		assertTrue(device.waitFor(() -> text(R.id.sudiinfo_title).length() > 0, 10000));
		String first = text(R.id.sudiinfo_title);
		assertTrue(text(R.id.sudiinfo_content).length() > 30);

		device.back();
		device.tap(((ListView) view(R.id.sudi_list)).getChildAt(1));
		waitTop(SudiInfoActivity.class);
		assertTrue(device.waitFor(() -> text(R.id.sudiinfo_title).length() > 0, 10000));
		// The second row must open a different article, not the first one again.
		assertNotEquals(first, text(R.id.sudiinfo_title));
	}

	@Test
	public void anUnknownArticleGivesTheServersError() throws Exception {
		openList();
		Intent intent = new Intent(device.app(), SudiInfoActivity.class);
		// An id the server does not know, so the article screen gets the server's error.
		intent.putExtra("sudi_id_data", "999999");
		device.launch(intent);
		device.settle(500);
		waitToast("没有这篇文章");
		// On error the title stays empty.
		assertEquals("", text(R.id.sudiinfo_title));
	}
}
