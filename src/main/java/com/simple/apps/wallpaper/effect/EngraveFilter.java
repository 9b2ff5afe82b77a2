/*
 * Builds a 3x3 kernel that is zero except -2 at the top-left and 2 at the centre, with factor 1
 * and offset 95, and applies it through ConvolutionMatrix.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class EngraveFilter {
	public static Bitmap changeToEngrave(Bitmap bitmap) {
		Bitmap result = null;

		ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
		convMatrix.setAll(0);
		convMatrix.Matrix[0][0] = -2;
		convMatrix.Matrix[1][1] = 2;
		convMatrix.Factor = 1;
		convMatrix.Offset = 95;

		result = ConvolutionMatrix.computeConvolution3x3(bitmap, convMatrix);
		return result;
	}
}
