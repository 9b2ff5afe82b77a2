/*
 * Tones each pixel as a shifted grey, keeping its alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SepiaFilter {
    /**
     * The grey image toned brown: red raised, blue lowered.
     */
    public static Bitmap changeToSepia(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int gray = PixelFilter.gray(c);
            // Red, green and blue sit 40 above, 20 above and 20 below the grey, each passed
            // through ConvolutionMatrix.channel.
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(gray + 40), ConvolutionMatrix.channel(gray + 20),
                    ConvolutionMatrix.channel(gray - 20));
        });
    }
}
