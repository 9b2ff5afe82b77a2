/*
 * Plays a decoded GIF on a SurfaceHolder from a worker thread, drawing a fitted background and the
 * current frame into each locked canvas. loadImage decodes a stream with GIFDecoder and calls
 * start, which replaces any running worker with a new thread executing run. run walks the frames,
 * transforming each once and keeping it in a memory cache keyed per frame, then sleeps for the
 * frame's delay times frameSpeed. Surface callbacks start and stop the worker, while the setters
 * change fields the worker reads.
 */
package com.simple.apps.wallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.cache.util.CacheFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GIFRunnable implements Runnable, SurfaceHolder.Callback {

    /**
     * Cleared by stop to end the frame loop; volatile because the worker reads it while another
     * thread writes it.
     */
    private volatile boolean isRunning = true;
    /**
     * Set by init and cleared only by a successful loadImage; while set, run returns at once
     * without drawing.
     */
    private boolean disableCallback;

    private Context context;
    private SurfaceHolder holder;
    private CacheFactory cacheFactory;
    private String imageCacheKey;

    private int bgColor;
    private Bitmap bgImage, bitmap;

    private int frameScale = GIFManager.Scale.DEFAULT;
    private float frameSpeed = GIFManager.Speed.DEFAULT;
    private int frameRotate = GIFManager.Rotate.DEFAULT;
    private float frameZoom = GIFManager.Zoom.DEFAULT;
    private float frameRatio = 0;

    private GIFDecoder decoder;
    private Thread thread;

    private int totalFrameCount;
    private int loopCount;

    /**
     * A fresh time-based key plus a cleared cache makes every later lookup miss, so frames are
     * rebuilt with the current settings.
     */
    private void imageCacheInit() {
        imageCacheKey = String.valueOf(System.currentTimeMillis());
        cacheFactory.clearCache();
    }

    /**
     * start calls this too, so every start resets scale, speed, rotation, zoom and ratio to
     * defaults and drops cached frames, including the restart from surfaceChanged.
     */
    private void setFrameinit() {
        imageCacheInit();

        this.frameScale = GIFManager.Scale.DEFAULT;
        this.frameSpeed = GIFManager.Speed.DEFAULT;
        this.frameRotate = GIFManager.Rotate.DEFAULT;
        this.frameZoom = GIFManager.Zoom.DEFAULT;
        this.frameRatio = 0;
    }

    /**
     * The worker is stopped before the bitmaps and decoder it reads are released, and drawing
     * stays disabled until the next loadImage.
     */
    public void init() {

        if (thread != null) stop();

        this.disableCallback = true;
        this.bgColor = GIFManager.Color.DEFAULT;

        ImageUtil.clearBitmap(bgImage);
        this.bgImage = null;
        ImageUtil.clearBitmap(bitmap);
        this.bitmap = null;

        setFrameinit();

        if (decoder != null) decoder.onDestroy();
        this.decoder = new GIFDecoder(context);
    }

    public GIFRunnable(Activity context, SurfaceHolder holder) {
        this.bgColor = GIFManager.Color.DEFAULT;
        this.bgImage = null;

        this.context = context;
        this.holder = holder;

        // run treats a null lookup right after adding a bitmap as the cache being over its limit.
        cacheFactory = CacheFactory.getInstance(context, CacheFactory.CacheType.MEMORY);

        holder.addCallback(this);
    }

    public void loadImage(InputStream inputStream) {
        if (thread != null) stop();
        if (decoder != null) decoder.onDestroy();

        decoder = new GIFDecoder(context);

        try {
            // A non-zero status, or OutOfMemoryError, means decoding failed and playback is not
            // started.
            if (decoder.read(inputStream) != 0) {
                Toast.makeText(context, "Unable to open GIF image...", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Toast.makeText(context, R.string.toast_msg_lack_of_memory, Toast.LENGTH_SHORT).show();
            return;
        }

        disableCallback = false;
        // Frame 0 is the starting bitmap; run transforms it and then advances with decoder.next()
        // after each frame.
        bitmap = decoder.getFrame(0);

        totalFrameCount = decoder.getFrameCount();
        loopCount = decoder.getLoopCount();

        setFrameinit();
        start();
    }

    public void run() {

        if (disableCallback) return;

        // The outer loop replays all frames until isRunning is cleared; the inner loop checks it
        // too, so playback can end mid-cycle.
        while (true) {

            for (int i = 0; i < totalFrameCount && isRunning; i++) {

                Canvas c = holder.lockCanvas();

                if (c != null) {
                    try {
                        String cacheKey = String.format(Locale.US, imageCacheKey);
                        // A cached background overrides bgImage, so a bgImage set later is only
                        // taken up after the cache is cleared.
                        Bitmap cacheBitmap = cacheFactory.getBitmapFromCache(cacheKey);
                        if (cacheBitmap != null) {
                            bgImage = cacheBitmap;
                        } else {
                            if (bgImage != null)
                                cacheFactory.addBitmapToCache(cacheKey, bgImage);
                        }

                        // The constant 3 is Scale.FIT_TO_AUTO, so the background covers the
                        // canvas; with no background image only bgColor is painted.
                        GIFManager.drawBackground(c, bgImage, 3, bgColor);
                        // The %4d pads the index to four characters, so frame 7 uses the key, an
                        // underscore, three spaces and 7.
                        cacheKey = String.format(Locale.US, imageCacheKey + "_" + "%4d", i);
                        cacheBitmap = cacheFactory.getBitmapFromCache(cacheKey);
                        if (cacheBitmap == null) {

                            try {
                                // Steps apply in order to the previous result: rotation, then
                                // frameRatio when positive, then frameZoom.
                                bitmap = ImageUtil.getRotatedBitmap(bitmap, frameRotate);

                                if (frameRatio > 0) {
                                    bitmap = ImageUtil.getZoomedBitmap(bitmap, frameRatio, frameRatio);
                                }

                                bitmap = ImageUtil.getZoomedBitmap(bitmap, frameZoom, frameZoom);

                                if (bitmap != null)
                                    cacheFactory.addBitmapToCache(cacheKey, bitmap);

                                if (cacheFactory.getBitmapFromCache(cacheKey) == null)
                                    throw new Exception("Exceed cache max memory...");
                            } catch (Exception e) {
                                // step the zoom down and go on with the next frame, or end this
                                // run once the zoom is down to 0
                                if (frameZoom > 0) {
                                    // Each failure lowers the zoom by 0.125 and moves on without
                                    // drawing or sleeping; from 1.0, eight failures reach 0 and
                                    // the next ends the run.
                                    setFrameZoom(frameZoom - GIFManager.Zoom.INTERVAL);
                                    bitmap = decoder.next();
                                    holder.unlockCanvasAndPost(c);
                                    continue;
                                } else {
                                    e.printStackTrace();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, R.string.toast_msg_can_not_zoom, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Posted here because the return bypasses the unlock at the end of
                                // the loop body.
                                holder.unlockCanvasAndPost(c);
                                return;
                            }
                        }else{
                            bitmap = cacheBitmap;
                        }

                        if(bitmap == null) throw new Exception("Unable to open GIF image...");

                        GIFManager.drawImage(c, bitmap, frameScale);

                        bitmap = decoder.next();

                        // Example: a 100 ms frame delay with frameSpeed 0.5 sleeps 50 ms.
                        long speed = Math.round(decoder.getDelay(i) * frameSpeed);
                        try {
                            Thread.sleep(speed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        // Any other failure draws the placeholder asset centred and stops playback
                        // from this same thread.
                        try (InputStream noImageStream = context.getAssets().open("no_image.png")) {
                            Bitmap noImage = BitmapFactory.decodeStream(noImageStream);
                            GIFManager.drawImage(c, noImage, GIFManager.Scale.CENTER);
                        } catch (IOException exception) {
                        } finally {
                            stop();
                        }
                    }

                    holder.unlockCanvasAndPost(c);
                }
            }

            if (isRunning == false || Thread.currentThread().isInterrupted()) {
                break;
            }
        }
    }

    public void start() {
        // The previous worker is stopped and joined first, so only one thread draws to the holder.
        if (thread != null) stop();
        isRunning = true;

        setFrameinit();

        thread = new Thread(this);
        thread.start();
    }

    public void stop() { // 종료
        // Another caller waits for the thread to end, so no new one starts while it draws; the
        // thread itself only stops.
        isRunning = false;
        Thread running = thread;
        if (running != null) {
            running.interrupt();
            thread = null;
            // Joining the current thread would never return, which is the case when run calls stop
            // after a failure.
            if (running != Thread.currentThread()) {
                try {
                    running.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on every size or format change, and Android calls it at least once after creation, so
     * surfaceCreated does nothing.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        start();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    public int getBgColor() {
        return bgColor;
    }

    public Bitmap getBgImage() {
        return bgImage;
    }

    public Bitmap getFrameBitmap() {
        return bitmap;
    }

    public float getFrameRatio() {
        return frameRatio;
    }

    public int getFrameRotate() {
        return frameRotate;
    }

    public int getFrameScale() {
        return frameScale;
    }

    public float getFrameSpeed() {
        return frameSpeed;
    }

    public float getFrameZoom() {
        return frameZoom;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgImage(Bitmap bgImage) {
        this.bgImage = bgImage;
    }

    public void setFrameRatio(float frameRatio) {
        this.frameRatio = frameRatio;
    }

    /**
     * Cached frames keep the settings they were built with; new rotation, ratio or zoom values
     * apply only to frames not yet cached.
     */
    public void setFrameRotate(int frameRotate) {
        this.frameRotate = frameRotate;
    }

    public void setFrameScale(int frameScale) {
        this.frameScale = frameScale;
    }

    public void setFrameSpeed(float frameSpeed) {
        this.frameSpeed = frameSpeed;
    }

    public void setFrameZoom(float frameZoom) {
        this.frameZoom = frameZoom;
    }
}
