package com.simple.apps.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.SurfaceHolder;

public class ImageUtil {

    /**
     * Null when there is no surface to draw on or it cannot be locked now.
     */
    public static Canvas lockCanvas(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }
        try {
            return holder.lockCanvas();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null canvas, as lockCanvas gives without a surface, is skipped.
     */
    public static void unlockCanvasAndPost(SurfaceHolder holder, Canvas canvas) {
        if (holder == null || canvas == null) {
            return;
        }
        try {
            holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns the bitmap turned clockwise by degrees; the source is recycled when a turned copy
     * replaces it. 0 degrees or a null bitmap return the bitmap itself.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
