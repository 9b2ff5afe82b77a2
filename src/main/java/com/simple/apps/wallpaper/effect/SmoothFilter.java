/*
 * Builds a 3x3 kernel of ones with centre weight k, sets Factor to k + 8 (the sum of all nine
 * weights) and Offset to 1.0, then convolves the bitmap with it.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

/**
 * 图片平滑
 */

public class SmoothFilter {
    public static Bitmap changeToSmooth(Bitmap val, double k) {
        ConvolutionMatrix mConvolutionMatrix = new ConvolutionMatrix(3);
        mConvolutionMatrix.setAll(1.0);

        mConvolutionMatrix.Matrix[1][1] = k;
        mConvolutionMatrix.Factor = k + 8;
        mConvolutionMatrix.Offset = 1.0;
        return ConvolutionMatrix.computeConvolution3x3(val, mConvolutionMatrix);
    }
}
