/*
 * Hosts the account-opening web page. onCreate styles the status bar by skin, registers the
 * activity with ThinkiveInitializer, and adds an OpenWebFragment whose URL comes from the
 * launching intent's "url" extra. onStart copies the WebView cookie for the stored server URL into
 * NetWorkService, so NetWorkService holds the same cookie for that URL. Back presses go first to
 * the custom keyboard, then to the H5 page as message 50107 once it can take them, and otherwise
 * need a second press within two seconds to close. onDestroy unregisters the activity under the
 * same class-name key.
 */
package com.jalvirex.account.v4.android.ui;

import android.Manifest;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;
import com.jalvirex.fxc.open.base.grand.PermissionsResultAction;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.mobile.account.R;

import java.util.Locale;

import org.json.JSONObject;

public class OpenMainActivity extends AppCompatActivity {

    /**
     * Extra key read from the launching intent and reused as the fragment argument key, so the
     * fragment sees the same "url" value.
     */
    public static final String TARGET_URL = "url";


    OpenWebFragment openWebFragment;


    /**
     * Time of the last back press that showed the exit toast; 0 means none is pending, so the next
     * fallback press shows the toast.
     */
    private long mFirstPressedBackKeyTime = 0;


    /**
     * Milliseconds within which a second back press closes the activity.
     */
    private static final int INTERVAL_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_activity_main);

        // Remote WebView debugging is turned on only when the framework log is in debug mode and
        // on API 19 or later.
        if (Log.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }

        StatusBarUtil.setRootViewFitsSystemWindows(OpenMainActivity.this, true);
        StatusBarUtil.setStatusBarColor(OpenMainActivity.this, getResources().getColor(R.color.colorPrimaryDark));
        // 夜间皮肤使用深色背景和浅色状态栏图标，否则使用深色状态栏图标
        if (BaseConstant.SKIN_NAME_NIGHT.equals(TKOpenPluginConfig.getSkin())) {
            findViewById(R.id.fxc_kh_content_main).setBackgroundResource(android.R.color.background_dark);
            StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, false);
        }
        else
            StatusBarUtil.setStatusBarDarkTheme(OpenMainActivity.this, true);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);//让Activity的背景是透明
        initViews();
        // Registered under the class name; onDestroy pops the same key, so the two calls must stay
        // paired.
        ThinkiveInitializer.getInstance().pushActivity(this.getClass().getName(), this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        syncMyCookies();
    }

    /**
     * 同步cookie
     */
    private void syncMyCookies() {
        // createInstance must come before any use of CookieSyncManager; sync then flushes pending
        // cookies before they are read below.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        cookieSyncManager.sync();
        CookieManager cookieMgr = CookieManager.getInstance();

        MemoryStorage storage = new MemoryStorage();
        String serverUrl = storage.loadData("serverUrl");
        // With no stored server URL nothing is copied; an empty cookie is also skipped, so
        // NetWorkService keeps whatever cookie it already had.
        if (!TextUtils.isEmpty(serverUrl)) {
            String serverCookie = cookieMgr.getCookie(serverUrl);
            android.util.Log.e("asos", "serverUrl == " + serverUrl);
            if (!TextUtils.isEmpty(serverCookie))
                NetWorkService.getInstance().setCookie(serverUrl, serverCookie);
        }
    }


    protected void initViews() {
        openWebFragment = new OpenWebFragment();
        Bundle bundle = new Bundle();
        // Passes the intent's url extra through unchanged; if the extra is missing, the argument
        // is null.
        bundle.putString(TARGET_URL, getIntent().getStringExtra(TARGET_URL));
        openWebFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fxc_kh_content_main, openWebFragment).commit();

        // Requests storage and phone-state permissions after the fragment transaction is queued;
        // the results reach PermissionsManager through onRequestPermissionsResult.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                new PermissionsResultAction() {

                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(String permission) {
                        // Runs for a denied permission and shows a tip naming it, saying that some
                        // features will not work.
                        String permissionsName = PermissionsUtil.getOpenNeedPermissionsName(permission);
                        String tips = String.format(Locale.getDefault(), "%s权限已被禁止，部分功能将无法正常使用"
                                , permissionsName);
                        Common.tips(OpenMainActivity.this, tips);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        MyLogger.w("Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Every result is handed to PermissionsManager, whatever the requestCode.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }


    @Override
    public void onBackPressed() {
        // An open custom keyboard is closed first, and that press does nothing else.
        if (KeyboardManager.getInstance() != null && KeyboardManager.getInstance().isShowing()) {
            KeyboardManager.getInstance().dismiss();
        } else if (openWebFragment instanceof BaseWebFragment && openWebFragment.getWebView() != null && (!TKOpenPluginConfig.isUseH5Complete() || (openWebFragment.getWebView()).isLoadComplete())) {
            sendMessage50107(openWebFragment);
        } else {
            long secondPressBackKeyTime = System.currentTimeMillis();
            // Example: a toast at 10000 ms and a press at 11500 ms differ by 1500, which is not
            // over 2000, so the activity finishes; a press at 12500 ms would show the toast again
            // and restart the window.
            if (secondPressBackKeyTime - mFirstPressedBackKeyTime > INTERVAL_TIME) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mFirstPressedBackKeyTime = secondPressBackKeyTime;
            } else {
                finish();
                // Reset so that a later fallback press starts a fresh two-press sequence.
                mFirstPressedBackKeyTime = 0;
            }
        }
    }


    /**
     * 向H5发送50107消息（返回键事件交给H5处理）
     */
    private void sendMessage50107(BaseWebFragment baseWebFragment) {
        JSONObject jsonObject = new JSONObject();
        // Message 50107 carries an empty JSON body; the page decides what back does.
        AppMessage msg = new AppMessage(50107, jsonObject);
        baseWebFragment.sendMessageToH5(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThinkiveInitializer.getInstance().popActivity(this.getClass().getName());
    }
}
