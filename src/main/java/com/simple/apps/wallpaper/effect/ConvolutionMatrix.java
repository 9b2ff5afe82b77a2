/*
 * Holds a square kernel with a divisor and an offset and applies it to every pixel's red, green
 * and blue. computeConvolution3x3 reads only the top-left 3x3 of Matrix, so the matrix must be at
 * least that size. The package-level channel helper rounds and clamps values for the other filters
 * as well.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A size x size kernel: each channel becomes the weighted sum of its neighbours divided by Factor,
 * plus Offset, clamped to 0..255. Pixels past the border repeat the edge; alpha is kept.
 */
public class ConvolutionMatrix {

    /**
     * Row index i is the vertical offset (i - 1) and column index j is the horizontal offset (j -
     * 1) of the neighbour the weight applies to.
     */
    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 0;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void setAll(double value) {
        for (double[] row : Matrix) {
            java.util.Arrays.fill(row, value);
        }
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double r = 0, g = 0, b = 0;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        // At x = 0 with j = 0, the offset -1 clamps to column 0, so the edge pixel
                        // counts twice.
                        int px = in[clamp(y + i - 1, height - 1) * width + clamp(x + j - 1, width - 1)];
                        double weight = matrix.Matrix[i][j];
                        r += Color.red(px) * weight;
                        g += Color.green(px) * weight;
                        b += Color.blue(px) * weight;
                    }
                }
                // Alpha is copied from the centre pixel and is never convolved.
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]),
                        channel(r / matrix.Factor + matrix.Offset),
                        channel(g / matrix.Factor + matrix.Offset),
                        channel(b / matrix.Factor + matrix.Offset));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Rounds before clamping: 12.5 gives 13, 300.4 gives 255, and -3 gives 0.
     */
    static int channel(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
