package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateFilter {
    /**
     * The image turned clockwise by degrees; 90 and 270 swap its width and height.
     */
    public static Bitmap changeToRotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotated == bitmap ? bitmap.copy(bitmap.getConfig(), true) : rotated;
    }
}
