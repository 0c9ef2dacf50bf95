package com.jalvirex.fxc.open.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.WebScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TKOpenPluginManagerTest {

    @Test
    public void startStoresTheParamsAndOpensTheWebScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", "demo");
        TKOpenPluginManager.start(app, "http://127.0.0.1:1/a", "gys", params);
        assertEquals("demo", new JSONObject(new MemoryStorage().loadData("gys")).getString("channel"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a", intent.getStringExtra(BaseConstant.TARGET_URL));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TKOpenPluginManager.start(activity, "http://127.0.0.1:1/b", params);
        assertEquals("demo", new MemoryStorage().loadData("channel"));
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        TKOpenPluginManager.start(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        }, "http://127.0.0.1:1/c", null);
        assertEquals("参数异常，启动开户失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostApiMessagesReachThePageOfTheActionsModule() throws Exception {
        final List<String> actions = new ArrayList<String>();
        TKOpenPluginManager.setDelegate(new TKOpenDelegate() {
            @Override
            public void onStartAction(Context context, String actionType, JSONObject params) {
                actions.add(actionType + " " + params);
            }
        });
        ActivityController<OpenMainActivity> controller = WebScreen.open();
        TKOpenPluginManager._notifyAction(controller.get(), new JSONObject(
                "{\"moduleName\":\"open\",\"actionType\":\"10\",\"params\":{\"a\":\"1\"},\"step\":\"s2\"}"));
        assertEquals("[10 {\"a\":\"1\"}]", actions.toString());

        try {
            TKOpenPluginManager.setupLoginInfo(Collections.<String, String>emptyMap());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        TKOpenPluginManager.setupLoginInfo(Collections.singletonMap("fund_account", "123"));
        assertEquals("{\"fund_account\":\"123\"}", new MemoryStorage().loadData(TKOpenPluginManager.KEY_ACCOUNT_INFO));
        JSONObject login = WebScreen.lastMessage(controller.get());
        assertEquals("60098", login.getString("funcNo"));
        assertEquals("1", login.getString("actionType"));
        assertEquals("s2", login.getString("step"));

        TKOpenPluginManager.logout();
        assertEquals("2", WebScreen.lastMessage(controller.get()).getString("actionType"));
        assertNull(new MemoryStorage().loadData(TKOpenPluginManager.KEY_ACCOUNT_INFO));

        TKOpenPluginManager.changeSkin("night");
        assertEquals("4", WebScreen.lastMessage(controller.get()).getString("actionType"));
        assertEquals("night", TKOpenPluginConfig.getSkin());
        TKOpenPluginConfig.setSkin("");

        // An action of a module that no page registered: nothing reaches the open page.
        TKOpenPluginManager._notifyAction(controller.get(), new JSONObject("{\"moduleName\":\"ygt\"}"));
        TKOpenPluginManager.logout();
        assertEquals("4", WebScreen.lastMessage(controller.get()).getString("actionType"));
        TKOpenPluginManager.setDelegate(null);
        controller.pause().stop().destroy();
    }

    @Test
    public void loginTimeoutIsHandledWhenOneListenerHandlesIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(TKOpenPluginManager._notifyLoginTimeout(context, "u"));
        final List<String> called = new ArrayList<String>();
        TKOpenLoginStateListener handles = new TKOpenLoginStateListener() {
            @Override
            public boolean onLoginTimeout(Context context, String url) {
                called.add("handles " + url);
                return true;
            }
        };
        TKOpenLoginStateListener ignores = new TKOpenLoginStateListener() {
            @Override
            public boolean onLoginTimeout(Context context, String url) {
                called.add("ignores " + url);
                return false;
            }
        };
        TKOpenPluginManager.addLoginStateListeners(handles);
        TKOpenPluginManager.addLoginStateListeners(ignores);
        assertTrue(TKOpenPluginManager._notifyLoginTimeout(context, "u"));
        assertEquals("[handles u, ignores u]", called.toString());
        TKOpenPluginManager.removeLoginStateListeners(handles);
        TKOpenPluginManager.removeLoginStateListeners(ignores);
    }
}
