/*
 * Builds a 3x3 kernel with -1 in the four corners and 4 in the centre, and runs it through
 * computeConvolution3x3.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class EmbossFilter {
    /**
     * Raised relief: corner neighbours against the centre, on a mid-grey ground.
     */
    public static Bitmap changeToEmboss(Bitmap bitmap) {
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.setAll(0);
        convMatrix.Matrix[0][0] = -1;
        convMatrix.Matrix[0][2] = -1;
        convMatrix.Matrix[1][1] = 4;
        convMatrix.Matrix[2][0] = -1;
        convMatrix.Matrix[2][2] = -1;
        convMatrix.Factor = 1;
        // The weights sum to zero, so a flat area of any colour comes out at 127 and only changes
        // along corners show up lighter or darker.
        convMatrix.Offset = 127;
        return ConvolutionMatrix.computeConvolution3x3(bitmap, convMatrix);
    }
}
