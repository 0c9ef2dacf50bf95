/*
 * Checks NetWorkRequestCompat against a local TestServer. Message 60026 stores the server url; a
 * request must then carry its form parameters URL-encoded plus the cookie the web page holds for
 * that host, and the parsed JSON reply must reach onResponse. A second test checks that an HTTP
 * 500 and a body that is not JSON both arrive at onErrorResponse. The listener collects every
 * outcome in results, and answered lets TestServer.waitFor run the main looper until one arrives.
 */
package com.android.thinkive.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.android.thinkive.framework.TestServer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkRequestCompatTest {
	private TestServer server;
	/**
	 * Holds JSONObject replies and Exception errors alike; the tests tell them apart by type.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final ResponseListener<JSONObject> listener = new ResponseListener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			results.add(response);
		}

		@Override
		public void onErrorResponse(Exception error) {
			results.add(error);
		}
	};

	private final Callable<Boolean> answered = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	@After
	public void stop() {
		// Each test creates its own server, so this stops the one the test started.
		server.stop();
	}

	@Test
	public void paramsAndThePageCookieReachTheServer() throws Exception {
		server = new TestServer();
		server.reply = "{\"error_no\":\"0\",\"results\":[{\"a\":\"b\"}]}".getBytes();
		// Stored in the WebView cookie store, and the request must send it along to the same host.
		CookieManager.getInstance().setCookie(server.url("/"), "JSESSIONID=page1");
		NetWorkRequestCompat.initFromH5Message(new AppMessage(60026,
				new JSONObject().put("url", server.url("/servlet/json"))));
		// 60026 records its url in memory storage under serverUrl.
		assertEquals(server.url("/servlet/json"), new MemoryStorage().loadData("serverUrl"));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("funcNo", "501301");
		params.put("user_id", "张三");
		NetWorkRequestCompat.request(server.url("/servlet/json"), params, listener);
		TestServer.waitFor(answered);

		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("/servlet/json "));
		assertTrue(request, request.contains("funcNo=501301"));
		// The Chinese name must arrive percent-encoded from its UTF-8 bytes.
		assertTrue(request, request.contains("user_id=%E5%BC%A0%E4%B8%89"));
		assertTrue(server.cookies.get(0).contains("JSESSIONID=page1"));
		assertEquals("b", ((JSONObject) results.get(0)).getJSONArray("results")
				.getJSONObject(0).getString("a"));
	}

	@Test
	public void failedRequestsReachOnErrorResponse() throws Exception {
		server = new TestServer();
		// The default body is still valid JSON, so only the 500 status can make this request fail.
		server.status = 500;
		NetWorkRequestCompat.request(server.url("/x"), new HashMap<String, String>(), listener);
		TestServer.waitFor(answered);
		assertTrue(results.get(0) instanceof Exception);

		// Cleared so that answered waits for the second outcome instead of seeing the first.
		results.clear();
		server.status = 200;
		// A 200 whose body does not parse also ends in onErrorResponse.
		server.reply = "not json".getBytes();
		NetWorkRequestCompat.request(server.url("/x"), new HashMap<String, String>(), listener);
		TestServer.waitFor(answered);
		assertTrue(results.get(0) instanceof Exception);
	}
}
