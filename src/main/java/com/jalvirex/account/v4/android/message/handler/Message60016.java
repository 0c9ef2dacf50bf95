/*
 * Handles a message that opens a bank-card scanner screen once storage and camera permissions are
 * in place. The handler reads a module name and two album/take flags from the message content. It
 * asks the PermissionsManager for both permissions and returns a success result straight away. The
 * scanner activity is started later, from the grant callback, through the framework handler. A
 * denial only shows a tip naming the refused permission.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;
import com.jalvirex.fxc.open.base.grand.PermissionsResultAction;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;

import java.util.Locale;

import org.json.JSONObject;

public class Message60016 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        // optString gives an empty string, not null, for a missing key, so the null test below
        // always passes and an absent moduleName is still passed on as an empty extra.
        final String moduleName = json.optString("moduleName");

        // 是否支持从相册
        final String isAlbum = json.optString("isAlbum","0");
        // Both flags stay strings that default to "0" and are forwarded unchanged as string
        // extras, so the scanner screen must read them as strings.
        final String isTake = json.optString("isTake","0");

        // The cast needs the caller's context to be an Activity; any other Context throws
        // ClassCastException before any permission is requested.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The launch is posted to the ThinkiveInitializer handler rather than run
                        // directly inside the permission callback.
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // The target is named by a class-name string, so a missing class
                                // shows up only at startActivity, as ActivityNotFoundException.
                                intent.setClassName(context, "com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity");
                                if (moduleName != null) {
                                    intent.putExtra(BaseConstant.EXTRA_MODULE_NAME, moduleName);
                                }

                                intent.putExtra("isAlbum", isAlbum);
                                intent.putExtra("isTake", isTake);

                                context.startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        String error = String.format(Locale.getDefault(), "%s权限已被禁用，无法打开拍照功能", PermissionsUtil.getOpenNeedPermissionsName(permission));
                        Common.tips(context, error);
                    }
                });

        // The code 1 is returned before the user answers the permission prompt, so it means the
        // request was accepted, not that the scanner opened.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
