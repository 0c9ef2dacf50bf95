/*
 * Replies with code 1 and a one-element array holding systemVersion, the device release prefixed
 * with "Android ", for example "Android 9" when DeviceUtil.getRelease returns "9".
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message50021 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		
		JSONArray jsonA=new JSONArray();
		JSONObject json=new JSONObject();
		try {
			// A JSONException here is only logged, which leaves the array empty in the reply.
			json.put("systemVersion", "Android "+DeviceUtil.getRelease());
			jsonA.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return MessageManager.getInstance(context).buildMessageReturn(1,null,jsonA);
	}
}
