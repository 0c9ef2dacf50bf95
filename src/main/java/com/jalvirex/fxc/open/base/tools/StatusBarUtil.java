/*
 * Adjusts the activity's window for the status bar. It can set whether the first child of the
 * content view pads itself for system windows, set the bar's background color on Lollipop and
 * later, and set the light-status-bar flag that makes the icons dark on Marshmallow and later.
 * Each method reads the activity's current window and needs no particular call order.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏颜色与图标深浅
 */
public class StatusBarUtil {

    /**
     * 内容视图是否为状态栏留出空间
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before setContentView the content frame has no child, so rootView is null and the call
        // does nothing.
        View rootView = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        if (rootView != null) {
            rootView.setFitsSystemWindows(fitSystemWindows);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The color set on the next line is only drawn while the window draws system bar
            // backgrounds.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * @param dark true：深色图标（浅色背景）；false：浅色图标
     * @return 是否设置成功
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        // Below API 23 the light-status-bar flag does not exist, so false tells the caller the
        // icons were left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only this one bit is set or cleared, and the other visibility flags already on the decor
        // view are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }
}
