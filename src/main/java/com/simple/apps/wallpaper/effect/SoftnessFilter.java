/*
 * Softens an image by averaging each pixel with a blurred copy of itself, keeping the original
 * alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SoftnessFilter {
    /**
     * Soft focus: the image half mixed with a blurred copy of itself.
     */
    public static Bitmap changeToSoftness(Bitmap bitmap) {
        final int[] blurred = PixelFilter.pixels(BlurFilter.fastblur(bitmap, 3));
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            int c = pixels[y * width + x], s = blurred[y * width + x];
            // Each channel is the plain mean, e.g. 200 and 100 give 150; blurred is indexed with
            // the source's width, so both images must have the same size.
            return Color.argb(Color.alpha(c), (Color.red(c) + Color.red(s)) / 2,
                    (Color.green(c) + Color.green(s)) / 2, (Color.blue(c) + Color.blue(s)) / 2);
        });
    }
}
