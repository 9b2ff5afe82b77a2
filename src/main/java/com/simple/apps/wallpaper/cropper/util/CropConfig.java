package com.simple.apps.wallpaper.cropper.util;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

/**
 * What a crop asks for: the aspect ratio (0 and 0 for a free crop) and the file the cropped image
 * is written to.
 */
public class CropConfig {

    public int aspectX;
    public int aspectY;
    public Uri uri;

    public CropConfig(Activity activity) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        uri = Uri.fromFile(new File(dir, "crop_background.jpg"));
    }
}
