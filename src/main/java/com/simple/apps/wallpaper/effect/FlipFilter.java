package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class FlipFilter {
    /**
     * Mirrors the image left to right and/or top to bottom.
     */
    public static Bitmap changeToFlip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) ->
                pixels[(vertical ? height - 1 - y : y) * width + (horizontal ? width - 1 - x : x)]);
    }
}
