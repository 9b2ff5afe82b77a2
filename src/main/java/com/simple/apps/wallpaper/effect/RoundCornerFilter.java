package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class RoundCornerFilter {
    /**
     * Rounds the corners to the radius in pixels; what lies outside turns transparent.
     */
    public static Bitmap changeToRoundCorner(Bitmap bitmap, int radius) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            float cx = Math.max(radius, Math.min(width - radius, x + 0.5f));
            float cy = Math.max(radius, Math.min(height - radius, y + 0.5f));
            float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
            return dx * dx + dy * dy <= radius * radius ? pixels[y * width + x] : 0;
        });
    }
}
