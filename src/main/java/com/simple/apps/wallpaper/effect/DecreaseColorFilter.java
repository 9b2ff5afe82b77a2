package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DecreaseColorFilter {
    /**
     * Fewer colours: every channel drops to the multiple of step below it.
     */
    public static Bitmap changeToDecreaseColor(Bitmap bitmap, int step) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), Color.red(c) / step * step,
                Color.green(c) / step * step, Color.blue(c) / step * step));
    }
}
