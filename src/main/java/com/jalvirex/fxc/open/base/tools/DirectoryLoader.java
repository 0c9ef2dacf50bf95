/*
 * Returns the primary external storage root with a trailing separator, so callers can append a
 * file name directly. It throws IOException when storage is not mounted, and a read-only mount
 * counts as not mounted.
 */
package com.jalvirex.fxc.open.base.tools;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DirectoryLoader {

    /**
     * @return 外部存储根目录，以分隔符结尾
     * @throws IOException 没有可用的外部存储
     */
    public static String getExtSDCardPath() throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage is not mounted");
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
