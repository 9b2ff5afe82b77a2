/*
 * Copies the bitmap as mutable, then sets the hue of every pixel to the given degree while keeping
 * its saturation, value and alpha, yielding a single-hue image; the input bitmap is not modified.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HueFilter {
	public static Bitmap changeToHue(Bitmap bitmap, int hue) {
		Bitmap result = null;
		Bitmap mmp = bitmap.copy(bitmap.getConfig(), true);

		int argb = 0;

		int a = 0;

		float hsv[] = new float[3];
		int h = (int) hue;

		int width = mmp.getWidth();
		int height = mmp.getHeight();

		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				argb = mmp.getPixel(j, i);
				a = Color.alpha(argb);

				Color.colorToHSV(argb, hsv);
				hsv[0] = h;
				mmp.setPixel(j, i, Color.HSVToColor(a, hsv));
			}
		}

		result = mmp;

		return result;

	}

}
