/*
 * Callback set for the built-in browser's page events: load start and finish, load errors, URL
 * navigation, and the error page's back and reload actions. Each method receives the web view as a
 * plain View.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

/**
 * 内置浏览器的页面事件监听器
 */
public interface WebPageEventListener {

    void onPageStarted(View webView, String url);

    void onPageFinished(View webView, String url);

    void onError(View webView, int errorCode, String description, String failingUrl);

    /**
     * 错误页面上点击返回
     */
    void onErrorPageBack(View webView);

    /**
     * 错误页面上点击重新加载
     */
    void onReload(View webView);

    void onUrlLoading(View webView, String url);
}
