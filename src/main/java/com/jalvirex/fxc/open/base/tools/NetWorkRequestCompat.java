/*
 * Lets native code call the server within the same session as the H5 pages. initFromH5Message
 * records the server URL from a page message and copies the web view's cookies for that server
 * into the network service. request then sends form POSTs through that same service.
 */
package com.jalvirex.fxc.open.base.tools;

import android.text.TextUtils;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.network.http.RequestMethod;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.common.Common;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 原生请求：与H5页面共用服务器会话
 */
public class NetWorkRequestCompat {

    /**
     * 以表单方式 POST 参数到 url
     */
    public static void request(String url, HashMap<String, String> params,
                               ResponseListener<JSONObject> listener) {
        HttpRequestBean bean = new HttpRequestBean();
        bean.setUrlAddress(url);
        bean.setParam(params);
        bean.setRequestMethod(RequestMethod.POST);
        // The shared network service takes the bean and the listener; results come back through
        // the listener, not as a return value.
        NetWorkService.getInstance().request(bean, listener);
    }

    /**
     * 消息中的 url 是原生请求与页面共用会话的服务器：保存为 serverUrl，并把页面在该服务器的cookie交给网络服务
     */
    public static void initFromH5Message(AppMessage message) {
        String serverUrl = message.getContent().optString("url");
        // A message without a url leaves the stored serverUrl and the cookies as they were.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        // Stored under the key serverUrl so other code can read it back from MemoryStorage.
        new MemoryStorage().saveData("serverUrl", serverUrl);
        String cookies = Common.getWebViewCookieStrings(
                ThinkiveInitializer.getInstance().getContext(), serverUrl);
        // If the web view holds no cookies for the server, the network service keeps whatever it
        // already had.
        if (!TextUtils.isEmpty(cookies)) {
            NetWorkService.getInstance().setCookie(serverUrl, cookies);
        }
    }
}
