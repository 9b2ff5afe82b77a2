package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ShadingFilter {
    /**
     * Multiplies the image by the shade colour, channel by channel.
     */
    public static Bitmap changeToShading(Bitmap bitmap, int shade) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), Color.red(c) * Color.red(shade) / 255,
                Color.green(c) * Color.green(shade) / 255, Color.blue(c) * Color.blue(shade) / 255));
    }
}
