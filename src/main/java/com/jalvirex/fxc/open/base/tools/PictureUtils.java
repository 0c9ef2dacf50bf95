/*
 * Loads and saves images, and decodes large photos at reduced size so they take less memory. Each
 * downsampling path first reads only the dimensions, then picks a power-of-two sample size and
 * decodes a second time.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

    public static Bitmap loadBitmapWithFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 以 JPEG 保存到 dir/name
     *
     * @return 保存的路径，失败时为空串
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir, String name) {
        // The file format follows the name's .png extension, as in BitmapUtils.saveBitmap.
        return BitmapUtils.saveBitmap(bitmap, dir, name);
    }

    /**
     * 按目标宽高缩小采样率解码
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no pixels and only fills in outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getSmallBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubles only while both halved dimensions stay at or above the target, so the decoded
        // image stays at least the requested size. For example, 4000x3000 with a 1000x1000 target
        // stops at 2, since 3000/4 = 750 is too small, and decodes to 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
