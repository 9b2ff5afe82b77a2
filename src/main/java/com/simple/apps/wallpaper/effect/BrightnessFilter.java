/*
 * Shifts every colour channel by the same amount and keeps alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BrightnessFilter {
    /**
     * Adds value to every colour channel.
     */
    public static Bitmap changeToBrightness(Bitmap bitmap, int value) {
        // value may be negative; each channel is clamped, so 250 + 20 gives 255.
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) + value),
                ConvolutionMatrix.channel(Color.green(c) + value), ConvolutionMatrix.channel(Color.blue(c) + value)));
    }
}
