package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content database of the app's backend: question banks with their stages,
 * mock-exam papers, exam news, the exam date and the latest app version, read from data.json.
 *
 * The data file holds one pool of questions; banks and papers are built from it by one fixed
 * rule. Banks and papers are numbered n = 0, 1, 2 ... in file order (per rank: its banks, then
 * its papers, year by year and type by type). Number n starts at offset n*37 in its pool; stage k
 * of a bank takes the next stage_size questions from offset + k*stage_size, a paper takes
 * paper_size questions from its offset, wrapping round the pool; an offset inside a case is moved
 * back to the case's first question. A bank with "pool":"tigan"
 * draws only from the cases with a shared stem; all others draw from the whole pool. Ids
 * (ib_id, stage_id, eq_id, news id) are numbered in the same order, so they increase within
 * every list.
 */
final class Catalogue {

	static final class Question {
		final String stem, a, b, c, d, e, answer, explain;
		final String eqtId, theme; // "0" and null when there is no shared stem

		Question(JSONArray q, String eqtId, String theme) throws JSONException {
			stem = q.getString(0);
			a = q.getString(1);
			b = q.getString(2);
			c = q.getString(3);
			d = q.getString(4);
			e = q.getString(5);
			answer = q.getString(6);
			explain = q.getString(7);
			this.eqtId = eqtId;
			this.theme = theme;
		}
	}

	/** A question as it stands at one place of one stage or paper. */
	static final class Slot {
		final String eqId;
		final Question q;
		final Bank bank;

		Slot(String eqId, Question q, Bank bank) {
			this.eqId = eqId;
			this.q = q;
			this.bank = bank;
		}
	}

	static final class Stage {
		final String id;
		final List<Slot> slots = new ArrayList<>();

		Stage(String id) {
			this.id = id;
		}
	}

	/** A practice bank (category "0"/"1", with stages) or an exam paper (category "2", with paper). */
	static final class Bank {
		final String id, rank, category, year, type, title;
		final List<Stage> stages = new ArrayList<>();
		final List<Slot> paper = new ArrayList<>();

		Bank(String id, String rank, String category, String year, String type, String title) {
			this.id = id;
			this.rank = rank;
			this.category = category;
			this.year = year;
			this.type = type;
			this.title = title;
		}

		List<Slot> slots() {
			List<Slot> all = new ArrayList<>();
			for (Stage s : stages) {
				all.addAll(s.slots);
			}
			all.addAll(paper);
			return all;
		}
	}

	static final class Article {
		final String id, date, title, text;

		Article(String id, String date, String title, String text) {
			this.id = id;
			this.date = date;
			this.title = title;
			this.text = text;
		}
	}

	final String examDate, latest, download;
	final List<Bank> banks = new ArrayList<>();
	final List<Article> news = new ArrayList<>(); // oldest first, ids ascending
	final Map<String, Bank> bankById = new HashMap<>();
	final Map<String, Slot> slotById = new HashMap<>();

	private int ibIds, stageIds, eqIds, banksMade;

	Catalogue(Path file) throws IOException, JSONException {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		examDate = d.getString("examdate");
		latest = d.getString("latest");
		download = d.getString("download");
		int stageSize = d.getInt("stage_size");
		int paperSize = d.getInt("paper_size");

		List<Question> all = new ArrayList<>(), tigan = new ArrayList<>();
		JSONArray pool = d.getJSONArray("questions");
		int cases = 0;
		for (int i = 0; i < pool.length(); i++) {
			JSONArray single = pool.optJSONArray(i);
			if (single != null) {
				all.add(new Question(single, "0", null));
				continue;
			}
			JSONObject c = pool.getJSONObject(i);
			String eqtId = String.valueOf(++cases);
			JSONArray qs = c.getJSONArray("questions");
			for (int j = 0; j < qs.length(); j++) {
				Question q = new Question(qs.getJSONArray(j), eqtId, c.getString("theme"));
				all.add(q);
				tigan.add(q);
			}
		}

		JSONArray years = d.getJSONArray("paper_years"), types = d.getJSONArray("paper_types");
		JSONArray ranks = d.getJSONArray("ranks");
		int thisYear = LocalDate.now().getYear();
		for (int r = 0; r < ranks.length(); r++) {
			JSONObject rank = ranks.getJSONObject(r);
			String rk = rank.getString("rank");
			JSONArray bs = rank.getJSONArray("banks");
			for (int i = 0; i < bs.length(); i++) {
				JSONObject b = bs.getJSONObject(i);
				List<Question> from = "tigan".equals(b.optString("pool")) ? tigan : all;
				Bank bank = add(new Bank(String.valueOf(++ibIds), rk, b.getString("category"), null, null, b.getString("title")));
				int start = start(from, banksMade++ * 37);
				for (int k = 0; k < b.getInt("stages"); k++) {
					Stage s = new Stage(String.valueOf(++stageIds));
					take(from, start + k * stageSize, stageSize, bank, s.slots);
					bank.stages.add(s);
				}
			}
			for (int y = 0; y < years.length(); y++) {
				for (int t = 0; t < types.length(); t++) {
					String year = years.getString(y);
					JSONArray type = types.getJSONArray(t);
					String title = (thisYear - Integer.parseInt(year)) + "年" + rank.getString("name") + type.getString(1) + "模拟试卷";
					Bank paper = add(new Bank(String.valueOf(++ibIds), rk, "2", year, type.getString(0), title));
					take(all, start(all, banksMade++ * 37), paperSize, paper, paper.paper);
				}
			}
		}

		JSONArray ns = d.getJSONArray("news");
		List<JSONObject> sorted = new ArrayList<>();
		for (int i = 0; i < ns.length(); i++) {
			sorted.add(ns.getJSONObject(i));
		}
		Collections.sort(sorted, (x, y) -> x.optString("date").compareTo(y.optString("date")));
		for (int i = 0; i < sorted.size(); i++) {
			JSONObject a = sorted.get(i);
			news.add(new Article(String.valueOf(i + 1), a.getString("date"), a.getString("title"), a.getString("text")));
		}
	}

	private Bank add(Bank b) {
		banks.add(b);
		bankById.put(b.id, b);
		return b;
	}

	/** The offset in the pool, moved back to the first question of the case it falls in. */
	private static int start(List<Question> from, int offset) {
		int s = offset % from.size();
		while (s > 0 && from.get(s).theme != null && from.get(s - 1).eqtId.equals(from.get(s).eqtId)) {
			s--;
		}
		return s;
	}

	private void take(List<Question> from, int start, int count, Bank bank, List<Slot> into) {
		for (int i = 0; i < count; i++) {
			Slot s = new Slot(String.valueOf(++eqIds), from.get((start + i) % from.size()), bank);
			slotById.put(s.eqId, s);
			into.add(s);
		}
	}
}
