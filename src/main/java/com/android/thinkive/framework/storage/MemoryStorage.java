/*
 * Implements IStorage with an in-memory map. The map is static, so all instances share it for the
 * life of the process. Encryption works as in DatabaseStorage: the value is AES-encrypted and
 * Base64-encoded, and a "tk_" + key preference marks it. That flag outlives the map, so after a
 * restart loadData finds the flag but no value and returns null.
 */
package com.android.thinkive.framework.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.PreferencesUtil;

import java.util.HashMap;

public class MemoryStorage implements IStorage {
	private static final String AESKey = "AES_KEY_PLACEHOLDER_0123456789AB";
	/**
	 * One map for every instance; clear() and removeData() affect all callers.
	 */
	private static HashMap<String, String> dataCache = new HashMap<String, String>();

	@Override
	public String loadData(String key) {
		String isEncrypt = PreferencesUtil.getString(
				ThinkiveInitializer.getInstance().getContext(),
				"tk_" + key, "0");
		String value = dataCache.get(key);
		// Decrypts only when the flag is "1" and a value exists. If decryption fails, the Base64
		// text is returned.
		if ("1".equals(isEncrypt) && !TextUtils.isEmpty(value)) {
			try {
				value = new String(AESUtil.decrypt(
						Base64.decode(value, Base64.DEFAULT),
						AESKey.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	@Override
	public String loadData(String key, String isEncrypt) {
		// With "1" the cached string is returned without decryption; otherwise loadData(key)
		// decides from the saved flag.
		if (!TextUtils.isEmpty(isEncrypt) && isEncrypt.equals("1")) {
			return dataCache.get(key);
		}
		return loadData(key);
	}

	@Override
	public void clear() {
		dataCache.clear();
	}

	@Override
	public void removeData(String key) {
		dataCache.remove(key);
	}

	@Override
	public void saveData(String key, String data, String isEncrypt) {
		// The flag is saved only after encryption succeeds. Empty data is stored unchanged and
		// gets no flag.
		if (!TextUtils.isEmpty(isEncrypt) && isEncrypt.equals("1")
				&& !TextUtils.isEmpty(data)) {
			try {
				data = Base64.encodeToString(
						AESUtil.encrypt(data.getBytes(), AESKey.getBytes()),
						Base64.DEFAULT);
				PreferencesUtil.putString(ThinkiveInitializer.getInstance()
						.getContext(), "tk_" + key,
						isEncrypt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Goes through the two-argument save, so the empty-key check applies to encrypted saves as
		// well.
		saveData(key, data);
	}

	@Override
	public void saveData(String key, String data) {
		// A null or empty key is logged and ignored, so "" never becomes a key in the map.
		if (key == null || TextUtils.isEmpty(key)) {
			Log.d("error,save data key = null 0r key = empty");
			return;
		}
		dataCache.put(key, data);
	}

}
