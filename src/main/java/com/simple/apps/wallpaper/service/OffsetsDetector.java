package com.simple.apps.wallpaper.service;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * For launchers that report no wallpaper offsets: turns horizontal drags across the screen into
 * an x offset from 0 to 1, one step of 1/screens per screen, and reports it. A drag that is let go
 * settles on the nearest step. The offset starts in the middle, 0.5.
 */
public class OffsetsDetector {

    public interface OnOffsetsListener {
        void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep);
    }

    private OnOffsetsListener listener;
    /** With inverted, dragging to the right moves the offset to the right too. */
    private final boolean inverted;
    private final int touchSlop;
    private int screenWidth;
    private int screens = 4;
    private float offsetXCurrent = 0.5f;
    private float downX;
    private float downOffset;
    private boolean dragging;
    private boolean visible = true;

    public OffsetsDetector(Context context, OnOffsetsListener listener, boolean inverted) {
        this.listener = listener;
        this.inverted = inverted;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreens(int screens) {
        if (screens > 0) {
            this.screens = screens;
        }
    }

    public float getOffsetXCurrent() {
        return offsetXCurrent;
    }

    /**
     * A hidden wallpaper drops the drag in progress.
     */
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (!visible && dragging) {
            dragging = false;
            setOffset(step(offsetXCurrent));
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (!visible || screenWidth <= 0) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offsetXCurrent;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) < touchSlop) {
                    break;
                }
                dragging = true;
                // one screen width of drag moves one screen, 1/screens of the offset
                setOffset(downOffset + (inverted ? dx : -dx) / screenWidth / screens);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOffset(step(offsetXCurrent));
                }
                break;
        }
    }

    public void onDestroy() {
        listener = null;
    }

    private float step(float offset) {
        return Math.round(offset * screens) / (float) screens;
    }

    private void setOffset(float offset) {
        offsetXCurrent = Math.max(0f, Math.min(1f, offset));
        if (listener != null) {
            listener.onOffsetsChanged(offsetXCurrent, 0.5f, 1f / screens, 0f);
        }
    }
}
