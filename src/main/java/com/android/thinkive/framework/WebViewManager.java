/*
 * Process-wide holder of one mutable map from resource path to MD5 string; getMd5Map returns the
 * live map, so callers fill and read it directly.
 */
package com.android.thinkive.framework;

import java.util.HashMap;

/**
 * H5离线资源管理：资源路径 → MD5，供 TkWebViewClient 校验本地文件
 */
public class WebViewManager {
	private static WebViewManager sInstance;
	private HashMap<String, String> mMd5Map = new HashMap<String, String>();

	public static synchronized WebViewManager getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewManager();
		}
		return sInstance;
	}

	public HashMap<String, String> getMd5Map() {
		return mMd5Map;
	}
}
