package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Random;

public class SnowFilter {
    /**
     * Scatters white flakes over about one pixel in a hundred.
     */
    public static Bitmap changeToSnow(Bitmap bitmap) {
        final Random random = new Random();
        return PixelFilter.map(bitmap, c -> random.nextInt(100) == 0 ? Color.WHITE : c);
    }
}
