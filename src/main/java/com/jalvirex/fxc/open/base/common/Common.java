/*
 * Shows toasts built from a custom layout, and reads or clears WebView cookies. All toasts share
 * one Toast created on first use. Its original gravity and offsets are recorded when it is
 * created, so showToast can put back the placement that showToastInCenter changes on that shared
 * instance. Each cookie helper creates and syncs CookieSyncManager before it asks CookieManager to
 * read or remove cookies.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.fxc.open.base.R;

public class Common {

	/**
	 * The single Toast reused by every show call; null until getToast first runs.
	 */
	private static Toast mToast = null;
    /**
     * Platform defaults captured at first creation; they stay 0 until then.
     */
    private static int mDefaultGravity = 0;
    private static int mDefaultXOffset = 0;
    private static int mDefaultYOffset = 0;

    /**
     * Short toast, always centered.
     */
    public static void tips(Context mAct, String msg) {
		showToastInCenter(mAct, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Syncs first, then returns the cookie string for serverUrl, which is null when the URL has no
     * cookies.
     */
    public static String getWebViewCookieStrings(Context mContext, String serverUrl) {
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mContext);
        cookieSyncMngr.sync();
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(serverUrl);
    }

    public static void clearSessionCookies(Context mContext) {
    	CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(mContext);
    	cookieSyncMngr.startSync();
    	CookieManager cookieManager=CookieManager.getInstance();        
    	cookieManager.removeSessionCookie(); 
    }

    public static void clearExpiredCookies(Context mContext) {
    	CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(mContext);
    	cookieSyncMngr.startSync();
    	CookieManager cookieManager=CookieManager.getInstance();        
    	cookieManager.removeExpiredCookie(); 
    }

    public static void clearAllCookies(Context mContext) {
    	CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(mContext);
    	cookieSyncMngr.startSync();
    	CookieManager cookieManager=CookieManager.getInstance();        
    	cookieManager.removeAllCookie(); 
    }
	
	

    /**
     * Built on the application context, so the shared toast holds no Activity. The defaults are
     * read only once, before any setGravity call, so they keep the toast's original placement.
     */
    private static Toast getToast(Context context) {
        if (mToast == null) {
            // getApplicationContext
            mToast = new Toast(context.getApplicationContext());
            mDefaultGravity = mToast.getGravity();
            mDefaultXOffset = mToast.getXOffset();
            mDefaultYOffset = mToast.getYOffset();
        }
        return mToast;
    }


    /**
     * 显示Toast
     *
     * @param context    上下文
     * @param stringId   显示的文字ID
     * @param duration   时长
     * @param drawableId  背景资源ID
     */
    public static void showToast(Context context, int stringId,
                                 int duration, int drawableId) {
        // Resolves the string resource and delegates to the String overload.
        showToast(context, context.getString(stringId), duration, drawableId);
    }

    /**
     * 显示Toast
     *
     * @param context    上下文
     * @param string     显示的文字
     * @param duration   时长
     * @param drawableId  背景资源ID
     */
    public static void showToast(Context context, String string,
                                int duration, int drawableId) {
        //自定义布局
        View view = LayoutInflater.from(context)
                .inflate(
                        R.layout.fxc_kh_common_toast,
                        null);
        TextView textView = view.findViewById(
                R.id.fxc_kh_toast_tips);
        textView.setText(string);
        textView.setBackgroundResource(drawableId);
        Toast toast = getToast(context);
        // Restores the recorded placement, undoing any centering left by an earlier
        // showToastInCenter call on the shared toast.
        toast.setGravity(mDefaultGravity, mDefaultXOffset, mDefaultYOffset);
        toast.setDuration(duration);
        toast.setView(textView);//用自定义样式
        toast.show();
    }

	/**
	 * 显示Toast -- 屏幕中间
	 *
	 * @param context    上下文
	 * @param string     显示的文字
	 * @param duration   时长
	 */
	public static void showToastInCenter(Context context, String string,
								int duration) {
		// Failures while inflating or showing are printed and swallowed, so a toast never throws
		// into the caller.
		try {
			//自定义布局
			View view = LayoutInflater.from(context)
					.inflate(
							R.layout.fxc_kh_common_toast,
							null);
			TextView textView = view.findViewById(
					R.id.fxc_kh_toast_tips);
			textView.setText(string);
			Toast toast = getToast(context);
			// Sets the center gravity on the shared toast, where it stays until showToast restores
			// the defaults.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(duration);
			toast.setView(view);//自定义样式
			toast.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
}
