/*
 * Keeps one process-wide application Context and a Handler bound to the main looper, and loads
 * config.json through ConfigManager. initialize must run before any code that uses getContext or
 * getHandler: NetWorkService builds its Volley queue from getContext, and BaseWebFragment and
 * NetWorkService rely on getHandler and getContext. When the item config has a non-empty
 * serverLogSaveUrl, a ServerLogStrategy is added to Logger.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.logger.Logger;
import com.android.thinkive.framework.util.logger.ServerLogStrategy;

import java.util.HashMap;

/**
 * 框架初始化入口：保存应用上下文、主线程Handler，加载配置文件和消息处理表
 */
public class ThinkiveInitializer {
	private static ThinkiveInitializer sInstance;
	private Context mContext;
	private Handler mHandler;
	private HashMap<String, Activity> mActivities = new HashMap<String, Activity>();

	private ThinkiveInitializer() {
	}

	public static synchronized ThinkiveInitializer getInstance() {
		if (sInstance == null) {
			sInstance = new ThinkiveInitializer();
		}
		return sInstance;
	}

	/**
	 * 在Application.onCreate中调用
	 */
	public void initialize(Context context) {
		// Stores the application context rather than the caller's, so this long-lived singleton
		// never holds on to an Activity passed to initialize.
		mContext = context.getApplicationContext();
		// Binds the Handler to the main looper whatever thread initialize runs on, so anything
		// posted to it runs on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		ConfigManager.getInstance().loadConfig(mContext);
		// 配置了日志服务器地址时，日志同时上传到服务器
		if (!TextUtils.isEmpty(ConfigManager.getInstance().getItemConfigValue("serverLogSaveUrl"))) {
			Logger.addLogStrategy(new ServerLogStrategy());
		}
	}

	public Context getContext() {
		return mContext;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void pushActivity(String name, Activity activity) {
		mActivities.put(name, activity);
	}

	public void popActivity(String name) {
		mActivities.remove(name);
	}
}
