/*
 * Keeps a synchronized list of name/module pairs. Duplicates are allowed, lookups collect every
 * module under a name, and removal matches both name and instance.
 */
package com.android.thinkive.framework.module;

import java.util.ArrayList;

/**
 * 模块注册表，同一名称下可有多个模块
 */
public class ModuleManager {
	private static ModuleManager sInstance;
	private final ArrayList<ModuleEntry> mEntries = new ArrayList<ModuleEntry>();

	public static synchronized ModuleManager getInstance() {
		if (sInstance == null) {
			sInstance = new ModuleManager();
		}
		return sInstance;
	}

	public synchronized void registerModule(String name, IModule module) {
		// Appends without checking, so registering the same pair twice stores two entries.
		mEntries.add(new ModuleEntry(name, module));
	}

	public synchronized void unRegisterModule(String name, IModule module) {
		// Walks backwards so that removing index i doesn't shift the entries still to be checked.
		for (int i = mEntries.size() - 1; i >= 0; i--) {
			ModuleEntry entry = mEntries.get(i);
			// Compares the module by identity, so another instance under the same name stays
			// registered.
			if (entry.getName().equals(name) && entry.getModule() == module) {
				mEntries.remove(i);
			}
		}
	}

	/**
	 * @return 该名称下的所有模块，没有时返回null
	 */
	public synchronized ArrayList<IModule> getModule(String name) {
		ArrayList<IModule> modules = new ArrayList<IModule>();
		for (ModuleEntry entry : mEntries) {
			if (entry.getName().equals(name)) {
				modules.add(entry.getModule());
			}
		}
		// Returns null rather than an empty list when nothing matches, so callers must check for
		// null.
		return modules.isEmpty() ? null : modules;
	}

	public synchronized ArrayList<ModuleEntry> getAllModule() {
		// Returns a copy, so callers can iterate without holding the lock while modules register
		// or unregister.
		return new ArrayList<ModuleEntry>(mEntries);
	}
}
