/*
 * Scales one colour channel by 1 + percent/100 and clamps the result to 0..255.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BoostFilter {
    /**
     * Raises one channel by percent: type 1 red, 2 green, 3 blue.
     */
    public static Bitmap changeToBoost(Bitmap bitmap, int type, float percent) {
        // For example, percent 50 gives 1.5, and red 200 becomes 300, clamped to 255; a type other
        // than 1, 2 or 3 returns an unchanged copy.
        final double factor = 1 + percent / 100.0;
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c),
                type == 1 ? ConvolutionMatrix.channel(Color.red(c) * factor) : Color.red(c),
                type == 2 ? ConvolutionMatrix.channel(Color.green(c) * factor) : Color.green(c),
                type == 3 ? ConvolutionMatrix.channel(Color.blue(c) * factor) : Color.blue(c)));
    }
}
