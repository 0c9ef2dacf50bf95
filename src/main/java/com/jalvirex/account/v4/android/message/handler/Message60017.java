/*
 * Saves a base64 image sent in a message as a PNG on external storage and makes it visible to the
 * gallery. handlerMessage first checks the image data and the file name, returning distinct error
 * codes for each. It then requests write permission and posts saveBitmap to the framework handler.
 * saveBitmap decodes the data, resolves the SD card path and rejects names that would land outside
 * it. It then writes the file, inserts it into MediaStore and broadcasts a media scan. The
 * immediate return of 1 only means the request was accepted, not that the save succeeded.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.ThinkiveInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;
import com.jalvirex.fxc.open.base.grand.PermissionsResultAction;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class Message60017 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        // The value is expected in data-URI form, such as "data:image/png;base64,AAAA", and only
        // the text after the first comma is kept. "AAAA" with no comma gives a one-element array
        // and so an empty payload. With more commas, only the second segment is used.
        String shareImage = json.optString("base64");
        // 取逗号后的数据部分，缺失时视为空
        String[] parts = shareImage.split(",");
        final String base64 = parts.length > 1 ? parts[1] : "";
        final String fileName = json.optString("fileName");
        // Data is checked before the name, so when both are missing the caller gets -6001401.
        if (base64.isEmpty()) {
            Common.tips(context, "图片数据不能为空！");

            return MessageManager.getInstance(context).buildMessageReturn(-6001401, "图片数据不能为空", null);
        } else if (fileName.isEmpty()) {
            Common.tips(context, "图片名称不能为空！");

            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "图片名称不能为空", null);
        }

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        ThinkiveInitializer.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                saveBitmap(context, base64, fileName);
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        String error = String.format(Locale.getDefault(), "%s权限已被禁用，无法保存图片", PermissionsUtil.getOpenNeedPermissionsName(permission));
                        Common.tips(context, error);
                    }
                });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    private void saveBitmap(Context context, String base64, String fileName) {
        // The bitmap is decoded before the storage path is looked up, so a failed path lookup
        // discards already-decoded data.
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64);

        String sdcardPath;
        try {
             // A failure to find the external path is reported with a toast and ends the save.
             sdcardPath = DirectoryLoader.getExtSDCardPath();
        } catch (IOException e) {
            Toast.makeText(context, "保存图片失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // ".png" is appended before the containment check, so a name like "../x" resolves above
        // the SD path and is refused with a failure tip.
        if (!isInsideDirectory(sdcardPath, fileName + ".png")) {
            Common.tips(context,  "图片保存失败！");
            return;
        }

        String savePath = BitmapUtils.saveBitmap(bitmap, sdcardPath, fileName + ".png");

        // An empty or null path from BitmapUtils.saveBitmap is treated as a failed write.
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);

            try {
                // A failed MediaStore insert is only logged. The scan broadcast and the success
                // tip still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The scan broadcast asks the media scanner to index the new file so it shows up in
            // gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

            Common.tips(context, "图片保存成功");

            return;
        }

        Common.tips(context,  "图片保存失败！");
    }

    /**
     * Returns true only when name, resolved against baseDir, stays under baseDir after both are
     * made canonical. A null baseDir becomes "", which resolves to the current working directory.
     * An IOException during resolution counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String name) {
        try {
            File base = new File(baseDir == null ? "" : baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as "/sdcard/pics2/a.png" from matching
            // the prefix "/sdcard/pics".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
