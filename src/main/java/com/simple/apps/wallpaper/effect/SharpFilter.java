package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class SharpFilter {
    /**
     * Sharpens: the centre weighs weight against its four side neighbours at -2; a smaller weight
     * sharpens more.
     */
    public static Bitmap changeToSharp(Bitmap bitmap, double weight) {
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.setAll(0);
        convMatrix.Matrix[0][1] = -2;
        convMatrix.Matrix[1][0] = -2;
        convMatrix.Matrix[1][1] = weight;
        convMatrix.Matrix[1][2] = -2;
        convMatrix.Matrix[2][1] = -2;
        convMatrix.Factor = weight - 8;
        convMatrix.Offset = 0;
        return ConvolutionMatrix.computeConvolution3x3(bitmap, convMatrix);
    }
}
