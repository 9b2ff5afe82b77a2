package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class MeanRemovalFilter {
    /**
     * Sharpens hard: the centre counts nine times against its eight neighbours.
     */
    public static Bitmap changeToMeanRemoval(Bitmap bitmap) {
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.setAll(-1);
        convMatrix.Matrix[1][1] = 9;
        convMatrix.Factor = 1;
        convMatrix.Offset = 0;
        return ConvolutionMatrix.computeConvolution3x3(bitmap, convMatrix);
    }
}
