/*
 * Reads one value by key from in-memory storage and returns it in a code 1 reply as [{"value":
 * ...}], while an empty key gets code -5004001 instead. The stored string is sent as a nested JSON
 * object if it parses as one, else as a JSON array, else as plain text.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.IStorage;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message50041 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		String result = "";
		JSONObject content = appMessage.getContent();
		// 获取字段名
		String key = content.optString("key");
		// Defaults to "0" when the caller omits isEncrypt; it is passed on to loadData unchanged.
		String isEncrypt = content.optString("isEncrypt", "0");
		if (TextUtils.isEmpty(key)) {
			result = MessageManager.getInstance(context).buildMessageReturn(
					-5004001, "字段名不能为空", null);
		} else {
			IStorage storage = new MemoryStorage(); // 内存存储
			String data = storage.loadData(key, isEncrypt);

			JSONArray jsonA = new JSONArray();
			JSONObject json = new JSONObject();
			try {
				if (!TextUtils.isEmpty(data)) {
					// Example: {"a":1} goes out as an object, [1,2] as an array and abc as a
					// string.
					if (isJsonObject(data)) {
						json.put("value", new JSONObject(data));
					} else if (isJsonArray(data)) {
						json.put("value", new JSONArray(data));
					} else {
						json.put("value", data);
					}
				} else {
					json.put("value", data);
				}
				jsonA.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			result = MessageManager.getInstance(context).buildMessageReturn(
					1, null, jsonA);
		}
		return result;
	}

	/**
	 * Returns true only when the string parses as a JSON object; any parse failure is the false
	 * case.
	 */
	private boolean isJsonObject(String content) {
		try {
			new JSONObject(content);
			return true;
		} catch (JSONException e1) {
			return false;
		}
	}

	private boolean isJsonArray(String content) {
		try {
			new JSONArray(content);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
