/*
 * Sets each channel to 1.5 times the absolute difference between it and the other two channels,
 * clamped to 0..255.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class IceFilter {
    /**
     * Frozen colours: each channel becomes 1.5 times its distance from the other two.
     */
    public static Bitmap changeToIce(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // For r 200, g 50, b 50: red |200 - 50 - 50| * 1.5 = 150, and green |50 - 50 - 200| *
            // 1.5 = 300, clamped to 255.
            return Color.argb(Color.alpha(c),
                    ConvolutionMatrix.channel(Math.abs(r - g - b) * 1.5),
                    ConvolutionMatrix.channel(Math.abs(g - b - r) * 1.5),
                    ConvolutionMatrix.channel(Math.abs(b - r - g) * 1.5));
        });
    }
}
