/*
 * A WebView with JavaScript and DOM storage switched on that carries a load-complete flag;
 * TkWebChromeClient sets that flag from page progress.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 框架WebView，记录页面是否加载完成
 */
public class MyWebView extends WebView {
	private boolean mLoadComplete;

	public MyWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
	}

	public boolean isLoadComplete() {
		return mLoadComplete;
	}

	public void setLoadComplete(boolean loadComplete) {
		mLoadComplete = loadComplete;
	}
}
