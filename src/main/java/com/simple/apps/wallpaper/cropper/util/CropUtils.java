package com.simple.apps.wallpaper.cropper.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;

public class CropUtils {

    /**
     * A gallery pick that asks the gallery to crop the chosen image to the config's aspect ratio
     * and to write it to the config's uri.
     */
    public static Intent buildCropFromGalleryIntent(Activity activity, CropConfig config) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("crop", "true");
        if (config.aspectX > 0 && config.aspectY > 0) {
            intent.putExtra("aspectX", config.aspectX);
            intent.putExtra("aspectY", config.aspectY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // only a crop written for this request counts, not one left by an earlier crop
        new File(config.uri.getPath()).delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, config.uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}
