/*
 * Handles message 60098 from the H5 page by passing the message's JSON content to
 * TKOpenPluginManager._notifyAction, which hands it to the host delegate. It then answers the page
 * straight away with a return built by the message manager.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

/**
 * H5 通知宿主 App 的业务动作（如登录），交给 {@link TKOpenPluginManager#setDelegate} 设置的回调
 */
public class Message60098 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage message) {
        TKOpenPluginManager._notifyAction(context, message.getContent());
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
