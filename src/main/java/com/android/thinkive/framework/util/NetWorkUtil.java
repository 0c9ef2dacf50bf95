/*
 * Measures how reachable server addresses are by timing a plain TCP connect to each one, with a
 * 3-second limit.
 */
package com.android.thinkive.framework.util;

import android.net.Uri;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class NetWorkUtil {
	private static final int PING_TIMEOUT = 3000;

	/**
	 * 依次测每个地址的连接耗时（毫秒），与输入顺序一一对应；连不上的地址为 "-1"
	 */
	public static List<String> pingAddressList(List<String> addressList) {
		List<String> times = new ArrayList<String>();
		for (String address : addressList) {
			times.add(ping(address));
		}
		return times;
	}

	private static String ping(String address) {
		Uri uri = Uri.parse(address.contains("://") ? address : "http://" + address);
		// Without an explicit port, https uses 443 and any other scheme uses 80.
		int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
		long start = System.currentTimeMillis();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(uri.getHost(), port), PING_TIMEOUT);
			return String.valueOf(System.currentTimeMillis() - start);
		} catch (Exception e) {
			Log.w("ping " + address + " failed: " + e.getMessage());
			// A failed or timed-out connect still adds an entry, so the result keeps one value per
			// input address.
			return "-1";
		} finally {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}
}
