/*
 * Checks the socket dynamic-site fetch and the speed ping against local endpoints. config builds a
 * JSON config with an HQ address marked route and ssl, a speed address list and the socket
 * updateUrl, and TestServer.loadConfig loads it into the ConfigManager singleton. The first test
 * shows that a fetched site list is stored in shared preferences and only applied to the server
 * list on the next getDynamicSiteInfo call. The second shows that a ping reports each listed
 * address, with -1 for one that refuses connections.
 */
package com.android.thinkive.framework.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.thinkive.framework.TestServer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.site.speed.SpeedPingHelper;
import com.android.thinkive.framework.site.speed.SpeedPingListener;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicSiteAndSpeedTest {

	private static String config(String updateUrl, String speedAddresses) {
		// speedAddresses is a list joined with |, and an empty string leaves the speed entry
		// without addresses.
		return "{\"address\":[{\"name\":\"HQ\",\"value\":\"old.example\",\"route\":true,"
				+ "\"socketType\":\"ssl\"},{\"name\":\"speed\",\"value\":\"" + speedAddresses + "\"}],"
				+ "\"socket\":{\"updateUrl\":\"" + updateUrl + "\",\"speedUrl\":\"/speed\"}}";
	}

	@Test
	public void dynamicSiteIsFetchedThenAppliedOnTheNextCall() throws Exception {
		final TestServer server = new TestServer();
		// The reply lists HQ with two domains and an IP, plus JY with only an IP; dsName names HQ.
		server.reply = ("{\"error_no\":\"0\",\"dsName\":[\"HQ\"],\"results\":[{\"server_name\":\"HQ\","
				+ "\"server_domain\":\"a.example:80|b.example:80\",\"server_ip\":\"10.0.0.1:80\"},"
				+ "{\"server_name\":\"JY\",\"server_ip\":\"10.0.0.2:80\"}]}").getBytes();
		TestServer.loadConfig(config(server.url("/site"), ""));
		final SocketDynamicSiteHelper helper = SocketDynamicSiteHelper.getInstance();
		helper.getDynamicSiteInfo();
		// The fetch does not finish on the calling thread, and it counts as done once the reply is
		// stored under socket_site_info in the update_site preferences.
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getSharedPreferences("update_site", 0)
						.contains("socket_site_info");
			}
		});
		String first = server.requests.get(0);
		assertTrue(first, first.startsWith("/site?"));
		// The request carries funcNo 1108007 and protocol socket, and soft_no gets the package
		// name when the URL has none.
		assertTrue(first, first.contains("funcNo=1108007") && first.contains("protocol=socket"));
		assertTrue(first, first.contains("soft_no=jalvirex.websdk"));
		// Right after the first fetch the stored reply is not applied yet, so the server list is
		// still empty.
		assertEquals(0, ConfigManager.getInstance().getSocketAddressBean().getServerList().size());

		// The URL carries soft_no: the parameter is left out; the stored reply is applied first.
		TestServer.loadConfig(config(server.url("/site?soft_no=own"), ""));
		helper.getDynamicSiteInfo();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.requests.size() == 2;
			}
		});
		String second = server.requests.get(1);
		assertTrue(second, second.startsWith("/site?soft_no=own&") && !second.contains("jalvirex"));

		AddressConfigBean hq = ConfigManager.getInstance().getSocketAddressBean().getServerList().get(0);
		// Domains come before the IP, in reply order, giving HQ three addresses.
		assertEquals(Arrays.asList("a.example:80", "b.example:80", "10.0.0.1:80"), hq.getValue());
		// The priority address is chosen from among those values.
		assertTrue(hq.getValue().contains(hq.getPriorityValue()));
		// HQ keeps route and socketType from the loaded config, while JY, which the config does
		// not list, is not a route.
		assertTrue(hq.isRoute());
		assertEquals("ssl", hq.getSocketType());
		AddressConfigBean jy = ConfigManager.getInstance().getSocketAddressBean().getServerList().get(1);
		assertFalse(jy.isRoute());
		server.stop();
	}

	@Test
	public void speedPingReportsEveryAddress() throws Exception {
		// One port stays open and the other is closed at once, so connections to it are refused.
		ServerSocket open = new ServerSocket(0);
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String up = "127.0.0.1:" + open.getLocalPort();
		// The two addresses use different forms, host:port and a full URL, and each is reported
		// under the text given.
		String down = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();
		SpeedPingListener listener = new SpeedPingListener() {
			@Override
			public void onResponseSpeedTime(JSONObject times) {
				result.set(times);
			}
		};
		TestServer.loadConfig(config("", ""));
		// Neither an unknown name nor a speed entry without addresses reports anything; the 100 ms
		// sleep gives a stray callback time to show up.
		new SpeedPingHelper().startSpeedPing("unknown", listener);
		new SpeedPingHelper().startSpeedPing("speed", listener);
		Thread.sleep(100);
		assertEquals(null, result.get());

		TestServer.loadConfig(config("", up + "|" + down));
		new SpeedPingHelper().startSpeedPing("speed", listener);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.get() != null;
			}
		});
		// There is one key per address: the reachable one reports a time of zero or more, and the
		// refused one reports -1.
		assertEquals(2, result.get().length());
		assertTrue(Integer.parseInt(result.get().getString(up)) >= 0);
		assertEquals("-1", result.get().getString(down));
		open.close();
	}
}
