/*
 * Answers with the app's version details: versionSn and version from AppUtil, and nativeVersionSn
 * and nativeVersion from the package info. The reply is code 1 with a one-element array; if a put
 * fails, the error is only logged and the array may be sent empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message50010 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		JSONArray jsonA=new JSONArray();
		JSONObject json=new JSONObject();
		try {
			json.put("versionSn", AppUtil.getVersionCode(context));
			json.put("version", AppUtil.getVersionName(context));
			json.put("nativeVersionSn", AppUtil.getPackageInfo(context).versionCode);
			json.put("nativeVersion", AppUtil.getPackageInfo(context).versionName);
			jsonA.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return MessageManager.getInstance(context).buildMessageReturn(1,null,jsonA);
	}
}
