/*
 * Mixes the three channels with fixed sepia weights and clamps each result to 0..255.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class OldFilter {
    /**
     * An old photograph: the classic brownish mix of the three channels.
     */
    public static Bitmap changeToOld(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // The red and green weight rows sum to more than 1 (1.351 and 1.203), so bright pixels
            // clip: white gives 255, 255, 239.
            return Color.argb(Color.alpha(c),
                    ConvolutionMatrix.channel(0.393 * r + 0.769 * g + 0.189 * b),
                    ConvolutionMatrix.channel(0.349 * r + 0.686 * g + 0.168 * b),
                    ConvolutionMatrix.channel(0.272 * r + 0.534 * g + 0.131 * b));
        });
    }
}
