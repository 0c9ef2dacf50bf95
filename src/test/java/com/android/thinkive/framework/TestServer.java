package com.android.thinkive.framework;

import com.android.thinkive.framework.config.ConfigManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowLooper;

/**
 * An HTTP server on 127.0.0.1 for the tests: records each request and answers with the body that
 * the test sets (status 500 while {@link #status} says so).
 */
public class TestServer implements HttpHandler {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final List<String> cookies = new CopyOnWriteArrayList<String>();
	public volatile byte[] reply = "{\"error_no\":\"0\"}".getBytes();
	public volatile int status = 200;
	/** While set, each answer waits until it is counted down. */
	public volatile CountDownLatch hold;
	private final HttpServer server;

	public TestServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
			cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			if (hold != null) {
				hold.await();
			}
			exchange.sendResponseHeaders(status, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Loads a config given as JSON text through ConfigManager's loading method. */
	public static void loadConfig(String json) throws Exception {
		ConfigManager.getInstance().loadConfig(new ByteArrayInputStream(json.getBytes("UTF-8")));
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}
}
