package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class RoundFilter {
    /**
     * The largest circle in the middle of the image; the rest turns transparent.
     */
    public static Bitmap getRoundedShape1(Bitmap bitmap) {
        final float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        return clip(bitmap, radius, radius);
    }

    /**
     * The largest ellipse in the image; the rest turns transparent.
     */
    public static Bitmap getRoundedShape2(Bitmap bitmap) {
        return clip(bitmap, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    private static Bitmap clip(Bitmap bitmap, float rx, float ry) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            float dx = (x + 0.5f - width / 2f) / rx, dy = (y + 0.5f - height / 2f) / ry;
            return dx * dx + dy * dy <= 1 ? pixels[y * width + x] : 0;
        });
    }
}
