/*
 * Gives each of the six WebPageEventListener callbacks a no-op body, so a page, error, reload or
 * URL-loading event a subclass does not override is simply dropped.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

/**
 * 内置浏览器各种事件处理抽象类,所有的方法事件都有相应的空实现,在使用本类时只需要重写对应的方法即可.不必全部重写
 */
public abstract class AbsWebPageEventListener implements WebPageEventListener {

    @Override
    public void onPageStarted(View webView, String url) {

    }

    @Override
    public void onPageFinished(View webView, String url) {

    }

    @Override
    public void onError(View webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onErrorPageBack(View webView) {

    }

    @Override
    public void onReload(View webView) {

    }

    @Override
    public void onUrlLoading(View webView, String url) {

    }
}
