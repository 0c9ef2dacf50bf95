/*
 * Measures response times for every address configured under one name. startSpeedPing looks up the
 * AddressConfigBean, stores the listener, then starts a worker thread that pings the whole address
 * list. The thread reports a JSON object that maps each address to its result.
 */
package com.android.thinkive.framework.site.speed;

import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedPingHelper {
	private SpeedPingListener listener;

	public void startSpeedPing(String urlName, SpeedPingListener listener) {
		AddressConfigBean addressConfigBean = ConfigManager.getInstance()
				.getAddressConfigBean(urlName);
		// An unknown name or an empty address list returns without calling the listener.
		if (addressConfigBean == null) {
			Log.w("addressConfigBean == null !!!");
			return;
		}
		ArrayList<String> urlValues = addressConfigBean.getValue();
		if (urlValues == null || urlValues.size() <= 0) {
			Log.w("urlValues is empty !!!");
			return;
		}
		// Must be set before the thread is built, because the thread's field initializer copies
		// this listener when the thread is constructed.
		this.listener = listener;
		SpeedPingThread speedPingThread = new SpeedPingThread(urlValues);
		speedPingThread.start();
	}

	class SpeedPingThread extends Thread {
		private ArrayList<String> urlAddress;
		// The listener given with this ping, kept even if the helper starts another ping meanwhile.
		private SpeedPingListener listener = SpeedPingHelper.this.listener;

		public SpeedPingThread(ArrayList<String> urlAddress) {
			this.urlAddress = urlAddress;
		}

		@Override
		public void run() {
			List<String> responseList = NetWorkUtil
					.pingAddressList(urlAddress);
			JSONObject responseObject = new JSONObject();
			// Results are matched to addresses by index. A repeated address keeps only its last
			// result, since the JSON key is overwritten.
			for (int i = 0; i < responseList.size(); i++) {
				try {
					responseObject.put(urlAddress.get(i), responseList.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The callback runs on this worker thread, not the caller's thread.
			listener.onResponseSpeedTime(responseObject);
		}
	}
}
