/*
 * Starts the one-way video recording screen for account opening. The whole message content is
 * mapped by Gson onto an OneWayVideoTransformer. Seven required fields are then checked in a fixed
 * order, and the first empty one is reported with its own code, -6002601 through -6002607. After
 * validation the message is handed to NetWorkRequestCompat, and storage, camera and audio
 * permissions are requested. On grant, SmartVideoActivity is started with the transformer as an
 * extra. The handler returns 1 straight away, whatever the permission outcome.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;
import com.jalvirex.fxc.open.base.grand.PermissionsResultAction;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.onewayvideo.OneWayVideoTransformer;
import com.jalvirex.onewayvideo.SmartVideoActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 单向视频开户业务接口
 */
public class Message60026 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        Gson gson = new Gson();
        // Gson matches JSON keys to field names. Keys absent from the message leave fields null,
        // which TextUtils.isEmpty below counts as empty.
        final OneWayVideoTransformer transformer = gson.fromJson(json.toString(), OneWayVideoTransformer.class);

        // Only the first empty field is reported. If url and aliYunToken are both missing, the
        // caller sees -6002601 alone.
        if (TextUtils.isEmpty(transformer.getUrl())) {
            Common.tips(context, "url不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002601, "url不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getRequestParam())) {
            Common.tips(context, "requestParam不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002602, "requestParam不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getQuestionWords())) {
            Common.tips(context, "questionWords不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002603, "questionWords不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getSenseTimeKey())) {
            Common.tips(context, "senseTimeKey不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002604, "senseTimeKey不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getSenseTimeSecret())) {
            Common.tips(context, "senseTimeSecret不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002605, "senseTimeSecret不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getAliYunKey())) {
            Common.tips(context, "aliYunKey不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002606, "aliYunKey不能为空", null);
        } else if (TextUtils.isEmpty(transformer.getAliYunToken())) {
            Common.tips(context, "aliYunToken不能为空");

            return MessageManager.getInstance(context).buildMessageReturn(-6002607, "aliYunToken不能为空", null);
        }

        // This runs only once all seven fields pass, and before the permission prompt, so a
        // rejected message never reaches it.
        NetWorkRequestCompat.initFromH5Message(message);

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Unlike the 60016 and 60017 handlers, the activity is started directly in
                        // the grant callback rather than posted to the framework handler.
                        Intent intent = new Intent(context, SmartVideoActivity.class);
                        // Passing the transformer as an extra requires OneWayVideoTransformer to
                        // be Serializable or Parcelable. The activity receives its own copy of the
                        // transformer, not this instance.
                        intent.putExtra("transformer", transformer);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(String permission) {
                        String error = String.format(Locale.getDefault(), "%s权限已被禁用，无法使用视频录制功能", PermissionsUtil.getOpenNeedPermissionsName(permission));
                        Common.tips(context, error);
                    }
                });

        // Success is returned before the user answers the permission prompt, so it does not
        // confirm that recording started.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

}
