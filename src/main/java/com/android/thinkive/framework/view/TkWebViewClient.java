/*
 * WebViewClient for the app's web view that keeps http, https and file navigations inside the same
 * view and leaves SSL errors and resource interception to the default handling. It also holds a
 * check that maps a page or script URL to a path under the app's private files directory and
 * compares that file's MD5 with the expected value held by WebViewManager.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.Log;

import java.io.File;

public class TkWebViewClient extends WebViewClient {
	private String mH5FilesSavePath;
	MyWebView mWebView;

	public TkWebViewClient(Context context, MyWebView webView) {
		mH5FilesSavePath = context.getFilesDir().getPath();
		mWebView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("file://")) {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}

	/**
	 * 检查请求的h5资源在本地是否完整，非h5资源直接通过
	 */
	private boolean checkH5File(String url) {
		// Example: ".../www/m/index.html?v=1" gives the key "www/m/index.html". .html is tested
		// before .htm because every .html URL also contains .htm. URLs without www or one of these
		// suffixes pass without a check.
		if ((url.contains(".html") || url.contains(".htm") || url
				.contains(".js")) && url.contains("www")) {
			int startIndex = url.indexOf("www");
			int endIndex = url.length();
			if (url.contains(".html")) {
				endIndex = url.indexOf(".html") + ".html".length();
			} else if (url.contains(".htm")) {
				endIndex = url.indexOf(".htm") + ".htm".length();
			} else if (url.contains(".js")) {
				endIndex = url.indexOf(".js") + ".js".length();
			}
			String key = url.substring(startIndex, endIndex);
			return checkH5FileMd5(key);
		}
		return true;
	}

	private boolean checkH5FileMd5(String key) {
		// The key is used as a relative path below the files directory; a missing file fails
		// before any hashing.
		File localFile = new File(mH5FilesSavePath + File.separator + key);
		String md5Value = WebViewManager.getInstance().getMd5Map().get(key);
		if (!localFile.exists()) {
			return false; // 本地不存在此文件
		}
		String localMd5 = EncryptUtil.encryptToMD5(localFile);
		Log.d("h5 url = " + key + " md5Value = " + md5Value + " localMd5 = "
				+ localMd5);
		// A null expected value from the map never equals the local hash, so a file with no known
		// MD5 counts as invalid.
		if (!TextUtils.isEmpty(localMd5) && localMd5.equals(md5Value)) {
			return true; // 文件合法
		}
		return false; // 文件不合法
	}
}
