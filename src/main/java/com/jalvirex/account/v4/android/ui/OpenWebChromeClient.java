/*
 * Extends the framework chrome client to log received icons and to ask the user, in a dialog that
 * cannot be dismissed, whether a page's origin may read the device location.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;
import com.jalvirex.fxc.open.base.tools.MyLogger;

public class OpenWebChromeClient extends TkWebChromeClient {


    public OpenWebChromeClient(Context context, MyWebView myWebView) {
        super(context, myWebView);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        MyLogger.e("onReceivedIcon ");
        super.onReceivedIcon(view, icon);

    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        MyLogger.e("onGeolocationPermissionsShowPrompt : origin = " + origin);
        // 由用户决定该页面能否获取位置，每次都重新询问
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; only the positive button grants access, and
                // retain false keeps the answer from being remembered, so the next request asks
                // again.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        // The dialog cannot be cancelled, so one of its two buttons always answers the callback.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage(origin + " 请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton("允许", answer)
                .setNegativeButton("拒绝", answer)
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


}
