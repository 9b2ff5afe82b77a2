package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class MoltenFilter {
    /**
     * Cast metal: each channel is scaled by 128 over the sum of the other two.
     */
    public static Bitmap changeToMolten(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            return Color.argb(Color.alpha(c),
                    ConvolutionMatrix.channel(r * 128.0 / (g + b + 1)),
                    ConvolutionMatrix.channel(g * 128.0 / (r + b + 1)),
                    ConvolutionMatrix.channel(b * 128.0 / (r + g + 1)));
        });
    }
}
