/*
 * Draws a bitmap onto an Android Canvas according to a scale mode, with optional background fill,
 * offset, zoom and rotation, and holds the option constants that callers store and pass back in.
 * The drawBackground overloads fill the canvas with a colour and then delegate to drawImage. The
 * shorter drawImage overloads fill in defaults and all reach the seven-argument drawImage. That
 * method builds one Matrix per call that rotates about the bitmap centre, then scales, then
 * translates, and frameScale selects how the scale and offset are computed.
 */
package com.simple.apps.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class GIFManager {

    static public class Color {
        static public final int DEFAULT = 0xFF000000;
    }

    /**
     * DEFAULT is the zoom drawImage uses when none is given; INTERVAL is the step the runnable
     * subtracts from its zoom each time a scaled frame cannot be cached.
     */
    static public class Zoom {
        static public final float DEFAULT = 1.0f;
        static public final float INTERVAL = 0.125f;
    }

    static public class Scroll {
        static public final boolean DEFAULT = false;
    }

    /**
     * Rotation angles in degrees; drawImage swaps the bitmap's width and height in its scale
     * formulas only for exactly 90 and 270.
     */
    static public class Rotate {
        static public final int DEFAULT = 0;
        static public final int ROTATE_90 = 90;
        static public final int ROTATE_180 = 180;
        static public final int ROTATE_270 = 270;
    }

    static public class Delay {
        static public final long DEFAULT = 1000;
        static public final long SEC_3 = 3000;
        static public final long SEC_5 = 5000;
        static public final long SEC_10 = 10000;
        static public final long SEC_30 = 30000;
        static public final long SEC_60 = 60000;
    }

    /**
     * Multipliers the runnable applies to each frame's own delay, so values below 1 play faster:
     * with a 100 ms frame delay, FASTEST (0.25) waits 25 ms and SLOWEST (4.0) waits 400 ms.
     */
    static public class Speed {
        static public final float DEFAULT = 1.0f;
        static public final float FASTEST = 0.25f;
        static public final float FAST = 0.5f;
        static public final float SLOW = 2.0f;
        static public final float SLOWEST = 4.0f;
        static public final float MAX = 0.125f;
        static public final float MIN = 8.0f;
    }

    /**
     * Values for drawImage's frameScale argument; DEFAULT and CENTER take the same branch, and any
     * value outside this set falls to the switch's default branch.
     */
    static public class Scale {
        static public final int DEFAULT = 0;
        static public final int FIT_TO_WIDTH = 1;
        static public final int FIT_TO_HEIGHT = 2;
        static public final int FIT_TO_AUTO = 3;
        static public final int FULLSCREEN = 4;
        static public final int CENTER = 5;
        static public final int CENTER_CROP = 6;
        static public final int TILE = 7;
    }

    static public void drawBackground(Canvas canvas, Bitmap bitmap, int frameScale) {
        drawBackground(canvas, bitmap, frameScale, Color.DEFAULT);
    }

    static public void drawBackground(Canvas canvas, Bitmap bitmap, int frameScale, int backgroundColor) {
        drawBackground(canvas, bitmap, frameScale, backgroundColor, 0, 0);
    }

    /**
     * The colour fill happens even when drawImage then returns early for a null or recycled
     * bitmap, so a missing image still paints the canvas with the colour.
     */
    static public void drawBackground(Canvas canvas, Bitmap bitmap, int frameScale, int backgroundColor, float translateX, float translateY) {
        canvas.drawColor(backgroundColor);

        drawImage(canvas, bitmap, frameScale, translateX, translateY);
    }

    static public void drawImage(Canvas canvas, Bitmap bitmap, int frameScale) {
        drawImage(canvas, bitmap, frameScale, 0, 0);
    }

    static public void drawImage(Canvas canvas, Bitmap bitmap, int frameScale, float zoom) {
        drawImage(canvas, bitmap, frameScale, 0, 0, zoom, 0);
    }

    static public void drawImage(Canvas canvas, Bitmap bitmap, int frameScale, float translateX, float translateY) {
        drawImage(canvas, bitmap, frameScale, translateX, translateY, Zoom.DEFAULT, 0);
    }

    static public void drawImage(Canvas canvas, Bitmap bitmap, int frameScale, float translateX, float translateY, float zoom, float rotateDegree) {
        // A null canvas, a null bitmap or a recycled bitmap draws nothing, since drawing a
        // recycled bitmap would throw.
        if (canvas == null || bitmap == null || bitmap.isRecycled()) return;

        float scaleXY = 1, startX = 0, startY = 1;

        Matrix matrix = new Matrix();
        // Rotation is added first, around the bitmap's own centre, so the later scale and
        // translate act on the already rotated image.
        matrix.postRotate(rotateDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        switch (frameScale) {
            case Scale.FIT_TO_WIDTH:
                // Example: canvas 1080x1920 and bitmap 540x300 give scale 2.0, a scaled height of
                // 600 and startY (1920-600)/2 = 660 with startX 0, so the image spans the width
                // and is centred vertically.
                scaleXY = (float) (canvas.getWidth()) / bitmap.getWidth();
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleXY = (float) (canvas.getWidth()) / bitmap.getHeight();
                }
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * scaleXY) * 0.5f;
                startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * scaleXY) * 0.5f;
                // Adding 0.5 and truncating rounds a positive offset to the nearest whole pixel,
                // e.g. 12.6 becomes 13.
                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(scaleXY, scaleXY);
                matrix.postTranslate(startX + translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);
                break;
            case Scale.FIT_TO_HEIGHT:
                scaleXY = (float) (canvas.getHeight()) / bitmap.getHeight();
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleXY = (float) (canvas.getHeight()) / bitmap.getWidth();
                }
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * scaleXY) * 0.5f;
                startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * scaleXY) * 0.5f;
                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(scaleXY, scaleXY);
                matrix.postTranslate(startX + translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);

                break;
            case Scale.FIT_TO_AUTO:
                // The larger of the two ratios makes the image cover the canvas both ways,
                // cropping the overflow: bitmap 500x1000 on 1080x1920 gives max(2.16, 1.92) =
                // 2.16, an image 1080x2160 and startY -120.
                scaleXY = Math.max((float) (canvas.getWidth()) / bitmap.getWidth(), (float) (canvas.getHeight()) / bitmap.getHeight());
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleXY = Math.max((float) (canvas.getWidth()) / bitmap.getHeight(), (float) (canvas.getHeight()) / bitmap.getWidth());
                }
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * scaleXY) * 0.5f;
                startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * scaleXY) * 0.5f;
                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(scaleXY, scaleXY);
                matrix.postTranslate(startX + translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);
                break;

            case Scale.FULLSCREEN:
                // Width and height are scaled separately, so the image is stretched to the canvas
                // size without keeping its aspect ratio.
                float scaleX = (float) (canvas.getWidth()) / bitmap.getWidth();
                float scaleY = (float) (canvas.getHeight()) / bitmap.getHeight();
                if (rotateDegree == 90 || rotateDegree == 270) {
                    scaleX = (float) (canvas.getWidth()) / bitmap.getHeight();
                    scaleY = (float) (canvas.getHeight()) / bitmap.getWidth();
                }
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * scaleY) * 0.5f;
                startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * scaleX) * 0.5f;
                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(scaleX, scaleY);
                matrix.postTranslate(startX + translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);
                break;

            case Scale.CENTER_CROP:

                // Compares aspect ratios by integer cross-multiplication: a relatively wider
                // bitmap is scaled to the canvas height and centred horizontally, otherwise it is
                // scaled to the width and centred vertically with startX left at 0. Example:
                // 400x300 on 1080x1920 gives 768000 > 324000, scale 6.4, width 2560, startX -740.
                if (bitmap.getWidth() * canvas.getHeight() > canvas.getWidth() * bitmap.getHeight()) {
                    scaleXY = (float) (canvas.getHeight()) / bitmap.getHeight();
                    startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * scaleXY) * 0.5f;
                    startY = 0f;
                } else {
                    scaleXY = (float) (canvas.getWidth()) / bitmap.getWidth();
                    startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * scaleXY) * 0.5f;
                }

                // Unlike the other modes, the caller's offset is added before rounding, and
                // rotateDegree does not change the scale here.
                startX += translateX;
                startY += translateY;
                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(scaleXY, scaleXY);
                matrix.postTranslate(startX, startY);
                canvas.drawBitmap(bitmap, matrix, paint);

                break;

            case Scale.DEFAULT:
            case Scale.CENTER:
                // Centres the bitmap after multiplying its size by zoom, e.g. a 200x100 bitmap at
                // zoom 2.0 on a 1080x1920 canvas starts at (340, 860).
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * zoom) * 0.5f;
                startX = (float) (canvas.getWidth() - (float) (bitmap.getWidth()) * zoom) * 0.5f;

                startX = (int) (startX + 0.5f);
                startY = (int) (startY + 0.5f);
                matrix.postScale(zoom, zoom);
                matrix.postTranslate(startX + translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);
                break;

            case Scale.TILE:

                // One more tile than fits whole in each direction covers the last partial strip:
                // width 1080 over bitmap width 500 gives 1080/500 + 1 = 3 columns spanning 1500
                // pixels. Tiles start at the canvas origin and ignore zoom and the translate
                // arguments.
                int boundX = canvas.getWidth() / bitmap.getWidth() + 1;
                int boundY = canvas.getHeight() / bitmap.getHeight() + 1;

                for (int y = 0; y < boundY; y++) {
                    for (int x = 0; x < boundX; x++) {
                        // each tile is offset from the base matrix, not from the previous tile
                        Matrix tileMatrix = new Matrix(matrix);
                        tileMatrix.postTranslate(bitmap.getWidth() * x, bitmap.getHeight() * y);
                        canvas.drawBitmap(bitmap, tileMatrix, paint);
                    }
                }
                break;

            default:
                // Any other frameScale value centres vertically only; the left edge sits at
                // translateX.
                startY = (float) (canvas.getHeight() - (float) (bitmap.getHeight()) * zoom) * 0.5f;

                startY = (int) (startY + 0.5f);
                matrix.postScale(zoom, zoom);
                matrix.postTranslate(translateX, startY + translateY);
                canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
