/*
 * Contract a host Activity implements to give the cropper its context and CropConfig and to
 * receive cropped, failed or cancelled results.
 */
package com.simple.apps.wallpaper.cropper.util;

import android.app.Activity;
import android.net.Uri;

public interface CropInterface {
    Activity getContext();
    void onImageCropped(Uri uri, boolean isCropped);
    void onImageFailed(String error);
    void onImageCanceled();
    CropConfig getCropConfig();
}
