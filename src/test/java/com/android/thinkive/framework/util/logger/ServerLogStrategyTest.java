/*
 * Checks that server logging batches lines and uploads them as a form field holding a JSON array.
 * It also checks that a batch whose upload fails is kept and sent again with newer lines, and that
 * replies are parsed whether plain or gzip-compressed. The lines helper pulls one upload apart so
 * each check counts only its own entries.
 */
package com.android.thinkive.framework.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.thinkive.framework.TestServer;
import com.android.thinkive.framework.util.Log;
import com.android.volley.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerLogStrategyTest {

	/** The lines of one upload whose content starts with the prefix. */
	private static JSONArray lines(String request, String prefix) throws Exception {
		// Everything after the first "data=" up to the end of the body is taken as the field
		// value.
		String data = request.substring(request.indexOf("data=") + 5);
		// Volley form-encodes the value once.
		JSONArray all = new JSONArray(URLDecoder.decode(data, "UTF-8"));
		// Filtering by prefix ignores entries that other code logged during the test.
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("content").startsWith(prefix)) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	@Test
	public void loggedLinesAreBatchedAndAFailedUploadIsKept() throws Exception {
		final TestServer server = new TestServer();
		// With a threshold of 3 the third logged line triggers an upload, and the interval of 1
		// sets the period after which a kept batch goes again.
		TestServer.loadConfig("{\"item\":{\"serverLogSaveUrl\":\"" + server.url("/log")
				+ "\",\"serverLogSaveThreshold\":\"3\",\"serverLogSaveInterval\":\"1\"}}");
		// The 500 status makes the first upload fail, so its three lines must be kept.
		server.status = 500;
		Logger.addLogStrategy(new ServerLogStrategy());
		Log.e("line-1");
		Log.w("line-2");
		Log.d("line-3");
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.requests.size() >= 1;
			}
		});
		JSONArray first = lines(server.requests.get(0), "line-");
		assertEquals(3, first.length());
		// The first entry came from Log.e and must carry level "4" and the expected bundle field.
		assertEquals("4", first.getJSONObject(0).getString("loglevel"));
		assertEquals("jalvirex.websdk", first.getJSONObject(0).getString("bundle"));

		// The failed batch goes again, with the new line, when the period passes.
		server.status = 200;
		server.hold = new CountDownLatch(1);
		Log.i("line-4");
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String last = server.requests.get(server.requests.size() - 1);
				// Four entries means line-1 to line-3 were resent together with line-4.
				return lines(last, "line-").length() == 4;
			}
		});
		// A line logged while that batch is on its way stays for the next one.
		Log.i("line-5 & 行");
		server.hold.countDown();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String last = server.requests.get(server.requests.size() - 1);
				return lines(last, "line-5 & 行").length() == 1;
			}
		});
		server.stop();
	}

	@Test
	public void plainAndGzipRepliesAreRead() throws Exception {
		LogJsonRequest request = new LogJsonRequest("http://127.0.0.1/log", 1, null, null, null);
		byte[] plain = "{\"error_no\":\"0\"}".getBytes("UTF-8");
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write(plain);
		gzip.close();
		// A plain JSON body, the same bytes gzip-compressed, and an unparsable body with empty
		// headers all go through the same parse, and only the last may fail.
		assertTrue(request.parseNetworkResponse(new NetworkResponse(plain)).isSuccess());
		assertEquals("0", request.parseNetworkResponse(new NetworkResponse(zipped.toByteArray()))
				.result.getString("error_no"));
		assertTrue(!request.parseNetworkResponse(new NetworkResponse("x!".getBytes(),
				Collections.<String, String>emptyMap())).isSuccess());
	}
}
