/*
 * Routes messages through a single instance. handlerH5Message looks up the handler class for a
 * message id in ConfigManager, creates it by reflection and returns its reply. sendMessage hands
 * native messages to MessageService. buildMessageReturn produces the common reply shape for both.
 */
package com.android.thinkive.framework.message;

import android.content.Context;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理：H5消息按消息号分发给处理表中的处理器，原生消息交给MessageService转发给模块
 */
public class MessageManager {
	private static MessageManager sInstance;
	private Context mContext;

	private MessageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized MessageManager getInstance(Context context) {
		if (sInstance == null) {
			// Only the first caller's context is used; context arguments in later calls are
			// ignored.
			sInstance = new MessageManager(context);
		}
		return sInstance;
	}

	/**
	 * 组装应答 {"error_no","error_info","results"}
	 */
	public String buildMessageReturn(int errorNo, String errorInfo, JSONArray results) {
		JSONObject json = new JSONObject();
		try {
			// error_no is stored as a string, so -1 becomes "-1".
			json.put("error_no", String.valueOf(errorNo));
			json.put("error_info", errorInfo == null ? "" : errorInfo);
			// A null results becomes [], so every reply carries all three keys.
			json.put("results", results == null ? new JSONArray() : results);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 处理H5发来的消息
	 * 
	 * @param context 调用者（页面所在的Activity），交给处理器
	 */
	public String handlerH5Message(Context context, AppMessage appMessage) {
		String className = ConfigManager.getInstance().getMessageHandler(appMessage.getMsgId());
		// An id with no entry in the "message" table gives an error_no -1 reply instead of
		// throwing.
		if (className == null) {
			Log.w("no handler for message " + appMessage.getMsgId());
			return buildMessageReturn(-1, "消息号" + appMessage.getMsgId() + "不存在", null);
		}
		try {
			// Creates a new handler object for every message, so the class needs a public
			// no-argument constructor. A missing class, a failed constructor, or a class that is
			// not an IMessageHandler falls into the catch and gives a -1 reply.
			IMessageHandler handler = (IMessageHandler) Class.forName(className).newInstance();
			return handler.handlerMessage(context, appMessage);
		} catch (Exception e) {
			e.printStackTrace();
			return buildMessageReturn(-1, "消息号" + appMessage.getMsgId() + "处理异常", null);
		}
	}

	/**
	 * 原生发给模块的消息
	 */
	public String sendMessage(AppMessage appMessage) {
		// Returns MessageService's string unchanged.
		return MessageService.getInstance(mContext).handlerMessage(appMessage);
	}
}
