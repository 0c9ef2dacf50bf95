/*
 * Each test opens the screen through start, which keeps the controller so that close can reset the
 * static skin and H5-complete settings and tear the activity down; every test must therefore call
 * start. Listeners are added to the static plugin manager and removed again. Simulated WebView
 * callbacks go through the clients stored on the shadow web view, and the main looper is idled
 * wherever the screen posts its work.
 */
package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.android.thinkive.framework.TestServer;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.AbsWebPageEventListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.mobile.account.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's web screen: the page, its events, the error page, skin, permissions, cookies, the back
 * key and the page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMainActivityTest {
    /**
     * The address WebScreen.open passes in, which the shadow web view records as the last loaded
     * URL rather than fetching it.
     */
    static final String URL = "http://127.0.0.1:1/index.html";
    /**
     * Kept so that close can pause, stop and destroy whichever screen the test opened.
     */
    private ActivityController<OpenMainActivity> controller;

    private OpenMainActivity start() {
        controller = WebScreen.open();
        return controller.get();
    }

    @After
    public void close() {
        // The skin and H5-complete flags are static, so they are reset here before the next test.
        TKOpenPluginConfig.setSkin("");
        TKOpenPluginConfig.setUseH5Complete(false);
        controller.pause().stop().destroy();
    }

    static ShadowWebView web(OpenMainActivity activity) {
        return shadowOf(activity.openWebFragment.getWebView());
    }

    @Test
    public void pageEventsAndTheErrorPage() throws Exception {
        final List<String> events = new ArrayList<String>();
        AbsWebPageEventListener listener = new AbsWebPageEventListener() {
            @Override
            public void onPageFinished(View webView, String url) {
                events.add("finished " + url);
            }

            @Override
            public void onError(View webView, int errorCode, String description, String failingUrl) {
                events.add("error " + errorCode + " " + failingUrl);
            }

            @Override
            public void onReload(View webView) {
                events.add("reload");
            }

            @Override
            public void onErrorPageBack(View webView) {
                events.add("back");
            }
        };
        // Registered before start so that the first page events are seen.
        TKOpenPluginManager.addPageEventListeners(listener);
        OpenMainActivity activity = start();
        ShadowWebView web = web(activity);
        assertEquals(URL, web.getLastLoadedUrl());
        // After a finished callback and progress 100, the web view must report its load as
        // complete.
        web.getWebViewClient().onPageFinished(activity.openWebFragment.getWebView(), URL);
        web.getWebChromeClient().onProgressChanged(activity.openWebFragment.getWebView(), 100);
        assertTrue(activity.openWebFragment.getWebView().isLoadComplete());
        // A page that asks for the location gets the user's answer.
        final List<String> answers = new ArrayList<String>();
        // The prompt answers nothing until the dialog is used, and the negative button denies the
        // origin once the main looper runs the posted answer.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:1", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow);
            }
        });
        assertEquals("[]", answers.toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[http://127.0.0.1:1 false]", answers.toString());

        // Error -2 replaces the page with the bundled error page. That page exposes an errorPage
        // interface whose reload brings URL back and whose back finishes the screen.
        web.getWebViewClient().onReceivedError(activity.openWebFragment.getWebView(), -2, "offline", URL);
        assertEquals("file:///android_asset/errorview/index.html", web.getLastLoadedUrl());
        OpenWebFragment.ErrorPage errorPage = (OpenWebFragment.ErrorPage) web.getJavascriptInterface("errorPage");
        errorPage.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, web.getLastLoadedUrl());
        errorPage.back();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Each listener callback fires once, in page order: finish, error, reload, back.
        assertEquals("[finished " + URL + ", error -2 " + URL + ", reload, back]", events.toString());
        // The listener list is static, so the listener is removed before other tests run.
        TKOpenPluginManager.removePageEventListeners(listener);

        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        // An SSL error must cancel the handler, even with a null view and a null error.
        web.getWebViewClient().onReceivedSslError(null, ssl, null);
        assertTrue(((org.robolectric.shadows.ShadowSslErrorHandler) Shadow.extract(ssl)).wasCancelCalled());
    }

    @Test
    public void nightSkinAndADeniedPermission() {
        // The night skin is set before start, so the layout takes the dark background and errors
        // load the errorview-night page.
        TKOpenPluginConfig.setSkin("night");
        OpenMainActivity activity = start();
        assertEquals(activity.getResources().getColor(android.R.color.background_dark),
                ((ColorDrawable) activity.findViewById(R.id.fxc_kh_content_main).getBackground()).getColor());
        web(activity).getWebViewClient().onReceivedError(activity.openWebFragment.getWebView(), -2, "", URL);
        assertEquals("file:///android_asset/errorview-night/index.html", web(activity).getLastLoadedUrl());

        // The screen's startup request asks for storage write and phone state, in that order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[1]);
        // Denying only phone state shows the phone tip in a toast whose view is a TextView.
        activity.onRequestPermissionsResult(1001, asked,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals("电话权限已被禁止，部分功能将无法正常使用", ((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void serverCookiesReachTheNetworkService() throws Exception {
        TestServer server = new TestServer();
        // The stored serverUrl points the network service at the test server, and the cookie is
        // set in the WebView CookieManager for that same server.
        new MemoryStorage().saveData("serverUrl", server.url("/servlet/json"));
        CookieManager.getInstance().setCookie(server.url("/"), "SESSION=web");
        start();
        final List<Object> replies = new ArrayList<Object>();
        NetWorkRequestCompat.request(server.url("/servlet/json"), new HashMap<String, String>(),
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        replies.add(response);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        replies.add(error);
                    }
                });
        // Either a reply or an error ends the wait, and only the Cookie header the server saw is
        // checked.
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !replies.isEmpty();
            }
        });
        assertTrue(server.cookies.get(0).contains("SESSION=web"));
        // MemoryStorage data outlives the instance, so the serverUrl entry is removed for later
        // tests.
        new MemoryStorage().removeData("serverUrl");
        server.stop();
    }

    @Test
    public void backKeyDismissesTheKeyboardThenGoesToThePageThenAsksTwice() {
        OpenMainActivity activity = start();
        // With a keyboard shown over the content view, the first back press only hides it and
        // sends nothing to the page.
        KeyboardManager.getInstance().showKeyboard(activity.findViewById(R.id.fxc_kh_content_main),
                new TextView(activity));
        activity.onBackPressed();
        assertFalse(KeyboardManager.getInstance().isShowing());
        assertEquals(null, web(activity).getLastEvaluatedJavascript());

        // The second press, once the looper runs, hands the back key to the page as message 50107.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callMessage({\"funcNo\":\"50107\"})", web(activity).getLastEvaluatedJavascript());

        // With H5-complete on, the next press shows the press-again-to-exit toast and keeps the
        // screen open, and the press after it finishes the screen.
        TKOpenPluginConfig.setUseH5Complete(true);
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageMessagesAreAnswered() throws Exception {
        OpenMainActivity activity = start();
        // Message 50010 answers with native version "1.0" in its first result.
        assertEquals("1.0", WebScreen.call(activity, 50010, "{}").getJSONArray("results").getJSONObject(0)
                .getString("nativeVersion"));
        // Message 50041 reads the given key from MemoryStorage, so a value saved here comes back
        // in its results.
        new MemoryStorage().saveData("name", "value");
        assertEquals("value", WebScreen.call(activity, 50041, "{\"key\":\"name\"}").getJSONArray("results")
                .getJSONObject(0).getString("value"));
    }
}
