/*
 * Drives message 60017 through the page bridge. The page sends a PNG as a base64 data URL with a
 * file name, the screen writes it to external storage and announces it to the media scanner, and
 * each outcome is shown as a tip. Missing fields get their own error codes. When the storage
 * permission is refused, the reply is still "1" at once and the outcome arrives later as a tip.
 */
package com.jalvirex.account.v4.android.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.WebScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Message60017Test {

    /**
     * A 4x4 red bitmap is encoded as PNG, and NO_WRAP keeps the base64 on one line so it can sit
     * inside a JSON string literal.
     */
    private static String image() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void pageImageIsSavedToExternalStorage() throws Exception {
        // Mounted storage and a granted write permission let the save go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OpenMainActivity activity = WebScreen.open().get();
        String message = "{\"base64\":\"" + image() + "\",\"fileName\":\"share\"}";
        assertEquals("1", WebScreen.call(activity, 60017, message).getString("error_no"));
        assertEquals("图片保存成功", WebScreen.tip());
        // The file is named from fileName plus ".png" in the external storage root.
        File saved = new File(Environment.getExternalStorageDirectory(), "share.png");
        assertTrue(saved.length() > 0);
        // The first broadcast sent must be the media scanner request.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        // A name that climbs out of the directory must end in the failure tip.
        WebScreen.call(activity, 60017, "{\"base64\":\"" + image() + "\",\"fileName\":\"../x\"}");
        assertEquals("图片保存失败！", WebScreen.tip());
        // A missing base64 field gives -6001401 and a missing fileName gives -6001402, each with
        // its own tip.
        assertEquals("-6001401", WebScreen.call(activity, 60017, "{\"fileName\":\"a\"}").getString("error_no"));
        assertEquals("图片数据不能为空！", WebScreen.tip());
        assertEquals("-6001402", WebScreen.call(activity, 60017, "{\"base64\":\"" + image() + "\"}")
                .getString("error_no"));
        assertEquals("图片名称不能为空！", WebScreen.tip());

        // Text that is not valid base64 gives the failure tip and leaves no x.png behind.
        WebScreen.call(activity, 60017, "{\"base64\":\"data:image/png;base64,@@not*base64@@\",\"fileName\":\"x\"}");
        assertEquals("图片保存失败！", WebScreen.tip());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.png").exists());
    }

    @Test
    public void refusedStoragePermissionShowsItsTip() throws Exception {
        // Write permission is never granted to the application in this test, so the outcome waits
        // on the answer given below, and denying it shows the storage-disabled tip.
        OpenMainActivity activity = WebScreen.open().get();
        // The screen's own request is answered first.
        activity.onRequestPermissionsResult(1001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE }, new int[] { 0, 0 });
        String message = "{\"base64\":\"" + image() + "\",\"fileName\":\"denied\"}";
        // The reply is "1" before the permission is answered, and the outcome comes later as a
        // tip.
        assertEquals("1", WebScreen.call(activity, 60017, message).getString("error_no"));
        activity.onRequestPermissionsResult(1001, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("存储权限已被禁用，无法保存图片", WebScreen.tip());
    }
}
