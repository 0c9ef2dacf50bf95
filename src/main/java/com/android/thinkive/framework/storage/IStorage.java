/*
 * Key-value storage; the two-argument forms save or load without encryption, and the others pass
 * an isEncrypt flag.
 */
package com.android.thinkive.framework.storage;

/**
 * 键值存储。isEncrypt 为 "1" 时加密保存
 */
public interface IStorage {

	void saveData(String key, String data);

	void saveData(String key, String data, String isEncrypt);

	String loadData(String key);

	String loadData(String key, String isEncrypt);

	void removeData(String key);

	void clear();
}
