/*
 * Keeps the web view's load-complete flag in step with page progress.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 框架WebChromeClient：进度到100时标记页面加载完成
 */
public class TkWebChromeClient extends WebChromeClient {
	protected Context mContext;
	protected MyWebView mWebView;

	public TkWebChromeClient(Context context, MyWebView webView) {
		mContext = context;
		mWebView = webView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Progress below 100 sets the flag back to false, so starting a new load clears it;
		// reaching 100 sets it to true.
		mWebView.setLoadComplete(newProgress == 100);
	}
}
