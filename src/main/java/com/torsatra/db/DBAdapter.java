/*
 * Keeps a single SQLite connection for the app and maps five tables (tiku_table, guanka_table,
 * timu_table, talk_table, friend_table) to and from TikuModel, GuankaModel, TimuModel and
 * ChatModel objects. Callers get the shared instance from createDBAdapter, which opens the
 * database on first use, and release it with close(), after which the next createDBAdapter builds
 * and opens a fresh instance. Each add method is an upsert: a private or public existence query on
 * the row's key decides between an update and an insert. Every read and write except updateTimuUid
 * is scoped by uid, so rows for different users share tables without mixing. The list queries
 * return an empty list when nothing matches.
 */
package com.torsatra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsatra.model.ChatModel;
import com.torsatra.model.GuankaModel;
import com.torsatra.model.TikuModel;
import com.torsatra.model.TimuModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据库操作
 * 
 */
public class DBAdapter {

	/**
	 * Context handed to the first createDBAdapter call; later calls with another context still get
	 * this instance and this context.
	 */
	private Context mContext;
	/**
	 * Owns the database file; closing it in closeDB also closes the connection held in db.
	 */
	private DBHelper mDBHelper;
	/**
	 * Connection used by every query and update, set once by openDB right after construction.
	 */
	private SQLiteDatabase db;

	/**
	 * Shared instance; null before the first createDBAdapter and again after close().
	 */
	private static DBAdapter dbAdapter = null;

	/**
	 * Lazy singleton factory: only the call that creates the instance opens the database, so later
	 * calls return the already open adapter.
	 */
	public static DBAdapter createDBAdapter(Context context) {
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(context);
			dbAdapter.openDB();
		}
		return dbAdapter;
	}

	/**
	 * Closes the helper and drops the static reference, so a reference kept by a caller must not
	 * be used afterwards because its db connection is closed.
	 */
	public static void close() {
		if (dbAdapter != null) {
			dbAdapter.closeDB();
			dbAdapter = null;
		}
	}

	/**
	 * Private so instances come only from createDBAdapter, which pairs construction with openDB.
	 */
	private DBAdapter(Context context) {
		mContext = context;
		mDBHelper = new DBHelper(mContext);
	}

	/**
	 * Opens in writable mode because most methods below run insert, update or delete statements on
	 * the same connection.
	 */
	private void openDB() {
		db = mDBHelper.getWritableDatabase();
	}

	private void closeDB() {
		mDBHelper.close();
	}

	/**
	 * Upsert keyed by ib_id and uid.
	 */
	public void addTiku(String ib_id, String ib_title, String rank, String category, String type, String year, String uid) {
		// The update branch leaves pageindex and isjiaojuan untouched, so refreshing the
		// descriptive fields keeps stored progress.
		if (queryTikuById(ib_id, uid)) {
			db.execSQL("update tiku_table set ib_title=?, rank=?, category=?, type=?, year=? where ib_id=? and uid=?", new Object[] { ib_title, rank, category, type, year, ib_id, uid });
		} else {
			// A new row starts with pageindex 0 and isjiaojuan 0, the same values
			// updateTikuPageindex later overwrites.
			db.execSQL("insert into tiku_table(ib_id, ib_title, rank, category, type, year, pageindex, isjiaojuan, uid) values(?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { ib_id, ib_title, rank, category, type, year, 0, 0, uid });
		}
	}

	/**
	 * Returns true when at least one row has this ib_id and uid; addTiku uses it to choose update
	 * or insert.
	 */
	public boolean queryTikuById(String ib_id, String uid) {
		boolean result = false;
		Cursor cursor = db.rawQuery("select _id from tiku_table where ib_id=? and uid=?", new String[] { ib_id, uid });
		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Picks one of four statements, always filtered by rank, category and uid, then copies ib_id,
	 * ib_title, pageindex and isjiaojuan of each row into a TikuModel.
	 */
	public ArrayList<TikuModel> queryTikuAll(boolean isLianxi, String rank, String category, String year, String type, String uid) {
		ArrayList<TikuModel> result = new ArrayList<TikuModel>();
		Cursor cursor;
		// When isLianxi is true, year and type are ignored entirely and the same statement as the
		// final else branch runs.
		if (isLianxi) {
			cursor = db.rawQuery("select ib_id, ib_title, pageindex, isjiaojuan from tiku_table where rank=? and category=? and uid=?",
					new String[] { rank, category, uid });
		} else if (year != null && !"".equals(year) && type != null && !"".equals(type)) {
			// Year and type are applied only when both are non-empty; type "0" then means filter
			// by year alone, e.g. year "2015" with type "0" binds rank, category, "2015", uid,
			// while type "2" adds type=? as well.
			if ("0".equals(type)) {
				cursor = db.rawQuery("select ib_id, ib_title, pageindex, isjiaojuan from tiku_table where rank=? and category=? and year=? and uid=?",
						new String[] { rank, category, year, uid });
			} else {
				cursor = db.rawQuery("select ib_id, ib_title, pageindex, isjiaojuan from tiku_table where rank=? and category=? and year=? and type=? and uid=?",
						new String[] { rank, category, year, type, uid });
			}
		} else {
			// An empty or null year or type falls back to rank, category and uid only.
			cursor = db.rawQuery("select ib_id, ib_title, pageindex, isjiaojuan from tiku_table where rank=? and category=? and uid=?",
					new String[] { rank, category, uid });
		}
		// The cursor is closed before returning the list; the null return below happens only when
		// rawQuery hands back no cursor.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TikuModel model = new TikuModel();
				model.setIb_id(cursor.getString(cursor.getColumnIndex("ib_id")));
				model.setIb_title(cursor.getString(cursor.getColumnIndex("ib_title")));
				model.setPageindex(cursor.getInt(cursor.getColumnIndex("pageindex")));
				model.setIsjiaojuan(cursor.getInt(cursor.getColumnIndex("isjiaojuan")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Parameter order differs from binding order: the SQL takes pageindex first, then isjiaojuan,
	 * so the array lists them swapped relative to the signature.
	 */
	public void updateTikuPageindex(int isjiaojuan, int pageindex, String ib_id, String uid) {
		db.execSQL("update tiku_table set pageindex=?, isjiaojuan=? where ib_id=? and uid=?", new Object[] { pageindex, isjiaojuan, ib_id, uid });
	}

	/**
	 * Upsert keyed by stage_id, ib_id and uid; on an existing row only q_num changes, so isopen,
	 * successnum and pageindex keep their stored values.
	 */
	public void addGuanka(String stage_id, String ib_id, int isopen, int q_num, String uid) {
		if (queryGuankaById(stage_id, ib_id, uid)) {
			db.execSQL("update guanka_table set q_num=? where stage_id=? and ib_id=? and uid=?", new Object[] { q_num, stage_id, ib_id, uid });
		} else {
			// isopen from the caller is written only here; successnum starts at "0" and pageindex
			// is not set by this insert.
			db.execSQL("insert into guanka_table(stage_id, q_num, ib_id, isopen, successnum, uid) values(?, ?, ?, ?, ?, ?)",
					new Object[] { stage_id, q_num, ib_id, isopen, "0", uid });
		}
	}

	/**
	 * Returns true when a row exists for this stage_id, ib_id and uid, letting addGuanka avoid a
	 * duplicate row.
	 */
	private boolean queryGuankaById(String stage_id, String ib_id, String uid) {
		boolean result = false;
		Cursor cursor = db.rawQuery("select _id from guanka_table where stage_id=? and ib_id=? and uid=?", new String[] { stage_id, ib_id, uid });
		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Reads every stage row for one ib_id and uid, mapping stage_id, q_num, isopen, pageindex and
	 * successnum into GuankaModel objects.
	 */
	public ArrayList<GuankaModel> queryGuankaAll(String ib_id, String uid) {
		ArrayList<GuankaModel> result = new ArrayList<GuankaModel>();
		Cursor cursor = db.rawQuery("select stage_id, q_num, isopen, pageindex, successnum from guanka_table where ib_id=? and uid=?", new String[] { ib_id, uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				GuankaModel model = new GuankaModel();
				model.setStage_id(cursor.getString(cursor.getColumnIndex("stage_id")));
				model.setQ_num(cursor.getInt(cursor.getColumnIndex("q_num")));
				model.setIsopen(cursor.getInt(cursor.getColumnIndex("isopen")));
				model.setPageindex(cursor.getInt(cursor.getColumnIndex("pageindex")));
				model.setSuccessnum(cursor.getInt(cursor.getColumnIndex("successnum")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * With a null or empty stage_id the update is not limited to one stage and sets isopen on
	 * every stage row of that ib_id and uid.
	 */
	public void updateGuankaIsopen(int isopen, String stage_id, String ib_id, String uid) {
		if (stage_id == null || "".equals(stage_id)) {
			db.execSQL("update guanka_table set isopen=? where ib_id=? and uid=?", new Object[] { isopen, ib_id, uid });
		} else {
			db.execSQL("update guanka_table set isopen=? where stage_id=? and ib_id=? and uid=?", new Object[] { isopen, stage_id, ib_id, uid });
		}
	}

	/**
	 * Writes successnum and pageindex together; as in updateGuankaIsopen, a null or empty stage_id
	 * widens the update to all stages of the ib_id.
	 */
	public void updateGuankaSuccessnum(int successnum, int pageindex, String stage_id, String ib_id, String uid) {
		if (stage_id == null || "".equals(stage_id)) {
			db.execSQL("update guanka_table set successnum=?, pageindex=? where ib_id=? and uid=?", new Object[] { successnum, pageindex, ib_id, uid });
		} else {
			db.execSQL("update guanka_table set successnum=?, pageindex=? where stage_id=? and ib_id=? and uid=?", new Object[] { successnum, pageindex, stage_id, ib_id, uid });
		}
	}

	/**
	 * Upsert keyed by eq_id, ib_id, stage_id and uid; the update refreshes question text, options
	 * a to e, result and explain but keeps issuccess, huida and iszhongdian.
	 */
	public void addTimu(String eq_id, String eqt_theme, String eq_question, String a, String b, String c, String d, String e, String result, String explain, String ib_id, String stage_id, String uid) {
		if (queryTimuById(eq_id, ib_id, stage_id, uid)) {
			db.execSQL("update timu_table set eqt_theme=?, eq_question=?, a=?, b=?, c=?, d=?, e=?, result=?, explain=? where eq_id=? and ib_id=? and stage_id=? and uid=?", new Object[] { eqt_theme, eq_question,
					a, b, c, d, e, result, explain, eq_id, ib_id, stage_id, uid });
		} else {
			// A new question starts with issuccess "0", huida "" and iszhongdian "0", the same
			// values updateTimuClear writes back.
			db.execSQL(
					"insert into timu_table(eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian, ib_id, stage_id, uid) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, "0", "", "0", ib_id, stage_id, uid });
		}
	}

	/**
	 * Like the other stage-aware methods, a null or empty stage_id drops the stage filter, so a
	 * match on eq_id in any stage of the ib_id counts.
	 */
	private boolean queryTimuById(String eq_id, String ib_id, String stage_id, String uid) {
		boolean result = false;
		Cursor cursor;
		if (stage_id == null || "".equals(stage_id)) {
			cursor = db.rawQuery("select _id from timu_table where eq_id=? and ib_id=? and uid=?", new String[] { eq_id, ib_id, uid });
		} else {
			cursor = db.rawQuery("select _id from timu_table where eq_id=? and ib_id=? and stage_id=? and uid=?", new String[] { eq_id, ib_id, stage_id, uid });
		}
		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns every question of one ib_id when stage_id is null or empty, otherwise only that
	 * stage's questions, each copied column by column into a TimuModel.
	 */
	public ArrayList<TimuModel> queryTimuAll(String stage_id, String ib_id, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor;
		if (stage_id == null || "".equals(stage_id)) {
			cursor = db.rawQuery(
					"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where ib_id=? and uid=?",
					new String[] { ib_id, uid });
		} else {
			cursor = db.rawQuery(
					"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where stage_id=? and ib_id=? and uid=?",
					new String[] { stage_id, ib_id, uid });
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Same mapping as queryTimuAll with an extra exact match on issuccess, passed as a string and
	 * bound like the other arguments.
	 */
	public ArrayList<TimuModel> queryTimuCuoti(String issuccess, String stage_id, String ib_id, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor;
		if (stage_id == null || "".equals(stage_id)) {
			cursor = db.rawQuery(
					"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where issuccess=? and ib_id=? and uid=?",
					new String[] { issuccess, ib_id, uid });
		} else {
			cursor = db
					.rawQuery(
							"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where issuccess=? and stage_id=? and ib_id=? and uid=?",
							new String[] { issuccess, stage_id, ib_id, uid });
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Matches issuccess for one uid across every ib_id and stage, unlike queryTimuCuoti, which is
	 * limited to one ib_id.
	 */
	public ArrayList<TimuModel> queryTimuMainCuoti(String issuccess, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor;
		cursor = db.rawQuery(
				"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where issuccess=? and uid=?",
				new String[] { issuccess, uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Uses issuccess<>? rather than equality, so passing "0" returns every question of the ib_id
	 * whose issuccess is anything other than 0.
	 */
	public ArrayList<TimuModel> queryTimuDaan(String issuccess, String ib_id, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor = db
				.rawQuery(
						"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where issuccess<>? and ib_id=? and uid=?",
						new String[] { issuccess, ib_id, uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Filters one ib_id by an exact iszhongdian value, across all its stages.
	 */
	public ArrayList<TimuModel> queryTimuZhongdian(String iszhongdian, String ib_id, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor = db
				.rawQuery(
						"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where iszhongdian=? and ib_id=? and uid=?",
						new String[] { iszhongdian, ib_id, uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Same iszhongdian filter as queryTimuZhongdian but over every ib_id stored for the uid.
	 */
	public ArrayList<TimuModel> queryTimuMainZhongdian(String iszhongdian, String uid) {
		ArrayList<TimuModel> result = new ArrayList<TimuModel>();
		Cursor cursor;
		cursor = db.rawQuery(
				"select eq_id, eqt_theme, eq_question, a, b, c, d, e, result, explain, issuccess, huida, iszhongdian from timu_table where iszhongdian=? and uid=?",
				new String[] { iszhongdian, uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TimuModel model = new TimuModel();
				model.setEq_id(cursor.getString(cursor.getColumnIndex("eq_id")));
				model.setEqt_theme(cursor.getString(cursor.getColumnIndex("eqt_theme")));
				model.setEq_question(cursor.getString(cursor.getColumnIndex("eq_question")));
				model.setA(cursor.getString(cursor.getColumnIndex("a")));
				model.setB(cursor.getString(cursor.getColumnIndex("b")));
				model.setC(cursor.getString(cursor.getColumnIndex("c")));
				model.setD(cursor.getString(cursor.getColumnIndex("d")));
				model.setE(cursor.getString(cursor.getColumnIndex("e")));
				model.setResult(cursor.getString(cursor.getColumnIndex("result")));
				model.setExplain(cursor.getString(cursor.getColumnIndex("explain")));
				model.setIssuccess(cursor.getInt(cursor.getColumnIndex("issuccess")));
				model.setHuida(cursor.getString(cursor.getColumnIndex("huida")));
				model.setIszhongdian(cursor.getInt(cursor.getColumnIndex("iszhongdian")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * The only statement without a uid filter: it assigns the given uid to every timu row whose
	 * uid is still null and leaves rows that already have one alone.
	 */
	public void updateTimuUid(String uid) {
		db.execSQL("update timu_table set uid=? where uid is null", new Object[] { uid });
	}

	/**
	 * Resets issuccess, huida and iszhongdian for all questions of one ib_id and uid to the values
	 * addTimu inserts with, while keeping the question content.
	 */
	public void updateTimuClear(String ib_id, String uid) {
		db.execSQL("update timu_table set issuccess=?, huida=?, iszhongdian=? where ib_id=? and uid=?", new Object[] { "0", "", "0", ib_id, uid });
	}

	/**
	 * Records issuccess and huida for one question; a null or empty stage_id updates every row
	 * with that eq_id in the ib_id regardless of stage.
	 */
	public void updateTimuIssuccessHuida(int issuccess, String huida, String eq_id, String ib_id, String stage_id, String uid) {
		if (stage_id == null || "".equals(stage_id)) {
			db.execSQL("update timu_table set issuccess=?, huida=? where eq_id=? and ib_id=? and uid=?", new Object[] { issuccess, huida, eq_id, ib_id, uid });
		} else {
			db.execSQL("update timu_table set issuccess=?, huida=? where eq_id=? and ib_id=? and stage_id=? and uid=?", new Object[] { issuccess, huida, eq_id, ib_id, stage_id, uid });
		}
	}

	/**
	 * Sets iszhongdian for one question, with the same stage_id widening rule as
	 * updateTimuIssuccessHuida.
	 */
	public void updateTimuIszhongdian(int iszhongdian, String eq_id, String ib_id, String stage_id, String uid) {
		if (stage_id == null || "".equals(stage_id)) {
			db.execSQL("update timu_table set iszhongdian=? where eq_id=? and ib_id=? and uid=?", new Object[] { iszhongdian, eq_id, ib_id, uid });
		} else {
			db.execSQL("update timu_table set iszhongdian=? where eq_id=? and ib_id=? and stage_id=? and uid=?", new Object[] { iszhongdian, eq_id, ib_id, stage_id, uid });
		}
	}

	/**
	 * Always inserts with no existence check, so adding the same lid twice leaves two rows.
	 */
	public void addTalk(String fuid, String lid, String funame, String msg, String favatar, String fsign, String time, int userflag, int sendflag, int readflag, String uid) {
		db.execSQL("insert into talk_table(fuid, lid, funame, msg, favatar, fsign, time, userflag, sendflag, readflag, uid) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { fuid, lid, funame, msg,
				favatar, fsign, time, userflag, sendflag, readflag, uid });
	}

	/**
	 * Returns the lid of the first userflag 0 row in descending lid order, limited to one fuid
	 * unless fuid is null or empty; with no such row the result stays "0".
	 */
	public String queryTalkLastLid(String fuid, String uid) {
		String result = "0";
		Cursor cursor;
		if (fuid == null || "".equals(fuid)) {
			cursor = db.rawQuery("select lid from talk_table where userflag=? and uid=? order by lid desc", new String[] { "0", uid });
		} else {
			cursor = db.rawQuery("select lid from talk_table where userflag=? and fuid=? and uid=? order by lid desc", new String[] { "0", fuid, uid });
		}
		if (cursor.moveToNext()) {
			result = cursor.getString(cursor.getColumnIndex("lid"));
		}
		cursor.close();
		return result;
	}

	/**
	 * Counts rows for one fuid and uid whose readflag equals the given value, e.g. readflag 0 is
	 * bound as "0"; after updateTalkRead on that fuid the count for 0 drops to zero.
	 */
	public int queryTalkNum(String fuid, int readflag, String uid) {
		int result = 0;
		Cursor cursor = db.rawQuery("select _id from talk_table where fuid=? and uid=? and readflag=?", new String[] { fuid, uid, readflag + "" });
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	/**
	 * Yields one row per fuid, the inner order by lid feeding rows to the grouping in lid order,
	 * and the outer order by lid desc placing the conversation whose chosen row has the highest
	 * lid first.
	 */
	public ArrayList<ChatModel> queryTalkLast(String uid) {
		ArrayList<ChatModel> result = new ArrayList<ChatModel>();
		Cursor cursor = db.rawQuery("select * from (select * from talk_table where uid=? order by lid) group by fuid order by lid desc", new String[] { uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatModel model = new ChatModel();
				// The model's uid is filled from fuid, so in returned ChatModel objects it names
				// the other party rather than the local user.
				model.setUid(cursor.getString(cursor.getColumnIndex("fuid")));
				model.setLid(cursor.getString(cursor.getColumnIndex("lid")));
				model.setUname(cursor.getString(cursor.getColumnIndex("funame")));
				model.setText(cursor.getString(cursor.getColumnIndex("msg")));
				model.setAvatar(cursor.getString(cursor.getColumnIndex("favatar")));
				model.setSign(cursor.getString(cursor.getColumnIndex("fsign")));
				model.setTime(cursor.getString(cursor.getColumnIndex("time")));
				model.setUserflag(cursor.getInt(cursor.getColumnIndex("userflag")));
				model.setSendflag(cursor.getInt(cursor.getColumnIndex("sendflag")));
				model.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Returns messages in ascending lid order, for one fuid or, when fuid is null or empty, for
	 * every conversation of the uid.
	 */
	public ArrayList<ChatModel> queryTalkAll(String fuid, String uid) {
		ArrayList<ChatModel> result = new ArrayList<ChatModel>();
		Cursor cursor;
		if (fuid == null || "".equals(fuid)) {
			cursor = db.rawQuery("select fuid, lid, funame, msg, favatar, fsign, time, userflag, sendflag, readflag from talk_table where uid=? order by lid", new String[] { uid });
		} else {
			cursor = db.rawQuery("select fuid, lid, funame, msg, favatar, fsign, time, userflag, sendflag, readflag from talk_table where fuid=? and uid=? order by lid", new String[] { fuid, uid });
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatModel model = new ChatModel();
				model.setUid(cursor.getString(cursor.getColumnIndex("fuid")));
				model.setLid(cursor.getString(cursor.getColumnIndex("lid")));
				model.setUname(cursor.getString(cursor.getColumnIndex("funame")));
				model.setText(cursor.getString(cursor.getColumnIndex("msg")));
				model.setAvatar(cursor.getString(cursor.getColumnIndex("favatar")));
				model.setSign(cursor.getString(cursor.getColumnIndex("fsign")));
				model.setTime(cursor.getString(cursor.getColumnIndex("time")));
				model.setUserflag(cursor.getInt(cursor.getColumnIndex("userflag")));
				model.setSendflag(cursor.getInt(cursor.getColumnIndex("sendflag")));
				model.setReadflag(cursor.getInt(cursor.getColumnIndex("readflag")));
				result.add(model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

	/**
	 * Matches a single message by lid within the uid, unlike updateTalkRead and deleteTalkById,
	 * which act on a whole fuid.
	 */
	public void updateTalkSendflag(int lid, String sendflag, String uid) {
		db.execSQL("update talk_table set sendflag=? where lid=? and uid=?", new Object[] { sendflag, lid, uid });
	}

	/**
	 * Marks every message from this fuid as read by writing readflag 1.
	 */
	public void updateTalkRead(String fuid, String uid) {
		db.execSQL("update talk_table set readflag=? where fuid=? and uid=?", new Object[] { 1, fuid, uid });
	}

	/**
	 * Removes the whole conversation with fuid for this uid, not a single message.
	 */
	public void deleteTalkById(String fuid, String uid) {
		db.execSQL("delete from talk_table where fuid=? and uid=?", new Object[] { fuid, uid });
	}

	/**
	 * Upsert keyed by fuid and uid; the update branch overwrites every profile column with the
	 * given values.
	 */
	public void addFriend(String fuid, String funame, String favatar, String femail, String fsign, String fsex, String fhosp, String uid) {
		if (queryFriendById(fuid, uid)) {
			db.execSQL("update friend_table set funame=?, favatar=?, femail=?, fsign=?, fsex=?, fhosp=? where fuid=? and uid=?", new Object[] { funame, favatar, femail, fsign, fsex, fhosp, fuid, uid });
		} else {
			db.execSQL("insert into friend_table(fuid, funame, favatar, femail, fsign, fsex, fhosp, uid) values(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { fuid, funame, favatar, femail, fsign, fsex, fhosp, uid });
		}
	}

	/**
	 * Returns true when a friend row exists for this fuid and uid, for addFriend's
	 * update-or-insert choice.
	 */
	private boolean queryFriendById(String fuid, String uid) {
		boolean result = false;
		Cursor cursor = db.rawQuery("select _id from friend_table where fuid=? and uid=?", new String[] { fuid, uid });
		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/**
	 * Builds a map of the uid's friends keyed by funame rather than fuid.
	 */
	public HashMap<String, ChatModel> queryFriendAll(String uid) {
		HashMap<String, ChatModel> result = new HashMap<String, ChatModel>();
		Cursor cursor = db.rawQuery("select fuid, funame, favatar, femail, fsign, fsex, fhosp from friend_table where uid=?", new String[] { uid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChatModel model = new ChatModel();
				model.setUid(cursor.getString(cursor.getColumnIndex("fuid")));
				model.setUname(cursor.getString(cursor.getColumnIndex("funame")));
				model.setAvatar(cursor.getString(cursor.getColumnIndex("favatar")));
				model.setSign(cursor.getString(cursor.getColumnIndex("fsign")));
				model.setSex(cursor.getString(cursor.getColumnIndex("fsex")));
				model.setHosp(cursor.getString(cursor.getColumnIndex("fhosp")));
				// Because the key is the name, two friends with the same funame collapse to one
				// entry and the row read later replaces the earlier one.
				result.put(model.getUname(), model);
			}
			cursor.close();
			return result;
		}
		return null;
	}

}
