package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HighlightFilter {
    /**
     * Brightens the image by screening it with itself, most in the middle tones.
     */
    public static Bitmap chageToHighlight(Bitmap bitmap) {
        return PixelFilter.map(bitmap, c -> Color.argb(Color.alpha(c), screen(Color.red(c)), screen(Color.green(c)),
                screen(Color.blue(c))));
    }

    private static int screen(int channel) {
        return 255 - (255 - channel) * (255 - channel) / 255;
    }
}
