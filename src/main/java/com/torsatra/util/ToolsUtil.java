package com.torsatra.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shared static helpers: the open activities, toasts, version and date/time strings.
 */
public class ToolsUtil {

	/**
	 * Every activity adds itself in BaseActivity.onCreate; clearActivity finishes them all.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Date-time format of the app and the server, e.g. "2025-05-17 08:30:00".
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void clearActivity() {
		for (Activity activity : activityList) {
			// Entries already finishing are skipped so finish is not called on them twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, so the list is not changed while it is
		// being walked.
		activityList.clear();
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String msg, int duration) {
		// The view is inflated with no parent because a toast view belongs to no layout, so the
		// root's layout_ attributes are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		((TextView) view.findViewById(R.id.toast_msg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * errcode "1": the server's message, or the network error text when there is none (a reply
	 * that could not be had or parsed).
	 */
	public static void showError1Toast(Context context, String msg) {
		if (msg == null || "".equals(msg)) {
			msg = context.getString(R.string.net_error);
		}
		showToast(context, msg);
	}

	/**
	 * errcode "2" (not logged in): the server's message, or "请先登录" when there is none.
	 */
	public static void showError2Toast(Context context, String msg) {
		if (msg == null || "".equals(msg)) {
			msg = "请先登录";
		}
		showToast(context, msg);
	}

	/**
	 * The manifest's versionName, "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Days from today until the date ("yyyy-MM-dd"): 0 for today, negative once it is past or
	 * when the date cannot be read.
	 */
	public static int getDateToNow(String date) {
		try {
			// Parses to midnight of that date in the local time zone, so both ends of the
			// subtraction below are midnights.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// Rounds rather than truncating because a day with a clock shift is 23 or 25 hours
			// long, and 23/24 = 0.958 still counts as 1. Three days ahead: 259200000 / 86400000 =
			// 3.
			return (int) Math.round((d.getTime() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		} catch (Exception e) {
			e.printStackTrace();
			// The same -1 as a date one day past, so a caller cannot tell the two apart.
			return -1;
		}
	}

	/**
	 * The parameters every new session is opened with: app version and device.
	 */
	public static ArrayList<NameValuePair> getPublicParams(Context context) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The version is "" when versionName cannot be read.
		params.add(new BasicNameValuePair("ver", getVersionName(context)));
		params.add(new BasicNameValuePair("os", "android " + Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		return params;
	}

	/**
	 * Now, in the format of {@link #format}.
	 */
	public static String getNewDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Whole minutes between two times in the format of {@link #format}, in either order; 0 when
	 * either cannot be read.
	 */
	public static int getMinutes(String time1, String time2) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A null or unreadable time throws, and the catch turns that into 0.
			long diff = sdf.parse(time1).getTime() - sdf.parse(time2).getTime();
			// Integer division truncates before abs: 150000 ms gives 2, and 59999 ms gives 0.
			return (int) Math.abs(diff / (60 * 1000));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Milliseconds as a countdown label: "mm:ss", or "hh:mm:ss" from one hour up (90 minutes gives
	 * "01:30:00").
	 */
	public static String toTime(int time) {
		// A negative time shows as "00:00".
		if (time < 0) {
			time = 0;
		}
		int second = time / 1000;
		int h = second / 3600;
		// Hours do not wrap: 100 hours gives "100:00:00". 61000 ms gives second 61, m 1, s 1,
		// "01:01".
		int m = second / 60 % 60;
		int s = second % 60;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}
}
