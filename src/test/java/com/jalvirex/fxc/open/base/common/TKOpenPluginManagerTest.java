/*
 * Robolectric tests of TKOpenPluginManager's static entry points. start stores the caller's
 * parameters in MemoryStorage and launches OpenMainActivity with the target URL. The page then
 * sends message 60098, which reaches the static delegate and marks which page later replies go to.
 * setupLoginInfo, logout and changeSkin push 60098 messages with actionType "1", "2" and "4" back
 * to that page, and login-timeout listeners are polled through _notifyLoginTimeout. Delegate,
 * listeners, skin and storage are shared static state, so tests put them back where they change
 * them.
 */
package com.jalvirex.fxc.open.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.thinkive.framework.module.ModuleManager;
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
        // With a storage key, the whole map is saved as one JSON object under that key, here "gys"
        // holding {"channel":"demo"}.
        TKOpenPluginManager.start(app, "http://127.0.0.1:1/a", "gys", params);
        assertEquals("demo", new JSONObject(new MemoryStorage().loadData("gys")).getString("channel"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a", intent.getStringExtra(BaseConstant.TARGET_URL));
        // Started from an Application, which has no task of its own, the intent carries
        // FLAG_ACTIVITY_NEW_TASK; started from an Activity below, it does not.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a key, each entry is saved under its own name, so "channel" maps straight to
        // "demo".
        TKOpenPluginManager.start(activity, "http://127.0.0.1:1/b", params);
        assertEquals("demo", new MemoryStorage().loadData("channel"));
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Here the context's startActivity throws ActivityNotFoundException; start catches it and
        // shows a toast instead of passing the exception up, and the null params are accepted.
        TKOpenPluginManager.start(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException();
            }
        }, "http://127.0.0.1:1/c", null);
        assertEquals("参数异常，启动开户失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageActionsReachTheHostAndItsRepliesReachThePage() throws Exception {
        final List<String> actions = new ArrayList<String>();
        // Records each action as its type and params, to show what the page's request passed on.
        TKOpenPluginManager.setDelegate(new TKOpenDelegate() {
            @Override
            public void onStartAction(Context context, String actionType, JSONObject params) {
                actions.add(actionType + " " + params);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        TKOpenPluginManager.start(app, "http://127.0.0.1:1/index.html", null);
        ActivityController<OpenMainActivity> controller = WebScreen.open(shadowOf(app).getNextStartedActivity());
        OpenMainActivity screen = controller.get();
        // Turning the phone keeps the one page: the screen handles the change itself.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = app.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(turned);
        assertSame(screen, controller.get());
        // Exactly one module stays registered under "open" after the change.
        assertEquals(1, ModuleManager.getInstance().getModule("open").size());

        // The request names the "open" module, so later replies go to this page; its step "s2"
        // comes back in the login reply below.
        assertEquals("1", WebScreen.call(controller.get(), 60098,
                "{\"moduleName\":\"open\",\"actionType\":\"login\",\"params\":{\"a\":\"1\"},\"step\":\"s2\"}")
                .getString("error_no"));
        assertEquals("[login {\"a\":\"1\"}]", actions.toString());

        try {
            // An empty login map is rejected with IllegalArgumentException.
            TKOpenPluginManager.setupLoginInfo(Collections.<String, String>emptyMap());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Valid login info is stored as JSON under KEY_ACCOUNT_INFO and sent to the page as funcNo
        // 60098, actionType "1", with the step of the page's last request.
        TKOpenPluginManager.setupLoginInfo(Collections.singletonMap("fund_account", "123"));
        assertEquals("{\"fund_account\":\"123\"}", new MemoryStorage().loadData(TKOpenPluginManager.KEY_ACCOUNT_INFO));
        JSONObject login = WebScreen.lastMessage(controller.get());
        assertEquals("60098", login.getString("funcNo"));
        assertEquals("1", login.getString("actionType"));
        assertEquals("s2", login.getString("step"));

        // logout sends actionType "2" and deletes the stored account info.
        TKOpenPluginManager.logout();
        assertEquals("2", WebScreen.lastMessage(controller.get()).getString("actionType"));
        assertNull(new MemoryStorage().loadData(TKOpenPluginManager.KEY_ACCOUNT_INFO));

        // changeSkin sends actionType "4" and also records the skin in TKOpenPluginConfig.
        TKOpenPluginManager.changeSkin("night");
        assertEquals("4", WebScreen.lastMessage(controller.get()).getString("actionType"));
        assertEquals("night", TKOpenPluginConfig.getSkin());
        // The skin is static; resetting it keeps later tests on the default.
        TKOpenPluginConfig.setSkin("");

        // An action of a module that no page registered: nothing reaches the open page.
        WebScreen.call(controller.get(), 60098, "{\"moduleName\":\"ygt\"}");
        TKOpenPluginManager.logout();
        // Still "4" from changeSkin, so the logout above did not reach this page.
        assertEquals("4", WebScreen.lastMessage(controller.get()).getString("actionType"));

        // Without a delegate the page is still answered, and the replies still reach it.
        TKOpenPluginManager.setDelegate(null);
        assertEquals("1", WebScreen.call(controller.get(), 60098, "{\"moduleName\":\"open\"}").getString("error_no"));
        TKOpenPluginManager.logout();
        assertEquals("2", WebScreen.lastMessage(controller.get()).getString("actionType"));

        // An action that names no module: the replies go to the open page.
        WebScreen.call(controller.get(), 60098, "{\"actionType\":\"login\"}");
        TKOpenPluginManager.setupLoginInfo(Collections.singletonMap("fund_account", "123"));
        assertEquals("1", WebScreen.lastMessage(controller.get()).getString("actionType"));
        // Runs the page through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }

    @Test
    public void loginTimeoutIsHandledWhenOneListenerHandlesIt() {
        Context context = RuntimeEnvironment.getApplication();
        // With no listeners, nobody handles the timeout and the result is false.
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
        // The result is true because one listener returned true; both are still called, in the
        // order added, even after the first has handled it.
        assertTrue(TKOpenPluginManager._notifyLoginTimeout(context, "u"));
        assertEquals("[handles u, ignores u]", called.toString());
        // The listener list is static; removing both keeps other tests' timeouts unaffected.
        TKOpenPluginManager.removeLoginStateListeners(handles);
        TKOpenPluginManager.removeLoginStateListeners(ignores);
    }
}
