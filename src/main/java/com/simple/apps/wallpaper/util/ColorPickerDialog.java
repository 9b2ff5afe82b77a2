/*
 * Builds a dialog whose layout is a colour swatch over four 0–255 sliders in alpha, red, green,
 * blue order; each slider change recomputes the ARGB colour from all four sliders and repaints the
 * swatch. The alpha slider starts hidden.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A colour picker: a swatch of the colour over sliders for red, green and blue, and for alpha
 * once setAlphaSliderVisible(true) shows it.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final View swatch;
    /**
     * Index 0 is alpha, then red, green and blue, matching the channels array and the argument
     * order in getColor.
     */
    private final SeekBar[] sliders = new SeekBar[4];
    /**
     * Background of each slider, by the same index as sliders.
     */
    private static final int[] SLIDER_COLORS = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};

    public ColorPickerDialog(Activity activity, int initialColor) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtil.getDpToPix(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        swatch = new View(activity);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getDpToPix(activity, 48)));
        int[] channels = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = new SeekBar(activity);
            sliders[i].setMax(255);
            sliders[i].setProgress(channels[i]);
            sliders[i].setBackgroundColor(SLIDER_COLORS[i]);
            // The listener is attached after setProgress, so the initial values trigger no
            // repaint; the swatch is painted once after the loop instead.
            sliders[i].setOnSeekBarChangeListener(this);
            layout.addView(sliders[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getDpToPix(activity, 36)));
        }
        // Hidden but still holding the initial alpha, so getColor keeps that alpha until the
        // slider is shown and moved.
        sliders[0].setVisibility(View.GONE);
        swatch.setBackgroundColor(getColor());
        setView(layout);
    }

    public void setAlphaSliderVisible(boolean visible) {
        sliders[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getColor() {
        // E.g. sliders at 255, 255, 0, 0 give opaque red.
        return Color.argb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress(), sliders[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (swatch != null) {
            swatch.setBackgroundColor(getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
