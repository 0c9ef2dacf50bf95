package com.jalvirex.account.v4.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's web screen as the tests drive it: opened as TKOpenPluginManager opens it, its page
 * calls through the JavaScript interface, and what reaches the page.
 */
public class WebScreen {

    public static ActivityController<OpenMainActivity> open() {
        return open(new Intent().putExtra(OpenMainActivity.TARGET_URL, "http://127.0.0.1:1/index.html"));
    }

    /** Opens the screen with the Intent that TKOpenPluginManager.start sent. */
    public static ActivityController<OpenMainActivity> open(Intent intent) {
        // Pages that earlier tests left open would still be registered as module "open".
        ArrayList<IModule> stale = ModuleManager.getInstance().getModule("open");
        for (int i = 0; stale != null && i < stale.size(); i++) {
            ModuleManager.getInstance().unRegisterModule("open", stale.get(i));
        }
        ActivityController<OpenMainActivity> controller = Robolectric.buildActivity(OpenMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The page sends a message and gets the reply. */
    public static JSONObject call(OpenMainActivity activity, int msgId, String json) throws Exception {
        BaseWebFragment.JsInterface external = (BaseWebFragment.JsInterface)
                shadowOf(activity.openWebFragment.getWebView()).getJavascriptInterface("external");
        return new JSONObject(external.callMessage(msgId, json));
    }

    /** The last message pushed into the page, or null. */
    public static JSONObject lastMessage(OpenMainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(activity.openWebFragment.getWebView()).getLastEvaluatedJavascript();
        return js == null ? null : new JSONObject(js.substring("callMessage(".length(), js.length() - 1));
    }

    /** The text of the latest toast, plain or the SDK's own tip. */
    public static String tip() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
