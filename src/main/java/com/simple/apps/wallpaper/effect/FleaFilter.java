package com.simple.apps.wallpaper.effect;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Random;

public class FleaFilter {
    /**
     * Noise: every channel moves by a random amount of up to 40 either way.
     */
    public static Bitmap changeToFlea(Bitmap bitmap) {
        final Random random = new Random();
        return PixelFilter.map(bitmap, c -> {
            int noise = random.nextInt(81) - 40;
            return Color.argb(Color.alpha(c), ConvolutionMatrix.channel(Color.red(c) + noise),
                    ConvolutionMatrix.channel(Color.green(c) + noise), ConvolutionMatrix.channel(Color.blue(c) + noise));
        });
    }
}
