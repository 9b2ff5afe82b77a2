/*
 * Chains saturation, contrast and vignette, and recycles each intermediate bitmap once the next
 * stage has copied it.
 */
package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;

public class LomoFilter {
    /**
     * A toy-camera look: stronger contrast and saturation, with dark corners.
     */
    public static Bitmap changeToLomo(Bitmap bitmap) {
        Bitmap saturated = SaturationFilter.changeToSaturation(bitmap, 150);
        Bitmap contrasted = ContrastFilter.changeToContrast(saturated, 30);
        // Only bitmaps made here are recycled; the caller's input bitmap stays usable.
        saturated.recycle();
        Bitmap result = VignetteFilter.changeToVignette(contrasted);
        contrasted.recycle();
        return result;
    }
}
