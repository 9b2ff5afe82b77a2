package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlurFilter {
    /**
     * A fast box blur: each pixel becomes the mean of the square of pixels within radius, taken in
     * two passes, across and down. Alpha is blurred too.
     */
    public static Bitmap fastblur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = PixelFilter.pixels(bitmap);
        int[] across = new int[pixels.length];
        blur(pixels, across, width, height, 1, width, radius);
        blur(across, pixels, height, width, width, 1, radius);
        return PixelFilter.bitmap(pixels, width, height);
    }

    /**
     * Blurs lines of length pixels; step moves along a line, lineStep from one line to the next.
     */
    private static void blur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    count++;
                }
                out[base + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }
}
