/*
 * Buffers log lines as entries in a static list and posts them in batches to a configured server
 * URL through LogJsonRequest. An upload starts either from log, once the list reaches the
 * threshold, or from a Timer every few seconds; both paths run doUploadLog while holding this
 * object's lock. The canUpload flag keeps at most one upload in flight: it is cleared when a
 * request is queued and set again by the success or error callback. Only a success removes the
 * sent entries, so a failed batch goes out again on the next trigger.
 */
package com.android.thinkive.framework.util.logger;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.DeviceUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerLogStrategy implements LogStrategy {

	/**
	 * Shared by every instance; entries stay here until a successful upload removes them from the
	 * front.
	 */
	private volatile static List<ServerLogBean> logList = new ArrayList<>();
	/**
	 * False while a request is queued. It is written by the Volley callbacks outside the lock as
	 * well as inside doUploadLog, hence volatile.
	 */
	private volatile boolean canUpload = true;
	private Timer logTimer;
	private TimerTask logTimerTask;
	private RequestQueue logRequestQueue;
	private String serverLogSaveUrl;
	private int uploadPeriod;//单位秒
	private int uploadCount;
	private static String packageName;
	private static String deviceId;


	public ServerLogStrategy() {
		this.logRequestQueue= Volley.newRequestQueue(ThinkiveInitializer.getInstance().getContext());
		PackageInfo pkg = AppUtil.getPackageInfo(ThinkiveInitializer.getInstance().getContext());
		packageName = pkg.packageName;
		deviceId = DeviceUtil.getDeviceId(ThinkiveInitializer.getInstance().getContext());
		serverLogSaveUrl = ConfigManager.getInstance().getItemConfigValue("serverLogSaveUrl");
		String tempInterval = ConfigManager.getInstance().getItemConfigValue("serverLogSaveInterval");
		// A missing or non-numeric interval falls back to 5 seconds; for example "abc" or "" both
		// give 5.
		if (TextUtils.isEmpty(tempInterval) || !TextUtils.isDigitsOnly(tempInterval)) {
			tempInterval = "5";
		}
		uploadPeriod = Integer.valueOf(tempInterval);
		String tempCount = ConfigManager.getInstance().getItemConfigValue("serverLogSaveThreshold");
		// A missing or non-numeric batch threshold likewise falls back to 20 entries.
		if (TextUtils.isEmpty(tempCount) || !TextUtils.isDigitsOnly(tempCount)) {
			tempCount = "20";
		}
		uploadCount = Integer.valueOf(tempCount);
		logTimer = new Timer();
		logTimerTask = new TimerTask() {
			@Override
			public void run() {
				doUploadLog();
			}
		};
		// The first run comes after one period and later runs follow every period; with the
		// default 5, that is a delay and a period of 5000 ms, so runs at 5 s, 10 s, 15 s and so
		// on.
		logTimer.schedule(logTimerTask, uploadPeriod * 1000, uploadPeriod * 1000);
	}


	@Override
	synchronized public void log(int priority, String tag, String message) {
		ServerLogBean bean = new ServerLogBean();
		bean.content = message;
		bean.loglevel = change2ServerLevel(priority);
		logList.add(bean);
		if (logList.size() >= uploadCount) {
			doUploadLog();
		}
	}

	/**
	 * Maps the Android priorities VERBOSE to ERROR onto "0" to "4"; any other value, such as
	 * Log.ASSERT (7), passes through as its own digits, "7".
	 */
	private String change2ServerLevel(int priority) {
		if (priority == Log.VERBOSE) {
			return "0";
		} else if (priority == Log.DEBUG) {
			return "1";
		} else if (priority == Log.INFO) {
			return "2";
		} else if (priority == Log.WARN) {
			return "3";
		} else if (priority == Log.ERROR) {
			return "4";
		} else {
			return priority + "";
		}
	}

	private boolean checkCanUpload() {

		// An upload needs a configured URL, at least one entry and no request already in flight.
		return !TextUtils.isEmpty(serverLogSaveUrl) && logList.size() != 0 && canUpload;
	}

	synchronized private void doUploadLog() {
		if (!checkCanUpload()) {
			return;
		}
		try {
			JSONArray jsonArray = new JSONArray();
			for (ServerLogBean temp : logList) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("bundle", temp.bundle);
				jsonObject.put("chancel", temp.chancel);
				jsonObject.put("deviceid", temp.deviceid);
				jsonObject.put("logtime", temp.logtime);
				jsonObject.put("loglevel", temp.loglevel);
				jsonObject.put("content", temp.content);
				jsonObject.put("logtype", temp.logtype);
				jsonArray.put(jsonObject);
			}
			HashMap<String, String> param = new HashMap<>();
			// The whole batch travels as one form field, data, holding the JSON array text;
			// LogJsonRequest.getParams turns jsonParam back into that single string entry.
			param.put("data", jsonArray.toString());
			final int sentCount = jsonArray.length();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only a success removes the entries that were sent. After an error they stay
					// and go out with the next upload; entries logged meanwhile always stay.
					synchronized (ServerLogStrategy.this) {
						logList.subList(0, sentCount).clear();
					}
					canUpload = true;
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					canUpload = true;
				}
			};
			JSONObject jsonParam = new JSONObject(param);
			LogJsonRequest request = new LogJsonRequest(serverLogSaveUrl, Request.Method.POST, jsonParam, listener, errorListener);
			logRequestQueue.add(request);
			// Cleared only after the request is queued, so if building the batch throws, the catch
			// below leaves uploads enabled.
			canUpload = false;
		} catch (Exception e) {
			canUpload = true;
		}

	}

	private String getSimpleDate() {
		// Creates a new formatter on each call, so no formatter instance is shared between the
		// threads that create entries.
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return dft.format(new Date());
	}


	/**
	 * Field initializers run when log creates the bean, so logtime is the moment of logging, not
	 * of upload. bundle and deviceid copy the static values set in the constructor.
	 */
	class ServerLogBean {
		/**
		 * 应用包名
		 */
		String bundle = packageName;

		/**
		 * 渠道
		 */
		String chancel = "1";

		/**
		 * 设备ID
		 */
		String deviceid = deviceId;
		/**
		 * 日志时间
		 */
		String logtime = getSimpleDate();

		/**
		 * 日志级别
		 */
		String loglevel;
		/**
		 * 日志内容
		 */
		String content;
		/**
		 * 日志类型
		 */
		String logtype = "1";
	}

}
