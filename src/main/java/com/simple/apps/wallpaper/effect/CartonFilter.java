/*
 * Each pixel is judged against its right and lower neighbours in the source, never against already
 * filtered pixels.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CartonFilter {
    /**
     * A cartoon: colours cut to four levels a channel, and black lines where the brightness
     * changes sharply.
     */
    public static Bitmap changeToCarton(Bitmap bitmap) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            int c = pixels[y * width + x];
            // Clamping to the last column and row makes border pixels compare with themselves,
            // which adds no edge there.
            int right = pixels[y * width + Math.min(width - 1, x + 1)];
            int below = pixels[Math.min(height - 1, y + 1) * width + x];
            int edge = Math.abs(PixelFilter.gray(c) - PixelFilter.gray(right)) + Math.abs(PixelFilter.gray(c) - PixelFilter.gray(below));
            if (edge > 48) {
                return Color.argb(Color.alpha(c), 0, 0, 0);
            }
            // Each channel snaps to the centre of its 64-wide band: 130 / 64 * 64 + 32 = 160.
            return Color.argb(Color.alpha(c), Color.red(c) / 64 * 64 + 32, Color.green(c) / 64 * 64 + 32, Color.blue(c) / 64 * 64 + 32);
        });
    }
}
