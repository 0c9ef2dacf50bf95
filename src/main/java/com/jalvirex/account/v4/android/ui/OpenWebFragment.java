/*
 * Hosts the account-opening H5 pages in the framework web fragment and reports each page event to
 * TKOpenPluginManager. The web view client and the JavaScript bridge share mFailingUrl: the client
 * records it when a load fails, and the bridge reads it when the user asks to retry. Both bridge
 * actions post their work to the framework handler before they touch the web view or the activity.
 */
package com.jalvirex.account.v4.android.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebViewClient;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

/**
 * 开户模块（open）的H5页面：页面事件交给 TKOpenPluginManager；加载失败时显示当前皮肤的错误页，
 * 错误页通过 errorPage.reload() / errorPage.back() 重新加载或离开
 */
public class OpenWebFragment extends BaseWebFragment {

    /**
     * Null until a load fails; while it is null, reload only notifies the plugin manager.
     */
    private String mFailingUrl;

    @Override
    protected String getModuleName() {
        return BaseConstant.OPEN_MODEL_NAME;
    }

    @Override
    protected WebChromeClient createWebChromeClient(MyWebView webView) {
        return new OpenWebChromeClient(getActivity(), webView);
    }

    @Override
    protected WebViewClient createWebViewClient(MyWebView webView) {
        // Registering the bridge before the client is returned makes window.errorPage available to
        // pages loaded into this view afterwards, including the error page.
        webView.addJavascriptInterface(new ErrorPage(), "errorPage");
        return new OpenWebViewClient(webView);
    }

    class OpenWebViewClient extends TkWebViewClient {

        OpenWebViewClient(MyWebView webView) {
            super(getActivity(), webView);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            TKOpenPluginManager.onPageStarted(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TKOpenPluginManager.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The plugin manager hears about every navigation first; whether the load is
            // overridden is still decided by the framework client.
            TKOpenPluginManager.onUrlLoading(view, url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The framework's own error handling is not called. Instead, the plugin manager is
            // told first, the URL is kept for a retry, and the current skin's error page replaces
            // the failed content.
            TKOpenPluginManager.onError(view, errorCode, description, failingUrl);
            mFailingUrl = failingUrl;
            view.loadUrl(TKOpenPluginConfig.getErrorViewDir() + "/index.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Boolean.parseBoolean(ConfigManager.getInstance()
                    .getSystemConfigValue(BaseConstant.CONFIG_CANCEL_ON_SSLERROR))) {
                handler.cancel();
            } else {
                handler.proceed();
            }
        }
    }

    /**
     * 错误页调用的接口
     */
    public class ErrorPage {

        @JavascriptInterface
        public void reload() {
            // Bridge methods are called off the UI thread, so the web view work is posted to the
            // framework handler instead of being done here.
            ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TKOpenPluginManager.onReload(getWebView());
                    // With no recorded failure there is nothing to reload, so only the plugin
                    // manager hears of the request.
                    if (mFailingUrl != null) {
                        getWebView().loadUrl(mFailingUrl);
                    }
                }
            });
        }

        @JavascriptInterface
        public void back() {
            ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    TKOpenPluginManager.onErrorPageBack(getWebView());
                    // The fragment may already be detached when the post runs; getActivity is then
                    // null and nothing is finished.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
