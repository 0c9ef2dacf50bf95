/*
 * Tags framework messages with one fixed tag and forwards them to Logger. The isDebug switch
 * silences only debug and info messages; warnings and errors pass through regardless.
 */
package com.android.thinkive.framework.util;

import com.android.thinkive.framework.util.logger.Logger;

/**
 * 框架日志，经 Logger 输出到android的日志和已添加的日志策略
 */
public class Log {
	public static boolean isDebug = true;
	private static final String TAG = "thinkive";

	public static void d(String msg) {
		if (isDebug) {
			Logger.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Logger.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		Logger.w(TAG, msg);
	}

	public static void e(String msg) {
		Logger.e(TAG, msg);
	}
}
