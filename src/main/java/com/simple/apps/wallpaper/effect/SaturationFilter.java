package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SaturationFilter {
    /**
     * Moves each channel away from the pixel's grey by percent / 100: 0 gives grey, 100 the
     * image as it was, 200 twice the colour.
     */
    public static Bitmap changeToSaturation(Bitmap bitmap, int percent) {
        final double factor = percent / 100.0;
        return PixelFilter.map(bitmap, c -> {
            int gray = PixelFilter.gray(c);
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(gray + (Color.red(c) - gray) * factor),
                    ConvolutionMatrix.channel(gray + (Color.green(c) - gray) * factor),
                    ConvolutionMatrix.channel(gray + (Color.blue(c) - gray) * factor));
        });
    }
}
