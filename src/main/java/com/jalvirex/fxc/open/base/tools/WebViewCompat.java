/*
 * Turns remote debugging of WebView contents on or off for the whole process, and does nothing
 * below KitKat.
 */
package com.jalvirex.fxc.open.base.tools;

import android.os.Build;
import android.webkit.WebView;

public class WebViewCompat {

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
