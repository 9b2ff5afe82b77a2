package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorFilter {
    /**
     * Changes each channel by its percent: 0 keeps it, -100 removes it, 100 doubles it.
     */
    public static Bitmap changeToColor(Bitmap bitmap, double red, double green, double blue) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) * (100 + red) / 100),
                ConvolutionMatrix.channel(Color.green(c) * (100 + green) / 100),
                ConvolutionMatrix.channel(Color.blue(c) * (100 + blue) / 100)));
    }
}
