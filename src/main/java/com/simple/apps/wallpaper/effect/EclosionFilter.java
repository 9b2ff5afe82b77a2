/*
 * Fades pixels towards white according to how far they lie from the centre, measured in units
 * where the ellipse touching the image edges is 1.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class EclosionFilter {
    /**
     * Feathered edges: beyond the inner ellipse the image fades to white.
     */
    public static Bitmap changeToEclosion(Bitmap bitmap) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            int c = pixels[y * width + x];
            double distance = Math.hypot((x - width / 2.0) / (width / 2.0), (y - height / 2.0) / (height / 2.0));
            // Pixels inside 0.6 keep their colour, and those at 1 or beyond are fully white. For
            // example, distance 0.8 gives 0.5, so channel 100 becomes 100 + 155 * 0.5 = 177.5,
            // rounded to 178.
            double white = Math.max(0, Math.min(1, (distance - 0.6) / 0.4));
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) + (255 - Color.red(c)) * white),
                    ConvolutionMatrix.channel(Color.green(c) + (255 - Color.green(c)) * white),
                    ConvolutionMatrix.channel(Color.blue(c) + (255 - Color.blue(c)) * white));
        });
    }
}
