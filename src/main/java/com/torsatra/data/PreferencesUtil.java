/*
 * Stores the user's session, profile, login credentials, display settings and per-user counters in
 * one private SharedPreferences file, through paired static getters and setters keyed by fixed
 * strings. Every setter writes with commit(), which saves synchronously before returning, so a
 * value set here is readable at once by other components, such as the background service reading
 * the uid and session id. Getters return a default when a key was never written, and that default
 * differs by key: empty string, null, false, 2 or "0".
 */
package com.torsatra.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	/**
	 * These key strings identify the stored values, so renaming one orphans whatever was saved
	 * under the old name.
	 */
	private final static String preferences_install = "preferences_install";
	private final static String preferences_choose = "preferences_choose";
	private final static String preferences_sesid = "preferences_sesid";
	private final static String preferences_uid = "preferences_uid";
	private final static String preferences_uname = "preferences_uname";
	private final static String preferences_avatar = "preferences_avatar";
	private final static String preferences_sex = "preferences_sex";
	private final static String preferences_hosp = "preferences_hosp";
	private final static String preferences_sign = "preferences_sign";
	private final static String preferences_state = "preferences_state";
	private final static String preferences_login_n = "preferences_login_n";
	private final static String preferences_login_p = "preferences_login_p";
	private final static String preferences_rankflag = "preferences_rankflag";
	private final static String preferences_rankdata = "preferences_rankdata";
	private final static String preferences_liangdu = "preferences_liangdu";
	private final static String preferences_ziti = "preferences_ziti";
	private final static String preferences_time = "preferences_time";
	private final static String preferences_invitenum = "preferences_invitenum";
	
	/**
	 * False until setInstall runs. No method here sets it back to false, so it marks a one-time
	 * event.
	 */
	public static boolean getInstall(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getBoolean(preferences_install, false);
	}
	
	public static void setInstall(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putBoolean(preferences_install, true).commit();
	}
	
	/**
	 * Works the same way as the install flag: false until setChoose runs, and no method here
	 * clears it.
	 */
	public static boolean getChoose(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getBoolean(preferences_choose, false);
	}
	
	public static void setChoose(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putBoolean(preferences_choose, true).commit();
	}
	
	public static String getSesid(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_sesid, "");
	}
	
	/**
	 * Null or empty ids are ignored rather than stored, so the previous session id stays in place
	 * and this call cannot clear a session.
	 */
	public static void setSesid(Context context, String sesid) {
		if(sesid != null && !"".equals(sesid)) {
			SharedPreferences sP = getSharedPreferences(context);
			sP.edit().putString(preferences_sesid, sesid).commit();
		}
	}
	
	/**
	 * Returns an empty string, not null, when no user is stored; the background service checks for
	 * both.
	 */
	public static String getUid(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_uid, "");
	}
	
	/**
	 * Unlike setSesid, this stores null or empty values as given.
	 */
	public static void setUid(Context context, String uid) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_uid, uid).commit();
	}
	
	public static String getUname(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_uname, "");
	}
	
	public static void setUname(Context context, String uname) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_uname, uname).commit();
	}
	
	public static String getAvatar(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_avatar, "");
	}
	
	public static void setAvatar(Context context, String avatar) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_avatar, avatar).commit();
	}
	
	public static String getSex(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_sex, "");
	}
	
	public static void setSex(Context context, String sex) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_sex, sex).commit();
	}
	
	public static String getHosp(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_hosp, "");
	}
	
	public static void setHosp(Context context, String hosp) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_hosp, hosp).commit();
	}
	
	public static String getSign(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_sign, "");
	}
	
	public static void setSign(Context context, String sign) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_sign, sign).commit();
	}
	
	public static String getState(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_state, "");
	}
	
	public static void setState(Context context, String state) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_state, state).commit();
	}
	
	/**
	 * Unlike the profile getters, this returns null when nothing is saved, so callers must test
	 * for null rather than empty.
	 */
	public static String getLoginN(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_login_n, null);
	}
	
	public static void setLoginN(Context context, String login_n) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_login_n, login_n).commit();
	}
	
	/**
	 * Also returns null when nothing is saved.
	 */
	public static String getLoginP(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_login_p, null);
	}
	
	public static void setLoginP(Context context, String login_p) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_login_p, login_p).commit();
	}
	
	public static boolean getRankFlag(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getBoolean(preferences_rankflag, false);
	}

	/**
	 * Takes the value as an argument, unlike setInstall and setChoose, so this flag can be cleared
	 * again.
	 */
	public static void setRankFlag(Context context, boolean flag) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putBoolean(preferences_rankflag, flag).commit();
	}
	
	/**
	 * Returns null when nothing is saved.
	 */
	public static String getRankData(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_rankdata, null);
	}
	
	public static void setRankData(Context context, String choose) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_rankdata, choose).commit();
	}

	/**
	 * Defaults to 2 when never set.
	 */
	public static int getLiangduData(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getInt(preferences_liangdu, 2);
	}

	public static void setLiangduData(Context context, int liangdu) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putInt(preferences_liangdu, liangdu).commit();
	}
	
	/**
	 * Defaults to 2 when never set.
	 */
	public static int getZitiData(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getInt(preferences_ziti, 2);
	}

	public static void setZitiData(Context context, int ziti) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putInt(preferences_ziti, ziti).commit();
	}
	
	/**
	 * Returns null when nothing is saved.
	 */
	public static String getTime(Context context) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_time, null);
	}

	public static void setTime(Context context, String time) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_time, time).commit();
	}
	
	/**
	 * The key is the base key with the uid appended, so each user keeps a separate value; for uid
	 * "u1" the key is preferences_invitenumu1. A null uid yields the key suffix "null". Defaults
	 * to "0".
	 */
	public static String getInvitenum(Context context, String uid) {
		SharedPreferences sP = getSharedPreferences(context);
		return sP.getString(preferences_invitenum + uid, "0");
	}

	/**
	 * Writes under the same per-uid key that getInvitenum reads.
	 */
	public static void setInvitenum(Context context, String uid, String invitenum) {
		SharedPreferences sP = getSharedPreferences(context);
		sP.edit().putString(preferences_invitenum + uid, invitenum).commit();
	}
	
	/**
	 * All accessors share the file "torsatra" in private mode; renaming it loses every stored
	 * value.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("torsatra", Context.MODE_PRIVATE);
	}
}
