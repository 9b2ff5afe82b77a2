package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class TintFilter {
    /**
     * Turns every pixel's hue by degrees, keeping saturation, value and alpha.
     */
    public static Bitmap changeToTint(Bitmap bitmap, int degrees) {
        final float[] hsv = new float[3];
        return PixelFilter.map(bitmap, c -> {
            Color.colorToHSV(c, hsv);
            hsv[0] = (hsv[0] + degrees) % 360;
            return Color.HSVToColor(Color.alpha(c), hsv);
        });
    }
}
