/*
 * Replaces each colour channel with the pixel's luminance from PixelFilter.gray and keeps alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GrayFilter {
    /**
     * Every channel takes the pixel's luminance.
     */
    public static Bitmap changeToGray(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int gray = PixelFilter.gray(c);
            return Color.argb(Color.alpha(c), gray, gray, gray);
        });
    }
}
