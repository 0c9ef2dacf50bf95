/*
 * Picks the first module registered under a name in the framework module manager, and returns null
 * when the manager returns no list.
 */
package com.jalvirex.fxc.open.base.tools;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

import java.util.ArrayList;

public class ModuleManagerCompat {

    /**
     * @return 以该名称注册的模块，没有时返回 null
     */
    public static IModule getModule(String name) {
        ArrayList<IModule> modules = ModuleManager.getInstance().getModule(name);
        return modules == null ? null : modules.get(0);
    }
}
