package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SunFilter {
    /**
     * Sunlight: a bright spot in the upper middle that fades out over half the image's width.
     */
    public static Bitmap changeToSun(Bitmap bitmap) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            int c = pixels[y * width + x];
            double radius = Math.max(1, Math.min(width, height) / 2.0);
            double light = Math.max(0, 1 - Math.hypot(x - width / 2.0, y - height / 3.0) / radius) * 150;
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) + light),
                    ConvolutionMatrix.channel(Color.green(c) + light), ConvolutionMatrix.channel(Color.blue(c) + light));
        });
    }
}
