package com.simple.apps.wallpaper.cropper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.simple.apps.wallpaper.activity.CommonActivity;

import java.io.File;

/**
 * Turns the result of a crop (request 312) into onImageCropped, onImageCanceled or
 * onImageFailed; screens that crop override those.
 */
public class BaseImageCropActivity extends CommonActivity implements CropInterface {

    public static final int REQUEST_CROP = 312;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CROP) {
            return;
        }
        if (resultCode != RESULT_OK) {
            onImageCanceled();
            return;
        }
        // The gallery writes the crop to the config's file; one that did not hands back its own uri.
        CropConfig config = getCropConfig();
        Uri uri = null;
        if (config != null && config.uri != null && new File(config.uri.getPath()).length() > 0) {
            uri = config.uri;
        } else if (data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            onImageFailed("No cropped image");
        } else {
            onImageCropped(uri, true);
        }
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onImageCropped(Uri uri, boolean isCropped) {
    }

    @Override
    public void onImageFailed(String error) {
    }

    @Override
    public void onImageCanceled() {
    }

    @Override
    public CropConfig getCropConfig() {
        return null;
    }
}
