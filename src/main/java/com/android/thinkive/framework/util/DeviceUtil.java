/*
 * Exposes two device facts: the Android release string from Build, and the ANDROID_ID read from
 * secure settings through the caller's content resolver.
 */
package com.android.thinkive.framework.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备标识：ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
