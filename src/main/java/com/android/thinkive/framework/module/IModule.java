package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/**
 * 可接收消息的模块
 */
public interface IModule {

	/**
	 * @return 模块的应答（buildMessageReturn 的JSON串），不处理时可返回null
	 */
	String onMessageReceive(AppMessage appMessage);
}
