package com.simple.apps.wallpaper.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    public static String getExternalStorageDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Bytes of the primary external storage, or of the first removable one; the available bytes
     * or the total. 0 when there is no such storage.
     */
    public static long getExternalStorageMemorySize(Context context, boolean isRemovable, boolean isAvailable) {
        File[] dirs = context.getExternalFilesDirs(null);
        int index = isRemovable ? 1 : 0;
        if (dirs == null || dirs.length <= index || dirs[index] == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(dirs[index].getPath());
            return isAvailable ? stat.getAvailableBytes() : stat.getTotalBytes();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
