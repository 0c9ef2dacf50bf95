/*
 * Process-wide settings for the plugin. The skin name is kept in MemoryStorage, and the error page
 * directory is derived from it. It also holds an optional custom loading layout id and the
 * useH5Complete flag, which is seeded from system config when the class loads.
 */
package com.jalvirex.fxc.open.base.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.R;

public class TKOpenPluginConfig {
    static {
        String strUseH5Complete = ConfigManager.getInstance().
                getSystemConfigValue("FXC.useH5Complete");
        useH5Complete = Boolean.parseBoolean(strUseH5Complete);
    }

    /**
     * 加载webView失败，展示的页面文件目录。为支持不同皮肤，需与皮肤相关联
     * @return 不同皮肤对应的页面
     */
    @NonNull
    public static String getErrorViewDir() {
        String skinName = getSkin();
        return "file:///android_asset/errorview"+(TextUtils.isEmpty(skinName) ? "" : "-"+skinName);
    }

    /**
     * 获取当前皮肤，存放在内存中
     */
    public static String getSkin() {
        return new MemoryStorage().loadData(BaseConstant.CACHE_KEY_SKIN_NAME);
    }

    /**
     * 设置当前皮肤，存放在内存中
     * @param skinName 切换皮肤的值
     */
    public static void setSkin(String skinName) {
        new MemoryStorage().saveData(BaseConstant.CACHE_KEY_SKIN_NAME, skinName);
    }

    private static int loadingViewId;

    public static int getLoadingViewId() {
        // 0 means no custom view was set, so the bundled dialog layout is used.
        return loadingViewId == 0 ? R.layout.fxc_kh_load_dialog : loadingViewId;
    }

    public static void setCustomLoadingView(int loadingViewId) {
        TKOpenPluginConfig.loadingViewId = loadingViewId;
    }

    private static boolean useH5Complete;

    public static boolean isUseH5Complete() {
        return useH5Complete;
    }

    public static boolean setUseH5Complete(boolean useH5Complete) {
        TKOpenPluginConfig.useH5Complete = useH5Complete;
        // Returns the value just stored.
        return TKOpenPluginConfig.useH5Complete;
    }
}
