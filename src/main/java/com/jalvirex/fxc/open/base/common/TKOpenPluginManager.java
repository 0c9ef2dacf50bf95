/*
 * Connects the host app with the H5 open-account flow, and all of its state is static. start saves
 * parameters into MemoryStorage and launches the main activity. setupLoginInfo, logout and
 * changeSkin push message 60098 with an actionType to the current target module. Actions raised by
 * H5 reach the delegate through _notifyAction, which also records the content and module that
 * later pushes reuse. WebView page events and login timeouts are passed to every registered
 * listener in registration order.
 */
package com.jalvirex.fxc.open.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.tools.ModuleManagerCompat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TKOpenPluginManager {

    /**
     * MemoryStorage key holding login info as a JSON string; setupLoginInfo writes it and logout
     * removes it.
     */
    public static final String KEY_ACCOUNT_INFO = "fxcAccountInfo";
    public static TKOpenDelegate s_delegate;
    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop is running; each
     * loop walks a snapshot.
     */
    private static List<TKOpenLoginStateListener> loginStateListeners =
            new CopyOnWriteArrayList<TKOpenLoginStateListener>();
    private static List<WebPageEventListener> pageEventListeners =
            new CopyOnWriteArrayList<WebPageEventListener>();
    /**
     * Last content received by _notifyAction; setupLoginInfo copies it as the base of the
     * login-success message.
     */
    private static JSONObject s_temp_content;

    /**
     * 目标模块名称，默认开户模块，若YGT模块调用事件，那么此处为YGT,in{@link #sendMessageToH5(JSONObject)}
     */
    private static String s_targetModule = BaseConstant.OPEN_MODEL_NAME;


    /**
     * 设置开户回调
     * @param tkOpenDelegate
     */
    public static void setDelegate(TKOpenDelegate tkOpenDelegate) {
        s_delegate = tkOpenDelegate;
    }

    /**
     * 添加开户登录状态监听器
     * @param loginStateListeners
     */
    public static boolean addLoginStateListeners(TKOpenLoginStateListener loginStateListeners) {
        // Duplicates are kept, so a listener added twice is called twice.
        return TKOpenPluginManager.loginStateListeners.add(loginStateListeners);
    }

    public static boolean removeLoginStateListeners(TKOpenLoginStateListener loginStateListeners) {
        return TKOpenPluginManager.loginStateListeners.remove(loginStateListeners);
    }

    public static boolean addPageEventListeners(WebPageEventListener pageEventListener) {
        return pageEventListeners.add(pageEventListener);
    }

    public static boolean removePageEventListeners(WebPageEventListener pageEventListener) {
        return pageEventListeners.remove(pageEventListener);
    }

    public static List<WebPageEventListener> getPageEventListeners() {
        return pageEventListeners;
    }

    /**
     * 启动开户模块
     * @param context Activity
     * @param targetUrl 开户流程H5地址
     * @param paramsKey 父节点KEY,比如gys
     * @param params 参数列表
     */
    public static void start(Context context, String targetUrl, String paramsKey, Map<String, String> params) {
        try {
            // Null params stores nothing.
            if (params != null) {
                MemoryStorage memoryStorage = new MemoryStorage();
                // Without a key, each entry is stored under its own key. With a key, for example
                // "gys" and {a=1}, a single entry "gys" → {"a":"1"} is stored.
                if (paramsKey == null) {
                    for (String key : params.keySet()) {
                        memoryStorage.saveData(key, params.get(key));
                    }
                } else {
                    memoryStorage.saveData(paramsKey, new JSONObject(params).toString());
                }
            }

            Class<Activity> mainAct = null;
            try {
                // If neither activity class exists, the fallback's ClassNotFoundException reaches
                // the outer catch and the failure toast is shown.
                mainAct = (Class<Activity>) Class.forName(BaseConstant.OPEN_MAIN_ACTIVITY_V4);
            } catch (ClassNotFoundException e) {
                Log.i("cannot fond v4 OpenMainActivity");
                mainAct = (Class<Activity>) Class.forName(BaseConstant.OPEN_MAIN_ACTIVITY);
            }
            Intent intent = new Intent();
            intent.setClass(context, mainAct);
            intent.putExtra(BaseConstant.TARGET_URL, targetUrl);
            // Starting an activity from a non-Activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "参数异常，启动开户失败！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public static void start(Context context, String targetUrl, Map<String, String> params) {
        start(context, targetUrl, null, params);
    }

    //只保存到 MemoryStorage 中
    public static void setupLoginInfo(Map<String, String> loginInfo) {
        // Logs only the keys, never the values.
        Log.d("setup loginInfo keys = " + (loginInfo == null ? null : loginInfo.keySet()));
        // Null or empty input throws before anything is stored or sent.
        if (loginInfo == null || loginInfo.size() == 0) {
            throw new IllegalArgumentException("loginInfo == null");
        }

        new MemoryStorage().saveData(KEY_ACCOUNT_INFO, new JSONObject(loginInfo).toString());
        Log.d("save loginInfo success = " + (new MemoryStorage().loadData(KEY_ACCOUNT_INFO) != null));

        try {
            JSONObject content;
            // Copies the stored content so that adding actionType does not change s_temp_content.
            if (s_temp_content != null) {
                content = new JSONObject(s_temp_content.toString());
            } else {
                content = new JSONObject();
            }
            // The actionType codes are "1" for login success, "2" for logout and "4" for skin
            // change.
            content.put("actionType", "1");//loginSuccess
            sendMessageToH5(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 清理内存中的缓存
     */
    public static void logout() {
        new MemoryStorage().removeData(KEY_ACCOUNT_INFO);
        // The logout message carries only actionType, not the earlier content.
        JSONObject content = new JSONObject();
        try {
            content.put("actionType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(content);
    }

    /**
     * 切换皮肤
     */
    public static void changeSkin(String newSkinName) {
        // The skin is stored before H5 is notified, so a page that reads it on message "4" gets
        // the new value.
        TKOpenPluginConfig.setSkin(newSkinName);
        JSONObject content = new JSONObject();
        try {
            content.put("actionType", "4");//changeSkin
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageToH5(content);
    }

    /**
     * Stores the content and its module before calling the delegate, so later replies go to the
     * module that raised the action (the open module when it names none). Without a delegate only
     * this state is kept, and null content throws.
     */
    public static void _notifyAction(Context context, JSONObject content) {
        // Null content throws a NullPointerException on the next line, after s_temp_content has
        // already been set to null.
        s_temp_content = content;
        s_targetModule = content.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);
        if (s_delegate != null) {
            String actionType = content.optString("actionType");
            JSONObject actionParams = content.optJSONObject("params");
            s_delegate.onStartAction(context, actionType, actionParams);
        }
    }

    /**
     * Every listener is called with no short-circuit. The result is true if any listener returns
     * true, and false when none are registered.
     */
    public static boolean _notifyLoginTimeout(Context context, String url) {
        boolean result = false;
        if (loginStateListeners != null && loginStateListeners.size() > 0) {
            for (TKOpenLoginStateListener listener : loginStateListeners) {
                if (listener.onLoginTimeout(context, url)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private static void sendMessageToH5(final JSONObject content) {
        // The message is dropped when the target module is not registered at call time.
        if (s_targetModule == null || ModuleManagerCompat.getModule(s_targetModule) == null) {
            Log.e("targetModule == null");
            return;
        }

        // Posted to the framework handler. s_targetModule is read again when the runnable runs, so
        // a _notifyAction in between redirects the message.
        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppMessage appMessage = new AppMessage(s_targetModule, 60098, content);
                BaseWebFragment baseWebFragment = (BaseWebFragment) ModuleManagerCompat.getModule(s_targetModule);
                baseWebFragment.sendMessageToH5(appMessage);
                Log.d("60098 notify H5 =" + appMessage.getContent());
            }
        });
    }

    /**
     * Page events go to each listener in registration order; with none registered they are
     * ignored.
     */
    public static void onPageStarted(View view, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageStarted(view, url);
            }
        }
    }

    public static void onPageFinished(View view, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onPageFinished(view, url);
            }
        }
    }

    public static void onError(View view, int errorCode, String description, String failingUrl) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onError(view, errorCode, description, failingUrl);
            }
        }
    }

    public static void onErrorPageBack(View webView) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onErrorPageBack(webView);
            }
        }
    }

    /**
     * Same fan-out for reloads; a listener that throws stops delivery to the listeners after it.
     */
    public static void onReload(View webView) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onReload(webView);
            }
        }
    }

    public static void onUrlLoading(View webView, String url) {
        if (pageEventListeners != null && pageEventListeners.size() > 0) {
            for (WebPageEventListener listener : pageEventListeners) {
                listener.onUrlLoading(webView, url);
            }
        }
    }
}
