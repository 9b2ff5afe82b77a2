/*
 * Stacks the source image over its mirrored, fading lower half in a new bitmap one and a half
 * times as tall.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ReflectionFilter {
    /**
     * The image standing on a mirror: below it, half its height of its upside-down reflection,
     * fading out.
     */
    public static Bitmap changeToReflection(Bitmap bitmap) {
        final int imageHeight = bitmap.getHeight();
        final int[] source = PixelFilter.pixels(bitmap);
        int width = bitmap.getWidth();
        int height = imageHeight + imageHeight / 2;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y < imageHeight) {
                    out[y * width + x] = source[y * width + x];
                } else {
                    // Mirrored about the bottom edge: for a height of 100, row 100 reads row 99
                    // and row 149 reads row 50.
                    int c = source[(2 * imageHeight - 1 - y) * width + x];
                    // For 100 rows and alpha 255, row 100 gets 125 and row 149 gets 2; the product
                    // comes before each division, and the new alpha replaces the old while RGB is
                    // kept.
                    int alpha = Color.alpha(c) * (height - y) / (height - imageHeight + 1) / 2;
                    out[y * width + x] = (alpha << 24) | (c & 0xFFFFFF);
                }
            }
        }
        return PixelFilter.bitmap(out, width, height);
    }
}
