/*
 * Converts dp to pixels with the application context's display density, rounding to the nearest
 * pixel. For example, 10 dp at density 1.5 gives (int)(15 + 0.5) = 15.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;

/**
 * 与屏幕密度相关的换算
 */
public class App {
    private final Context mContext;

    private App(Context context) {
        mContext = context.getApplicationContext();
    }

    public static App getApp(Context context) {
        return new App(context);
    }

    public int dp2px(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
