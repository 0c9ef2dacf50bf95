/*
 * Hosts an H5 page in a WebView and acts as a module named by getModuleName from onCreate until
 * onDestroy. Page calls arrive on the JavaScript bridge thread, run on the main thread through
 * MessageManager.handlerH5Message, and return the reply string to the page synchronously. Messages
 * sent to the module are turned into a callMessage(...) script run in the page.
 */
package com.android.thinkive.framework.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;
import com.android.thinkive.framework.view.TkWebViewClient;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载H5页面的Fragment，也是一个模块：存活期间以模块名注册在 ModuleManager 中。
 * 页面通过 JavaScript 接口 external.callMessage(msgId, json) 发消息给原生并得到应答串；
 * 原生发给模块的消息以 callMessage({funcNo, ...}) 推给页面。
 */
public class BaseWebFragment extends Fragment implements IModule {
	public static final String JS_INTERFACE_NAME = "external";
	private MyWebView mWebView;

	/**
	 * 模块名，子类可覆盖
	 */
	protected String getModuleName() {
		// Must return the same value in onCreate and onDestroy, because unregistering matches this
		// name as well as the instance.
		return getClass().getSimpleName();
	}

	protected WebViewClient createWebViewClient(MyWebView webView) {
		return new TkWebViewClient(getActivity(), webView);
	}

	protected WebChromeClient createWebChromeClient(MyWebView webView) {
		return new TkWebChromeClient(getActivity(), webView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the view exists, so a message can arrive while mWebView is still null;
		// sendMessageToH5 checks for that.
		ModuleManager.getInstance().registerModule(getModuleName(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new MyWebView(getActivity());
		mWebView.setWebViewClient(createWebViewClient(mWebView));
		mWebView.setWebChromeClient(createWebChromeClient(mWebView));
		// Exposes JsInterface to the page as window.external.
		mWebView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
		// With no arguments or no "url" key, the WebView is created but loads nothing.
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (url != null) {
			mWebView.loadUrl(url);
		}
		return mWebView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes only this instance's entry, so other fragments registered under the same name
		// keep receiving messages.
		ModuleManager.getInstance().unRegisterModule(getModuleName(), this);
	}

	public MyWebView getWebView() {
		return mWebView;
	}

	@Override
	public String onMessageReceive(AppMessage appMessage) {
		sendMessageToH5(appMessage);
		// Replies with error_no "1" at once; the script itself runs later, when the main thread
		// runs the posted Runnable.
		return MessageManager.getInstance(ThinkiveInitializer.getInstance().getContext())
				.buildMessageReturn(1, null, null);
	}

	/**
	 * 把消息推给页面：callMessage({"funcNo": 消息号, 内容...})
	 */
	public void sendMessageToH5(AppMessage appMessage) {
		// funcNo is put first and content keys after it, so a content key named "funcNo"
		// overwrites it. Example: msgId 50100 with content {"a":1} gives
		// callMessage({"funcNo":"50100","a":1}).
		final JSONObject json = new JSONObject();
		try {
			json.put("funcNo", String.valueOf(appMessage.getMsgId()));
			Iterator<String> keys = appMessage.getContent().keys();
			while (keys.hasNext()) {
				String key = keys.next();
				json.put(key, appMessage.getContent().get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted to the main handler because WebView methods must be called on the UI thread, and
		// this method may be called from any thread.
		ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Checked when the Runnable runs, not when it is posted, because the view may not
				// be created yet.
				if (mWebView != null) {
					mWebView.evaluateJavascript("callMessage(" + json + ")", null);
				}
			}
		});
	}

	/**
	 * 页面调用原生的接口，消息在主线程交给消息处理器
	 */
	public class JsInterface {

		@JavascriptInterface
		public String callMessage(final int msgId, final String json) {
			Callable<String> call = new Callable<String>() {
				@Override
				public String call() throws Exception {
					// A null or empty json argument is treated as {}; any other text that is not a
					// JSON object throws JSONException.
					AppMessage message = new AppMessage(msgId,
							new JSONObject(json == null || json.isEmpty() ? "{}" : json));
					// Marks the page's fragment as the sender so handlers can tell which module
					// called.
					message.setSourceModule(getModuleName());
					return MessageManager.getInstance(getActivity())
							.handlerH5Message(getActivity(), message);
				}
			};
			try {
				// Runs inline on the main thread, because posting and then waiting there would
				// block forever.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					return call.call();
				}
				FutureTask<String> task = new FutureTask<String>(call);
				ThinkiveInitializer.getInstance().getHandler().post(task);
				// Blocks the bridge thread until the main thread has run the handler, so the page
				// receives the reply as the call's return value.
				return task.get();
			} catch (Exception e) {
				// A JSON parse failure, an exception from the call, or an interrupted wait all
				// give an error_no -1 reply.
				e.printStackTrace();
				return MessageManager.getInstance(ThinkiveInitializer.getInstance().getContext())
						.buildMessageReturn(-1, "消息格式错误", null);
			}
		}
	}
}
