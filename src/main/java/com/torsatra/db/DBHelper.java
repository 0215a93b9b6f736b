/*
 * Creates and versions the local SQLite database torsatra.db, which has five tables: tiku_table,
 * guanka_table, timu_table, talk_table and friend_table. Every table has a uid column, so rows for
 * different logged-in users share one file and are told apart by that column.
 */
package com.torsatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_FILENAME = "torsatra.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which discards
	 * every stored row.
	 */
	private static final int DB_VERSION = 2;

	public DBHelper(Context context) {
		
		super(context, DB_FILENAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No unique constraint is declared on ib_id or uid, so inserting the same bank twice
		// yields two rows.
		db.execSQL("create table tiku_table(_id integer primary key autoincrement, "
				+ "ib_id varchar, ib_title varchar, rank varchar, category varchar, type varchar, year varchar, " +
				"pageindex integer, isjiaojuan integer, uid varchar)");
		
		//stage_id--关卡id q_num--关卡数 ib_id--题库ID isopen--关卡是否开启 pageindex--第几页 successnum--配对数
		db.execSQL("create table guanka_table(_id integer primary key autoincrement, "
				+ "stage_id varchar, q_num integer, ib_id varchar, isopen integer, " +
				"pageindex integer, successnum integer, uid varchar)");
		
		//eq_id--题目ID eqt_theme--题目标题 eq_question--题目 result--答案 explain--解析 issuccess--是否正确
		//huida--自己的回答 iszhongdian--是否重点题 ib_id--题库ID stage_id--关卡id
		db.execSQL("create table timu_table(_id integer primary key autoincrement, "
				+ "eq_id varchar, eqt_theme varchar, eq_question varchar, a varchar, b varchar, " +
						"c varchar, d varchar, e varchar, "
				+ "result varchar, explain varchar, issuccess integer, huida varchar, iszhongdian integer, "
				+ "ib_id varchar, stage_id varchar, uid varchar)");
		
		// The lid column is declared as type number, which SQLite accepts and gives numeric
		// affinity. The background service reads the newest lid from this table and sends it with
		// its chat request.
		db.execSQL("create table talk_table(_id integer primary key autoincrement, "
				+ "fuid varchar, lid number, funame varchar, msg varchar, favatar varchar, fsign varchar, "
				+ "time varchar, userflag integer, sendflag integer, readflag integer, uid varchar)");
		
		db.execSQL("create table friend_table(_id integer primary key autoincrement, "
				+ "fuid varchar, funame varchar, favatar varchar, femail varchar, fsign varchar, " +
				"fsex varchar, fhosp varchar, uid varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: a version change drops all five tables and recreates them, so
		// local progress and chat history are lost. IF EXISTS keeps a missing table from failing
		// the upgrade.
		db.execSQL("DROP TABLE IF EXISTS tiku_table");
		db.execSQL("DROP TABLE IF EXISTS guanka_table");
		db.execSQL("DROP TABLE IF EXISTS timu_table");
		db.execSQL("DROP TABLE IF EXISTS talk_table");
		db.execSQL("DROP TABLE IF EXISTS friend_table");
		onCreate(db);
	}
}
