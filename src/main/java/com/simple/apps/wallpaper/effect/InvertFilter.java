package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class InvertFilter {
    /**
     * Each colour channel becomes 255 minus itself; alpha is kept.
     */
    public static Bitmap chageToInvert(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)));
    }
}
