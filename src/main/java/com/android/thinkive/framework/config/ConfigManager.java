/*
 * Parses config.json from assets into five sections held by a process-wide instance: system and
 * item string maps, named addresses, an optional socket block, and a map from message id to
 * handler class name. Each loadConfig call rebuilds every section, and the getters read whatever
 * the last successful section assignment left. MessageManager resolves H5 message handlers through
 * getMessageHandler.
 */
package com.android.thinkive.framework.config;

import android.content.Context;

import com.android.thinkive.framework.util.FormatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理：读取 assets 下的 config.json（系统配置、配置项、具名地址、socket地址、消息处理表）
 */
public class ConfigManager {
	public static final String CONFIG_FILE = "config.json";
	private static ConfigManager sInstance;
	private HashMap<String, String> mSystemConfig = new HashMap<String, String>();
	private HashMap<String, String> mItemConfig = new HashMap<String, String>();
	private HashMap<String, AddressConfigBean> mAddressConfig = new HashMap<String, AddressConfigBean>();
	private HashMap<Integer, String> mMessageHandlers = new HashMap<Integer, String>();
	private SocketAddressBean mSocketAddressBean;

	public static synchronized ConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigManager();
		}
		return sInstance;
	}

	/**
	 * A missing asset or a malformed file is only printed, so any sections from an earlier load
	 * stay as they were.
	 */
	public void loadConfig(Context context) {
		try {
			loadConfig(context.getAssets().open(CONFIG_FILE));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取一个配置文件，替换此前的全部配置
	 */
	public synchronized void loadConfig(InputStream in) throws IOException {
		// Reads the whole stream into memory before parsing, because JSONObject needs the complete
		// text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the caller's stream here, so the stream can't be reused after this call.
		in.close();
		try {
			JSONObject config = new JSONObject(out.toString("UTF-8"));
			// A missing "system" or "item" object gives an empty map, because toMap treats null as
			// empty.
			mSystemConfig = toMap(config.optJSONObject("system"));
			mItemConfig = toMap(config.optJSONObject("item"));
			// A fresh map, so addresses from an earlier load don't survive. Two entries with the
			// same name leave only the later one, and an entry without a name is stored under "".
			mAddressConfig = new HashMap<String, AddressConfigBean>();
			JSONArray addresses = config.optJSONArray("address");
			for (int i = 0; addresses != null && i < addresses.length(); i++) {
				AddressConfigBean bean = toAddress(addresses.getJSONObject(i));
				mAddressConfig.put(bean.getName(), bean);
			}
			// Reset first, so a file with no "socket" object leaves getSocketAddressBean returning
			// null.
			mSocketAddressBean = null;
			JSONObject socket = config.optJSONObject("socket");
			if (socket != null) {
				mSocketAddressBean = new SocketAddressBean();
				mSocketAddressBean.setUpdateUrl(socket.optString("updateUrl"));
				mSocketAddressBean.setSpeedUrl(socket.optString("speedUrl"));
				JSONArray servers = socket.optJSONArray("server");
				for (int i = 0; servers != null && i < servers.length(); i++) {
					mSocketAddressBean.getServerList().add(toAddress(servers.getJSONObject(i)));
				}
			}
			// Sections are assigned one after another, so a JSON error partway through leaves the
			// earlier sections already replaced.
			mMessageHandlers = new HashMap<Integer, String>();
			HashMap<String, String> handlers = toMap(config.optJSONObject("message"));
			for (String msgId : handlers.keySet()) {
				// Keys must be decimal integers. A key like "abc" makes Integer.valueOf throw
				// NumberFormatException, which is not turned into an IOException.
				mMessageHandlers.put(Integer.valueOf(msgId), handlers.get(msgId));
			}
		} catch (JSONException e) {
			// Wraps parse errors so callers handle one exception type; the Context overload prints
			// it.
			throw new IOException("配置文件格式错误", e);
		}
	}

	/**
	 * Copies values through optString, so non-string values become text, e.g. {"port":8080} gives
	 * "port" → "8080".
	 */
	private HashMap<String, String> toMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (json != null) {
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	private AddressConfigBean toAddress(JSONObject json) {
		AddressConfigBean bean = new AddressConfigBean();
		bean.setName(json.optString("name"));
		bean.setDescription(json.optString("description"));
		bean.setValue(FormatUtil.getAddressList(json.optString("value")));
		bean.setRoute(json.optBoolean("route"));
		bean.setSocketType(json.optString("socketType"));
		return bean;
	}

	public String getSystemConfigValue(String name) {
		return mSystemConfig.get(name);
	}

	public String getItemConfigValue(String name) {
		return mItemConfig.get(name);
	}

	/**
	 * Returns null for a name that no "address" entry declared.
	 */
	public AddressConfigBean getAddressConfigBean(String name) {
		return mAddressConfig.get(name);
	}

	public SocketAddressBean getSocketAddressBean() {
		return mSocketAddressBean;
	}

	/**
	 * @return 消息号对应的处理器类名，未配置时为null
	 */
	public String getMessageHandler(int msgId) {
		// Auto-boxes msgId to look it up in the Integer-keyed map filled by loadConfig.
		return mMessageHandlers.get(msgId);
	}
}
