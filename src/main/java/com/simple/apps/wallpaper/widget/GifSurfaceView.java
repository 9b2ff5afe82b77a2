/*
 * Plays a sequence of frames from a CustomGifDecoder, either one GIF or a list of media items, on
 * a SurfaceView, with an optional background, pan offset, zoom, rotation and audio track. Loading
 * resets all state, registers surface callbacks, decodes frame 0 and posts drawFrame to the
 * main-thread handler. Each drawFrame paints the background and the current bitmap, then asks the
 * decoder for the next frame, and its callback reschedules drawFrame after that frame's delay
 * scaled by frameSpeed. While a touch is in progress (startX or startY nonzero), frames are
 * redrawn at the new pan offset but not advanced, and lifting the finger resumes the animation.
 */
package com.simple.apps.wallpaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.cache.util.CacheFactory;
import com.simple.apps.wallpaper.gif.decoder.CustomGifDecoder;
import com.simple.apps.wallpaper.util.GIFManager;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.media.ExMediaPlayer;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Every drawing and scheduling path runs through the shared handler, and each one removes pending
 * drawFrame posts before posting, so at most one drawFrame stays queued.
 */
public class GifSurfaceView extends SurfaceView {
    private ExMediaPlayer audioPlayer;
    private Bitmap bgImage;
    private CacheFactory cacheFactory;
    private Context context;
    private String cacheKey;
    private int bgColor;
    private Bitmap bitmap;
    /**
     * Position of the frame being shown. The decoder callback advances it and wraps it to 0 after
     * the last frame.
     */
    private int frameCount;
    /**
     * A value of 0 means unset and is treated as 1 when drawing. userX and userY are stored
     * already multiplied by this ratio.
     */
    private float frameRatio;
    private int frameRotate;
    private float frameSpeed;
    private float frameZoom;
    private CustomGifDecoder decoder;
    private SurfaceHolder holder;
    private int loopCount;
    /**
     * Frame handed back by decoder.next. The next drawFrame swaps it into bitmap, unless a touch
     * is in progress.
     */
    private Bitmap nextMap;
    /**
     * A GIFManager.Scale constant. Only DEFAULT and the three FIT_TO modes allow panning by touch.
     */
    private int frameScale;
    /**
     * Kept for getFrameDelay and forwarded to the decoder. Per-frame timing here reads
     * decoder.getDelay instead.
     */
    private long frameDelay;
    private int repeatCount;
    /**
     * Last touch point. Both values zero means no touch is in progress.
     */
    private float startX;
    private float startY;
    private final int TOUCH_TOLERANCE = 0;
    /**
     * Pan offset passed to GIFManager.drawImage. It is scaled by frameRatio when stored, see
     * setFrameRatio.
     */
    private float userX;
    private float userY;
    /**
     * Set by init so that any drawFrame still queued returns at once. Only a successful start of
     * loadImage clears it.
     */
    private boolean disableCallback;

    private SurfaceHolder.Callback resetCallback;
    private Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable drawFrame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };

    private final Runnable playAudio = new Runnable() {
        @Override
        public void run() {
            if (MediaStoreItem.isValid(audioItem)) audioPlay();
        }
    };

    /**
     * When the surface is created, drawing starts after 100 ms and audio after 500 ms. When it is
     * destroyed, drawing stops and audio pauses.
     */
    private SurfaceHolder.Callback loadCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            handler.removeCallbacks(drawFrame);
            handler.postDelayed(drawFrame, 100);

            handler.removeCallbacks(playAudio);
            handler.postDelayed(playAudio, 500);
        }

        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            handler.removeCallbacks(drawFrame);
            if (MediaStoreItem.isValid(audioItem)) audioPause();
        }
    };

    /**
     * Starts as an empty item, so the isValid checks skip audio until setAudioItem supplies one.
     */
    private MediaStoreItem audioItem = new MediaStoreItem();

    public GifSurfaceView(Context context, InputStream inputStream) {
        this(context);
        setImage(inputStream);
    }

    public GifSurfaceView(Context context, int resId) {
        this(context);
        setImage(resId);
    }

    /**
     * Defaults: black background, scale 0, normal speed, no rotation, zoom 1, and ratio 0, meaning
     * unset.
     */
    public GifSurfaceView(Context context) {
        super(context);
        this.bgColor = Color.BLACK;
        this.bgImage = null;
        this.frameScale = 0;
        this.frameSpeed = 1.0f;
        this.frameDelay = 1000L;
        this.frameRotate = 0;
        this.frameZoom = 1.0f;
        this.frameRatio = 0.0f;
        this.context = context;
    }

    public GifSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bgColor = Color.BLACK;
        this.bgImage = null;
        this.frameScale = 0;
        this.frameSpeed = 1.0f;
        this.frameDelay = 1000L;
        this.frameRotate = 0;
        this.frameZoom = 1.0f;
        this.frameRatio = 0.0f;
        this.context = context;
    }

    /**
     * Each setter cancels the queued draw and redraws at once, so a change shows without waiting
     * for the current frame's delay.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        this.handler.removeCallbacks(this.drawFrame);
        this.handler.post(this.drawFrame);
    }

    public void setBgImage(Bitmap bitmap) {
        this.handler.removeCallbacks(this.drawFrame);
        this.bgImage = bitmap;
        this.handler.post(this.drawFrame);
    }

    /**
     * Changing the scale mode also moves the pan offset back to the origin.
     */
    public void setFrameScale(int frameScale) {
        this.handler.removeCallbacks(this.drawFrame);
        this.frameScale = frameScale;
        this.userX = 0.0f;
        this.userY = 0.0f;
        this.handler.post(this.drawFrame);
    }

    public void setFrameSpeed(float frameSpeed) {
        this.handler.removeCallbacks(this.drawFrame);
        this.frameSpeed = frameSpeed;
        this.handler.post(this.drawFrame);
    }

    /**
     * The delay is forwarded to the decoder only when one is loaded, truncated to int.
     */
    public void setFrameDelay(long frameDelay) {
        this.handler.removeCallbacks(this.drawFrame);
        this.frameDelay = frameDelay;

        if(decoder != null)this.decoder.setDelay((int)frameDelay);
        this.handler.post(this.drawFrame);
    }

    public void setFrameRotate(int frameRotate) {
        this.handler.removeCallbacks(this.drawFrame);
        this.frameRotate = frameRotate;
        this.handler.post(this.drawFrame);
    }

    public void setFrameZoom(float frameZoom) {
        this.handler.removeCallbacks(this.drawFrame);
        this.frameZoom = frameZoom;
        this.handler.post(this.drawFrame);
    }

    /**
     * Converts the stored offset from the old ratio to the new one. For example, userX 30 at ratio
     * 1.5 becomes 20, then 40 at ratio 2. A new ratio of 0 multiplies the offset to 0.
     */
    public void setFrameRatio(float frameRatio) {
        if (this.frameRatio > 0.0f) {
            this.userX /= this.frameRatio;
            this.userY /= this.frameRatio;
        }
        this.handler.removeCallbacks(this.drawFrame);
        this.frameRatio = frameRatio;
        this.userX *= frameRatio;
        this.userY *= frameRatio;
        this.handler.post(this.drawFrame);
    }

    /**
     * Delay of the current frame times frameSpeed, so a larger speed value plays slower: 40 ms at
     * speed 2 gives 80. A zero frame delay falls back to 150 × frameSpeed. With no decoder, or on
     * an exception, the result is 0.
     */
    private long getPostDelay(){
        long delay = 0;
        try {
            if (this.decoder != null) {
                delay = Math.round(this.decoder.getDelay(this.frameCount) * this.frameSpeed);
                if (delay == 0) delay = Math.round(150 * this.frameSpeed);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return delay;
    }

    /**
     * Clears the bitmap cache and issues a new cache key, then returns every transform and the pan
     * offset to their defaults.
     */
    private void setFrameinit() {
        initCache();
        this.frameScale = 0;
        this.frameSpeed = 1.0f;
        this.frameRotate = 0;
        this.frameZoom = 1.0f;
        this.frameRatio = 0.0f;
        this.userY = 0.0f;
        this.userX = 0.0f;
    }

    /**
     * Full teardown: releases audio, blocks queued draws, recycles all three bitmaps and destroys
     * the decoder. Surface callbacks stay registered.
     */
    public void init(){
        audioRelease();

        this.handler.removeCallbacks(this.drawFrame);
        this.disableCallback = true;

        this.bgColor = Color.BLACK;
        ImageUtil.clearBitmap(this.bgImage);
        this.bgImage = null;

        ImageUtil.clearBitmap(this.bitmap);
        this.bitmap = null;

        ImageUtil.clearBitmap(this.nextMap);
        this.nextMap = null;

        if(decoder != null) decoder.onDestroy();

        this.decoder = null;
        setFrameinit();
        initCache();
    }

    /**
     * A null or empty list returns before anything is reset. Otherwise the view is wiped to black
     * before decoding.
     */
    private void loadImage(ArrayList<MediaStoreItem> listPartsMap) {
        if (listPartsMap == null || listPartsMap.size() == 0) return;

        initReset(Color.BLACK);

        this.handler.removeCallbacks(this.drawFrame);
        this.disableCallback = false;
        this.holder = getHolder();
        // Removing before adding keeps repeated loads from registering loadCallback twice.
        this.holder.removeCallback(this.loadCallback);
        this.holder.addCallback(this.loadCallback);

        this.decoder = new CustomGifDecoder(this.context);
        try {
            MediaStoreItem item = listPartsMap.get(0);
            String type = MediaStoreItem.getExtension(context, item);
            // A single item whose extension contains "gif" is decoded as a GIF. Anything else is
            // read as a list of separate frames.
            if (listPartsMap.size() == 1 && type.toLowerCase().contains("gif")) {
                // When reading fails, a toast is posted and the method returns before any frame is
                // taken or drawFrame is posted.
                if (!this.decoder.read(context, item)) {
                    this.handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(GifSurfaceView.this.context, "Unable to open GIF image...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            } else if (!this.decoder.read(context, listPartsMap)) {
                this.handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(GifSurfaceView.this.context, "Unable to open image...", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.toast_msg_lack_of_memory, Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Frame 0 becomes current, the counters start over and the first draw is queued.
        this.bitmap = this.decoder.getFrame(0);
        this.repeatCount = 0;
        this.frameCount = 0;
        this.handler.post(this.drawFrame);
    }

    public void setImage(ArrayList<MediaStoreItem> listParts){
        try {
            loadImage(listParts);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the list version, but the stream is always decoded as a GIF.
     */
    private void loadImage(InputStream inputStream) {
        initReset(Color.BLACK);

        this.handler.removeCallbacks(this.drawFrame);
        this.disableCallback = false;
        this.holder = getHolder();
        this.holder.removeCallback(this.loadCallback);
        this.holder.addCallback(this.loadCallback);

        this.decoder = new CustomGifDecoder(this.context);
        try {
            if (!this.decoder.read(inputStream)) {
                this.handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(GifSurfaceView.this.context, "Unable to open GIF image...", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.toast_msg_lack_of_memory, Toast.LENGTH_SHORT).show();
                }
            });
        }

        this.bitmap = this.decoder.getFrame(0);
        this.repeatCount = 0;
        this.frameCount = 0;
        this.handler.post(this.drawFrame);
    }

    public void setImage(InputStream inputStream){
        loadImage(inputStream);
    }

    public void setImage(int resId) {
        loadImage(getResources().openRawResource(resId));
    }

    /**
     * The first call obtains the OBJECT cache, and later calls clear it. A fresh time-based key
     * keeps entries from an earlier load from matching.
     */
    public void initCache() {
        if(this.cacheFactory == null){
            this.cacheFactory = CacheFactory.getInstance(this.context, CacheFactory.CacheType.OBJECT);
        }else {
            this.cacheFactory.clearCache();
        }
        this.cacheKey = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Draws one frame and, when no touch is in progress, requests the next one. It relies on a
     * loaded decoder and cache, which loadImage sets up before it clears disableCallback.
     */
    private synchronized void drawFrame(){
        this.handler.removeCallbacks(this.drawFrame);
        if(this.disableCallback) return;
        // Resets whichever offset axis the current scale mode fixes before it is used.
        setUserPoint();

        if(this.holder != null) {
            Canvas canvas = ImageUtil.lockCanvas(this.holder);
            String key = null;
            if(canvas != null) {
                try {
                    long time = System.currentTimeMillis();
                    GIFManager.drawBackground(canvas, this.bgImage, GIFManager.Scale.FIT_TO_AUTO, this.bgColor);

                    // For frame lists, each frame's bitmap is cached under the key plus its index.
                    // The index comes from the decoder's frame object when there is one, otherwise
                    // from the position. On a miss the current bitmap is stored, and on a hit the
                    // cached one is used.
                    if (!this.decoder.isGif) {
                        int index = this.frameCount;
                        CustomGifDecoder.CustomGifFrame customGifFrame = this.decoder.getCustomGifFrame(index);
                        if(customGifFrame != null) index = customGifFrame.index;

                        // %4d pads the index with spaces, so index 7 adds "_   7" to the key.
                        key = String.format(Locale.US, this.cacheKey + "_%4d", index);
                        Bitmap bitmap = this.cacheFactory.getBitmapFromCache(key);
                        if (bitmap == null) {
                            if (this.bitmap != null) {
                                this.cacheFactory.addBitmapToCache(key, this.bitmap);
                            }
                        } else {
                            this.bitmap = bitmap;
                        }
                    }

                    // The next frame is swapped in only when no touch is in progress and the
                    // decoder has delivered one.
                    if (this.startX > 0.0f || this.startY > 0.0f || this.nextMap == null) {

                    } else {
                        // For frame lists with more than one frame, the outgoing bitmap's cache
                        // entry is dropped and the bitmap recycled before it is replaced.
                        if (!this.decoder.isGif && this.decoder.getFrameCount() > 1) {
                            try {
                                if (key != null) this.cacheFactory.removeBitmapToCache(key);
                                ImageUtil.clearBitmap(this.bitmap);
                                this.bitmap = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.bitmap = this.nextMap;
                    }

                    if(this.bitmap != null) {
                        // Effective zoom is frameZoom times the ratio, with 0 read as 1. Zoom 1.5
                        // and ratio 2 draw at 3.
                        GIFManager.drawImage(canvas, this.bitmap, this.frameScale, this.userX, this.userY, this.frameZoom * (this.frameRatio == 0.0f ? 1.0f : this.frameRatio), this.frameRotate);
                    }

                    // During a touch the frame is only posted. Nothing new is requested, so the
                    // animation holds until ACTION_UP reposts drawFrame.
                    if (this.startX > 0.0f || this.startY > 0.0f) {
                        ImageUtil.unlockCanvasAndPost(this.holder, canvas);
                    } else {
                        ImageUtil.unlockCanvasAndPost(this.holder, canvas);
                        this.handler.removeCallbacks(this.drawFrame);
                        // The callback stores the new frame and times the next draw from the delay
                        // of the frame just shown, because the delay is read before frameCount
                        // advances.
                        this.decoder.next(this.context, new CustomGifDecoder.Callback() {
                            @Override
                            public void onCallback(Bitmap bitmap) {
                                nextMap = bitmap;
                                try {
                                    long postTime = System.currentTimeMillis();
                                    long delay = Math.round(decoder.getDelay(frameCount) * frameSpeed);
                                    if (delay == 0) delay = Math.round(150 * frameSpeed);
                                    // With 5 frames, frameCount 4 wraps to 0 and repeatCount goes
                                    // up by one.
                                    if (frameCount < decoder.getFrameCount() - 1) {
                                        frameCount++;
                                    } else {
                                        frameCount = 0;
                                        repeatCount++;
                                    }

                                    // For frame lists, the time spent since this draw began is
                                    // subtracted. A delay of 150 with 40 ms elapsed gives 110, and
                                    // the result is clamped at 0.
                                    if (!decoder.isGif) {
                                        postTime = postTime - time;
                                        delay = delay - postTime;
                                        if (delay < 0) delay = 0;
                                    }

                                    // With no usable bitmap on screen, the next draw is attempted
                                    // immediately.
                                    if (GifSurfaceView.this.bitmap == null || GifSurfaceView.this.bitmap.isRecycled()) delay = 0;

                                    // A single-frame image is drawn once and never rescheduled.
                                    if ((decoder.getFrameCount() - 1 > 0)) {
                                        handler.removeCallbacks(drawFrame);
                                        handler.postDelayed(drawFrame, delay);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ImageUtil.unlockCanvasAndPost(this.holder, canvas);
                }
            }
        }
    }

    /**
     * Asks the decoder to drop its current frame and syncs frameCount to the decoder's index
     * before redrawing. Returns null when there is no decoder or no frames remain.
     */
    public MediaStoreItem removeCurrentFrame() {
        this.handler.removeCallbacks(this.drawFrame);
        MediaStoreItem removeCurrentFrame = null;
        if (this.decoder != null) {
            removeCurrentFrame = this.decoder.removeCurrentFrame();
            this.frameCount = this.decoder.frameIndex;
        }
        this.handler.post(this.drawFrame);
        if (this.decoder != null && this.decoder.getFrameCount() < 1) removeCurrentFrame = null;
        return removeCurrentFrame;
    }

    /**
     * Runs init, then replaces any earlier reset callback with one that repaints the given color
     * on every surface size change. It also paints immediately when a canvas can be locked, which
     * lockCanvas refuses while no surface exists.
     */
    public void initReset(final int color) {
        init();
        this.holder = getHolder();
        if (this.resetCallback != null) this.holder.removeCallback(this.resetCallback);
        this.resetCallback = new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Canvas lockCanvas = surfaceHolder.lockCanvas();
                if(lockCanvas != null) {
                    try {
                        GIFManager.drawBackground(lockCanvas, null, GIFManager.Scale.FIT_TO_WIDTH, color);
                        surfaceHolder.unlockCanvasAndPost(lockCanvas);
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                    }
                }
            }

            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        };
        this.holder.addCallback(this.resetCallback);
        Canvas lockCanvas = this.holder.lockCanvas();
        if (lockCanvas != null) {
            try {
                GIFManager.drawBackground(lockCanvas, null, GIFManager.Scale.FIT_TO_WIDTH, color);
                this.holder.unlockCanvasAndPost(lockCanvas);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * The returned bitmap may later be recycled by drawFrame or init.
     */
    public Bitmap getFrameBitmap() {
        return bitmap;
    }

    /**
     * audioRelease resets the item first, so the new item must be set after it. Playback begins on
     * the next surfaceCreated through playAudio.
     */
    public void setAudioItem(MediaStoreItem item) {
        audioRelease();
        this.audioItem = item;
    }

    /**
     * Any previous player is released, so each call starts a new ExMediaPlayer. A data source is
     * set only when the wrapper reports no underlying player.
     */
    public void audioPlay(){
        if(this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }

        this.audioPlayer = new ExMediaPlayer(this.context);
        this.audioPlayer.setMediaType(ExMediaPlayer.MediaType.AUDIO);

        if(MediaStoreItem.isValid(this.audioItem)) {
            if (this.audioPlayer.getPlayer() == null) this.audioPlayer.setDataSource(this.audioItem);
            this.audioPlayer.play();
        }
    }

    public void audioPause(){
        if(this.audioPlayer != null) this.audioPlayer.pause();
    }

    /**
     * Resetting the item to an empty one makes the isValid checks in playAudio and
     * surfaceDestroyed skip audio until a new item is set.
     */
    public void audioRelease(){
        this.audioItem = new MediaStoreItem();
        if(this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
    }

    /**
     * Only the four pan-capable scale modes consume touches. DOWN records the start point, MOVE
     * shifts the offset by the drag, UP clears the start point and resumes the animation, and any
     * other action is swallowed.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        switch (this.frameScale) {
            case GIFManager.Scale.DEFAULT:
            case GIFManager.Scale.FIT_TO_WIDTH:
            case GIFManager.Scale.FIT_TO_HEIGHT:
            case GIFManager.Scale.FIT_TO_AUTO:
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Move the user offset by the drag distance since the last touch point
                            if (Math.abs(this.startX - x) > 0 || Math.abs(this.startY - y) > 0) {
                                // Both branches of each axis add the signed drag distance.
                                // Dragging from x 100 to 80 subtracts 20 from userX.
                                if (this.startX > x) {
                                    this.userX -= this.startX - x;
                                } else {
                                    this.userX += x - this.startX;
                                }
                                if (this.startY < y) {
                                    this.userY += y - this.startY;
                                } else {
                                    this.userY -= this.startY - y;
                                }
                            }
                        } else {
                            return true;
                        }
                    } else {
                        clearStartPoint();
                        this.handler.removeCallbacks(this.drawFrame);
                        // The animation resumes after the current frame's own delay rather than at
                        // once.
                        this.handler.postDelayed(this.drawFrame, getPostDelay());
                        return true;
                    }
                } else {
                    setUserNavi(x, y);
                    return true;
                }
                // Moving the start point to the current position makes the next MOVE add only the
                // new distance. The redraw sees a touch in progress, so the frame is not advanced.
                setUserNavi(x, y);
                this.handler.removeCallbacks(this.drawFrame);
                this.handler.post(this.drawFrame);
                return true;
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    private void clearStartPoint() {
        this.startY = 0.0f;
        this.startX = 0.0f;
    }

    private void setUserNavi(float x, float y) {
        this.startX = x;
        this.startY = y;
    }

    /**
     * FIT_TO_WIDTH fixes the horizontal offset, and FIT_TO_HEIGHT or FIT_TO_AUTO fix the vertical
     * one, so panning happens only along the free axis.
     */
    private void setUserPoint() {
        int scale = this.frameScale;
        if (scale == GIFManager.Scale.FIT_TO_WIDTH) this.userX = 0.0f;
        if (scale == GIFManager.Scale.FIT_TO_HEIGHT || scale == GIFManager.Scale.FIT_TO_AUTO) this.userY = 0.0f;
    }

    public long getFrameDelay() {
        return this.frameDelay;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public Bitmap getBgImage() {
        return this.bgImage;
    }

    public int getFrameRotate() {
        return this.frameRotate;
    }

    public float getFrameRatio() {
        return this.frameRatio;
    }

    public int getFrameScale() {
        return this.frameScale;
    }

    public float getFrameSpeed() {
        return this.frameSpeed;
    }

    public float getFrameZoom() {
        return this.frameZoom;
    }

    /**
     * Divides out frameRatio, with 0 read as 1, and returns the offset in unscaled units, the
     * inverse of setUserX.
     */
    public float getUserX() {
        return this.userX / (this.frameRatio == 0.0f ? 1.0f : this.frameRatio);
    }

    public float getUserY() {
        return this.userY / (this.frameRatio == 0.0f ? 1.0f : this.frameRatio);
    }

    /**
     * The offset is stored multiplied by frameRatio, matching the division in getUserX(); a ratio
     * of 0 counts as 1, as in drawing.
     */
    public void setUserX(float x) {
        this.userX = x * (this.frameRatio == 0.0f ? 1.0f : this.frameRatio);
    }

    /**
     * Same scaling as setUserX, applied to the vertical offset.
     */
    public void setUserY(float y) {
        this.userY = y * (this.frameRatio == 0.0f ? 1.0f : this.frameRatio);
    }
}
