package com.jalvirex.fxc.open.base.grand;

/**
 * 权限申请结果
 */
public abstract class PermissionsResultAction {

    /**
     * 所有权限都已授予
     */
    public abstract void onGranted();

    /**
     * 某个权限被拒绝
     */
    public abstract void onDenied(String permission);
}
