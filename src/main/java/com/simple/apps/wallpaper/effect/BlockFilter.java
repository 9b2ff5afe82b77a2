package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlockFilter {
    /**
     * A woodcut look: pixels brighter than the middle grey turn white, the others black.
     */
    public static Bitmap changeToBlock(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int value = PixelFilter.gray(c) > 127 ? 255 : 0;
            return Color.argb(Color.alpha(c), value, value, value);
        });
    }
}
