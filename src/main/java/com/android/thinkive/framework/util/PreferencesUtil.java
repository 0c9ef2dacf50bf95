/*
 * Stores and reads string values in one private SharedPreferences file. putString uses commit, so
 * the write reaches disk before it returns and blocks the calling thread meanwhile.
 */
package com.android.thinkive.framework.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtil {
	private static final String NAME = "thinkive_preferences";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
