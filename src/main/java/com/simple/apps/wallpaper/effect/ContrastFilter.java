/*
 * Pushes each channel away from mid-grey or pulls it towards it, then clamps to 0..255.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ContrastFilter {
    /**
     * Spreads the channels away from the middle grey by ((100 + value) / 100) squared.
     */
    public static Bitmap changeToContrast(Bitmap bitmap, double value) {
        // value 30 gives 1.3 squared = 1.69; value -100 gives 0, which turns every channel into
        // mid-grey.
        final double factor = Math.pow((100 + value) / 100, 2);
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), stretch(Color.red(c), factor),
                stretch(Color.green(c), factor), stretch(Color.blue(c), factor)));
    }

    private static int stretch(int channel, double factor) {
        // Channel 200 with factor 1.69: (0.784 - 0.5) * 1.69 + 0.5 = 0.980, times 255 gives 250.
        return ConvolutionMatrix.channel(((channel / 255.0 - 0.5) * factor + 0.5) * 255);
    }
}
