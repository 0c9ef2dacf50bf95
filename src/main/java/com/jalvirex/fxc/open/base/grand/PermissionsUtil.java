/*
 * Helpers for explaining permissions to the user. One maps the four permissions that account
 * opening asks for to Chinese display names; the other shows a dialog saying camera access is
 * blocked.
 */
package com.jalvirex.fxc.open.base.grand;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class PermissionsUtil {

    /**
     * 开户用到的权限的中文名
     */
    public static String getOpenNeedPermissionsName(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "电话";
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return "麦克风";
        }
        // Any other permission string is returned unchanged, so callers still get text they can
        // display.
        return permission;
    }

    /**
     * 提示相机权限被禁用；关闭提示时调用 onCancel
     */
    public static void alertNotCameraPermissions(Activity activity,
                                                 DialogInterface.OnCancelListener onCancel) {
        // The only button cancels the dialog rather than dismissing it, so both the button and
        // other cancels, such as the back key, reach onCancel.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("相机权限已被禁用，请在设置中开启相机权限")
                .setOnCancelListener(onCancel)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
