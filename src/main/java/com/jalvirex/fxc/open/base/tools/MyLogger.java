/*
 * Sends the SDK's warnings and errors to Logger under a fixed tag, unless the caller gives its own
 * tag; there is no debug switch here.
 */
package com.jalvirex.fxc.open.base.tools;

import com.android.thinkive.framework.util.logger.Logger;

/**
 * 开户SDK日志，经框架的 Logger 输出
 */
public class MyLogger {
    private static final String TAG = "open";

    public static void e(String msg) {
        Logger.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void w(String msg) {
        Logger.w(TAG, msg);
    }
}
