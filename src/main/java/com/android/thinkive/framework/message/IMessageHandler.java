/*
 * Implemented by classes named in config.json's "message" table; each call returns the reply JSON
 * string.
 */
package com.android.thinkive.framework.message;

import android.content.Context;

/**
 * H5消息处理器，返回应答的JSON串
 */
public interface IMessageHandler {

	String handlerMessage(Context context, AppMessage appMessage);
}
