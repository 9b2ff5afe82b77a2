/*
 * Gives an oil-paint look by copying into each interior pixel the colour of a diagonal neighbour 0
 * to 3 steps down-right, then builds a new RGB_565 bitmap without alpha.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

import java.util.Random;

public class OilFilter {
	public static Bitmap changeToOil(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int iRnd4 = 0;
		Random rnd = new Random();

		// each pixel takes the color of a random diagonal neighbour (0..3 steps down-right)
		for (int i = (width - 3 - 1); i > 1; --i) {
			for (int j = (height - 3 - 1); j > 1; --j) {
				iRnd4 = (rnd.nextInt(100000000) % 4);

				pixels[j * width + i] = pixels[(j + iRnd4) * width + (i + iRnd4)];
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;

	}
}
