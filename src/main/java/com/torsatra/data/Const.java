/*
 * Holds app-wide constants and mutable static settings: server error codes, the broadcast action
 * sent after each background poll, poll and chat intervals, a local storage path and a login flag.
 */
package com.torsatra.data;

import android.os.Environment;

public class Const {

	public final static String error_code_success = "0";
	
	public final static String error_code_error1 = "1";
	public final static String error_code_error2 = "2";
	
	public final static String service_action = "com.torsatra.service";
	/**
	 * Minute divisor for the background poll. With 1, every minute tick runs it; with 0, the
	 * modulus throws ArithmeticException.
	 */
	public static int service_time = 1;
	public static int talk_time = 10000;
	public static int siliao_time = 30000;
	public static int wei_siliao_new_num = 0;
	
	public static int timu_item_type_flag = 1;
	public static int timu_item_str_flag = 1;
	public final static String localDataPath = Environment.getExternalStorageDirectory() + "/.torsatra/";
	
	public static boolean loginFlag = false;
}
