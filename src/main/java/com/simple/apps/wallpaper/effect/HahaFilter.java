package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class HahaFilter {
    /**
     * A funhouse mirror: the middle of the image swells into a bulge that fills the inner circle.
     */
    public static Bitmap changeToHaha(Bitmap bitmap) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            float cx = width / 2f, cy = height / 2f, radius = Math.min(cx, cy);
            float dx = x - cx, dy = y - cy;
            float distance = (float) Math.hypot(dx, dy);
            if (distance >= radius || distance == 0) {
                return pixels[y * width + x];
            }
            float scale = distance / radius;
            int sx = Math.min(width - 1, Math.max(0, Math.round(cx + dx * scale)));
            int sy = Math.min(height - 1, Math.max(0, Math.round(cy + dy * scale)));
            return pixels[sy * width + sx];
        });
    }
}
