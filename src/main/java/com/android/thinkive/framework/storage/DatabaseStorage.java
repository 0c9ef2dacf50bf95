/*
 * Implements IStorage on top of the map table of ThinkiveDatabase. When the caller passes "1", the
 * value is AES-encrypted and Base64-encoded before it is stored, and a preference "tk_" + key set
 * to "1" records that. loadData reads that preference to decide whether to decrypt.
 */
package com.android.thinkive.framework.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.db.ThinkiveDatabase;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.PreferencesUtil;

public class DatabaseStorage implements IStorage {
	private static final String AESKey = "AES_KEY_PLACEHOLDER_0123456789AB";
	private ThinkiveDatabase mJalvirexDatabase;
	private Context mContext;

	public DatabaseStorage(Context context) {
		mContext = context;
		mJalvirexDatabase = ThinkiveDatabase.getInstance(context);
	}

	@Override
	public void saveData(String key, String data, String isEncrypt) {
		// Only "1" with non-empty data triggers encryption. The flag is written after encryption
		// succeeds, so if encryption throws, the plain text is stored and no flag is recorded.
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
		mJalvirexDatabase.insertMapData(key, data);
	}

	@Override
	public String loadData(String key) {
		// A key with no flag defaults to "0" and is returned exactly as stored.
		String isEncrypt = PreferencesUtil.getString(ThinkiveInitializer
				.getInstance().getContext(), "tk_"
				+ key, "0");
		String value = mJalvirexDatabase.getMapData(key);
		if ("1".equals(isEncrypt) && !TextUtils.isEmpty(value)) {
			try {
				// If decryption fails, the exception is printed and the stored Base64 text is
				// returned instead.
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
		// With "1" the stored string is returned as stored, without the decrypt step; any other
		// value defers to loadData(key).
		if (!TextUtils.isEmpty(isEncrypt) && isEncrypt.equals("1")) {
			return mJalvirexDatabase.getMapData(key);
		}
		return loadData(key);
	}

	@Override
	public void clear() {
		mJalvirexDatabase.deleteAllMapData();
	}

	@Override
	public void removeData(String key) {
		mJalvirexDatabase.deleteMapData(key);
	}

	@Override
	public void saveData(String key, String data) {
		// Writes the data as given and leaves any existing "tk_" flag for the key unchanged.
		mJalvirexDatabase.insertMapData(key, data);
	}

}
