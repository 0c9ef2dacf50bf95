package com.jalvirex.fxc.open.base.common;

import android.content.Context;

/**
 * 开户登录状态监听器
 */
public interface TKOpenLoginStateListener {

    /**
     * 登录超时
     *
     * @return 已处理时返回 true
     */
    boolean onLoginTimeout(Context context, String url);
}
