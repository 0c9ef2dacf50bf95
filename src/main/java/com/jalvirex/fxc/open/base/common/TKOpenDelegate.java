/*
 * Host-app callback that receives an action type and its JSON parameters from the account-opening
 * pages.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * 开户回调：H5发起的动作交给宿主应用处理
 */
public interface TKOpenDelegate {

    void onStartAction(Context context, String actionType, JSONObject params);
}
