/*
 * Shared machinery for the effect filters: copy a bitmap's pixels into a row-major int array,
 * compute a new value for each pixel, and write the array into a fresh ARGB_8888 bitmap. map works
 * per colour value, and place works per position with read access to the whole source. The source
 * bitmap is only read, never changed.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The filters' common step: a new ARGB bitmap whose every pixel is the operation applied to the
 * source's pixel at the same place, or at the place the operation names.
 */
class PixelFilter {

    interface ColorOp {
        int apply(int color);
    }

    interface PlaceOp {
        int apply(int[] pixels, int width, int height, int x, int y);
    }

    /**
     * Overwrites the copied array in place, which is safe here because each result depends on that
     * one pixel alone.
     */
    static Bitmap map(Bitmap src, ColorOp op) {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = op.apply(pixels[i]);
        }
        return bitmap(pixels, src.getWidth(), src.getHeight());
    }

    /**
     * Uses a separate output array so an op that reads neighbours or mirrored positions always
     * sees source pixels.
     */
    static Bitmap place(Bitmap src, PlaceOp op) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = op.apply(in, width, height, x, y);
            }
        }
        return bitmap(out, width, height);
    }

    /**
     * Row-major: the pixel at (x, y) sits at index y * width + x.
     */
    static int[] pixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    static Bitmap bitmap(int[] pixels, int width, int height) {
        // Always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    static int gray(int color) {
        // Integer luminance with weights in thousandths; pure red 255 gives 255 * 299 / 1000 = 76.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
