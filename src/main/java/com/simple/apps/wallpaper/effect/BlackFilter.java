package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlackFilter {
    /**
     * Darkens the image by multiplying it with itself, so dark parts go black and light parts
     * stay.
     */
    public static Bitmap changeToBlack(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), Color.red(c) * Color.red(c) / 255,
                Color.green(c) * Color.green(c) / 255, Color.blue(c) * Color.blue(c) / 255));
    }
}
