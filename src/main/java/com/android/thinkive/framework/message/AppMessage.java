/*
 * Carries a message id and JSON content plus optional target and source module names. Both
 * constructors pass through the three-argument one, so content is never null, and the source is
 * set only through setSourceModule.
 */
package com.android.thinkive.framework.message;

import org.json.JSONObject;

/**
 * 消息：消息号、内容、目标模块和发出消息的模块
 */
public class AppMessage {
	private int mMsgId;
	private JSONObject mContent;
	private String mTargetModule;
	private String mSourceModule;

	public AppMessage(int msgId, JSONObject content) {
		// Leaves the target module null.
		this(null, msgId, content);
	}

	public AppMessage(String targetModule, int msgId, JSONObject content) {
		mTargetModule = targetModule;
		mMsgId = msgId;
		// A null content becomes an empty object, so callers can iterate getContent without a null
		// check.
		mContent = content == null ? new JSONObject() : content;
	}

	public int getMsgId() {
		return mMsgId;
	}

	public JSONObject getContent() {
		return mContent;
	}

	public String getTargetModule() {
		return mTargetModule;
	}

	public String getSourceModule() {
		return mSourceModule;
	}

	public void setSourceModule(String sourceModule) {
		mSourceModule = sourceModule;
	}
}
