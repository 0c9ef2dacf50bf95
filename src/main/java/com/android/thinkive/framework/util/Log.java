package com.android.thinkive.framework.util;

/**
 * 框架日志，输出到android的日志
 */
public class Log {
	public static boolean isDebug = true;
	private static final String TAG = "thinkive";

	public static void d(String msg) {
		if (isDebug) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
