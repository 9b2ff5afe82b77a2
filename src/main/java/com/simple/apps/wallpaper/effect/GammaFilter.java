/*
 * Applies a separate gamma curve to each colour channel through 256-entry lookup tables, keeping
 * alpha, and writes the result into a new bitmap of the same size and config.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GammaFilter {
	public static Bitmap changeToGamma(Bitmap bitmap, double red, double green,
			double blue) {
		// Each argument maps to gamma (v+2)/10, and a channel value i becomes
		// 255*(i/255)^(1/gamma). For example, 16 gives 1.8, so input 128 becomes about 174.
		red = (red + 2) / 10;
		green = (green + 2) / 10;
		blue = (blue + 2) / 10;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());

		int pixel = 0;
		int[] gammaR = new int[256];
		int[] gammaG = new int[256];
		int[] gammaB = new int[256];
		// gamma LUT
		for (int i = 0; i < 256; ++i) {
			// Adding 0.5 rounds to the nearest integer, and min caps the result at 255.
			gammaR[i] = (int) Math.min(
					255,
					(int) ((255.0 * Math.pow(i / 255.0, 1.0 / red) + 0.5)));
			gammaG[i] = (int) Math.min(
					255,
					(int) ((255.0 * Math.pow(i / 255.0, 1.0 / green) + 0.5)));
			gammaB[i] = (int) Math.min(
					255,
					(int) ((255.0 * Math.pow(i / 255.0, 1.0 / blue) + 0.5)));
		}

		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				pixel = bitmap.getPixel(x, y);
				result.setPixel(x, y, Color.argb(Color.alpha(pixel),
						gammaR[Color.red(pixel)],
						gammaG[Color.green(pixel)],
						gammaB[Color.blue(pixel)]));
			}
		}

		return result;

	}
}
