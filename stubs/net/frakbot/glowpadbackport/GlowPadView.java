/*
 * Stand-in for the GlowPad widget library, which no registry serves here. A small working view:
 * a handle in the middle, the targets from the layout's targetDrawables array on a ring around
 * it; dragging the handle onto a target and letting go calls onTrigger with that target's index.
 */
package net.frakbot.glowpadbackport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {

    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private static final long PING_MILLIS = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] targetIds = new int[0];
    private Drawable[] targets = new Drawable[0];
    private OnTriggerListener listener;
    private boolean vibrateEnabled;
    private boolean grabbed;
    private float handleX, handleY;
    private long pingStart;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = getResources().getIdentifier("targetDrawables", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            int arrayId = a.getResourceId(0, 0);
            a.recycle();
            if (arrayId != 0) setTargetResources(arrayId);
        }
    }

    private void setTargetResources(int arrayId) {
        TypedArray array = getResources().obtainTypedArray(arrayId);
        targetIds = new int[array.length()];
        targets = new Drawable[array.length()];
        for (int i = 0; i < targetIds.length; i++) {
            targetIds[i] = array.getResourceId(i, 0);
            targets[i] = targetIds[i] == 0 ? null : getContext().getDrawable(targetIds[i]);
        }
        array.recycle();
        invalidate();
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public int getResourceIdForTarget(int index) {
        return index >= 0 && index < targetIds.length ? targetIds[index] : 0;
    }

    /** Flashes the ring for a moment, to show where to drag. */
    public void ping() {
        pingStart = SystemClock.uptimeMillis();
        invalidate();
    }

    private float targetRadius() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - targetRadius();
    }

    private float targetX(int i) {
        return getWidth() / 2f + ringRadius() * (float) Math.cos(2 * Math.PI * i / targets.length);
    }

    private float targetY(int i) {
        return getHeight() / 2f - ringRadius() * (float) Math.sin(2 * Math.PI * i / targets.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = targetRadius();
        boolean pinging = SystemClock.uptimeMillis() - pingStart < PING_MILLIS;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 8);
        paint.setColor(pinging || grabbed ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, ringRadius(), paint);
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == null) continue;
            targets[i].setBounds((int) (targetX(i) - r), (int) (targetY(i) - r), (int) (targetX(i) + r), (int) (targetY(i) + r));
            targets[i].draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grabbed ? Color.WHITE : Color.LTGRAY);
        canvas.drawCircle(grabbed ? handleX : cx, grabbed ? handleY : cy, r, paint);
        if (pinging) postInvalidateDelayed(PING_MILLIS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) > targetRadius() * 2) return false;
                grabbed = true;
                if (vibrateEnabled) {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) vibrator.vibrate(20);
                }
                if (listener != null) {
                    listener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
                    listener.onGrabbedStateChange(this, OnTriggerListener.CENTER_HANDLE);
                }
                // falls through: the handle starts under the finger
            case MotionEvent.ACTION_MOVE:
                handleX = x;
                handleY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) return false;
                grabbed = false;
                int hit = -1;
                for (int i = 0; i < targets.length && event.getActionMasked() == MotionEvent.ACTION_UP; i++) {
                    if (Math.hypot(x - targetX(i), y - targetY(i)) <= targetRadius() * 1.5f) hit = i;
                }
                invalidate();
                if (listener != null) {
                    if (hit >= 0) listener.onTrigger(this, hit);
                    listener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
                    listener.onGrabbedStateChange(this, OnTriggerListener.NO_HANDLE);
                    // This stub runs no release animation, so onFinishFinalAnimation is called
                    // straight after onReleased and onGrabbedStateChange in the same touch event,
                    // whereas the library's view calls it only once its final release animation
                    // has ended.
                    listener.onFinishFinalAnimation();
                }
                return true;
            default:
                return true;
        }
    }
}
