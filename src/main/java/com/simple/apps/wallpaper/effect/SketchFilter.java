/*
 * Makes a pencil-style grey image by colour-dodging the grey copy with its blurred negative, pixel
 * by pixel.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SketchFilter {
    /**
     * A pencil sketch: the grey image colour-dodged with its blurred negative, so only the edges
     * stay dark.
     */
    public static Bitmap changeToSketch(Bitmap bitmap) {
        Bitmap gray = GrayFilter.changeToGray(bitmap);
        Bitmap negative = InvertFilter.chageToInvert(gray);
        final int[] blurred = PixelFilter.pixels(BlurFilter.fastblur(negative, 5));
        negative.recycle();
        Bitmap result = PixelFilter.place(gray, (pixels, width, height, x, y) -> {
            int base = Color.red(pixels[y * width + x]), top = Color.red(blurred[y * width + x]);
            // Colour dodge: base 100 under top 155 gives 100*255/100 = 255, under top 55 gives
            // 127; a top of 255 is set to white before it could divide by zero.
            int value = top >= 255 ? 255 : Math.min(255, base * 255 / (255 - top));
            return Color.argb(Color.alpha(pixels[y * width + x]), value, value, value);
        });
        gray.recycle();
        return result;
    }
}
