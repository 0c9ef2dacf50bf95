package com.jalvirex.account.v4.android.ui;

import android.content.Context;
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
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        MyLogger.e("onGeolocationPermissionsShowPrompt : origin = " + origin);
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }


}
