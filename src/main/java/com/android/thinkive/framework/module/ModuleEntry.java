/*
 * Pairs a module with the name it was registered under; ModuleManager keeps a list of these.
 */
package com.android.thinkive.framework.module;

/**
 * 模块名与模块
 */
public class ModuleEntry {
	private String mName;
	private IModule mModule;

	public ModuleEntry(String name, IModule module) {
		mName = name;
		mModule = module;
	}

	public String getName() {
		return mName;
	}

	public IModule getModule() {
		return mModule;
	}
}
