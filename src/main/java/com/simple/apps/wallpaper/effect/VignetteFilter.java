/*
 * Darkens each pixel's colour by its distance from the image centre, keeping alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class VignetteFilter {
    /**
     * Darkens towards the corners, down to black at the far corners.
     */
    public static Bitmap changeToVignette(Bitmap bitmap) {
        return PixelFilter.place(bitmap, (pixels, width, height, x, y) -> {
            int c = pixels[y * width + x];
            // The offset is scaled so the edges sit at 1; keep = 1 - d²/2 gives 1 at the centre,
            // 0.5 at the middle of an edge and 0 at a corner.
            double keep = 1 - Math.pow(Math.hypot((x - width / 2.0) / (width / 2.0), (y - height / 2.0) / (height / 2.0)) / Math.sqrt(2), 2);
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) * keep),
                    ConvolutionMatrix.channel(Color.green(c) * keep), ConvolutionMatrix.channel(Color.blue(c) * keep));
        });
    }
}
