/*
 * Plays a decoded GIF on a SurfaceHolder from a worker thread, frame by frame, over a background
 * color and an optional background image. loadImage reads the stream into a fresh GIFDecoder, then
 * start spawns the thread. run draws each frame and caches its rotated and zoomed copy in a memory
 * cache, under a key that every setFrameinit makes anew, then sleeps for the frame delay times the
 * speed factor. The surface callbacks start the thread on surfaceChanged and stop it on
 * surfaceDestroyed, and each start first stops and joins any older thread.
 */
package com.simple.apps.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.cache.utils.CacheFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * ＧＩＦ画像再生用スレッド<br>
 * このＧＩＦ再生スレッドは「run()」で無限ループしているので、<br>
 * デッドロックを回避するため、停止・再スタートの際には <br>
 * 必ず必ず必ず、「stop()」メソッドで呼び出し元スレッドから停止処理をしてから<br>
 * 新しいスレッドで「start()」メソッドをスタートすること。<br>
 */
public class GIFRunnable implements Runnable, SurfaceHolder.Callback {
	
	/**
	 * Prefix of every cache key: the background is stored under the bare key, and frame n under
	 * the key plus "_" and n padded to four places. A new value from imageCacheInit leaves old
	 * entries unreachable, and the cache is cleared as well.
	 */
	private String imageCacheKey;
	
	private Thread thread;
	/**
	 * Volatile because stop() writes it from the caller's thread while run() reads it; the sleep's
	 * InterruptedException clears the interrupt flag, so this flag is what ends the loop.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Set by init() and cleared only after a successful read; while set, run() returns at once, so
	 * surface restarts draw nothing.
	 */
	private boolean disableCallback;
	
	/**
	 * Between frames this holds the decoder's next raw frame; run() swaps it for the rotated and
	 * zoomed copy, or a cached one, before drawing.
	 */
	private Bitmap bitmap; // current image
	private int totalFrameCount; // total frame count
	private int loopCount; // loop count
	
	private GIFDecoder decoder; // result of decoder
	private Context context;
	private SurfaceHolder holder;
	private CacheFactory cacheFactory;
	
	/** 背景色 */
	private int bgColor = GIFManager.Color.DEFAULT;
	/** 背景画像 */
	private Bitmap bgImage = null;
	/** フレーム表示スケール */
	private int frameScale = GIFManager.Scale.DEFAULT;
	/** フレーム再生速度 */
	private float frameSpeed = GIFManager.Speed.DEFAULT;
	/** フレーム回転角度 */
	private int frameRotate = GIFManager.Rotate.DEFAULT;
	/** フレーム拡大縮小 */
	private float frameZoom = GIFManager.Zoom.DEFAULT;
	/** フレーム画像表示サイズ */
	private float frameRatio = 0f;
	
	/**
	 * Registering as the holder's callback lets surface changes start and stop playback. run()
	 * casts the context back to Activity for runOnUiThread.
	 */
	public GIFRunnable(final Activity context, SurfaceHolder holder) {
		this.context = context;
		this.holder = holder;
		this.cacheFactory = CacheFactory.getInstance(context, CacheFactory.CacheType.MEMORY);
		this.holder.addCallback(this);
	}
	
	private void imageCacheInit() {
		/* Cache Key 情報を初期化 */
		imageCacheKey = String.valueOf(System.currentTimeMillis());
		cacheFactory.clearCache();
	}
	
	/**
	 * 再生中の画像
	 */
	public Bitmap getFrameBitmap() {
		return bitmap;
	}
	
	/**
	 * 背景色を取得する
	 */
	public int getBgColor() {
		return bgColor;
	}
	
	/**
	 * 背景色を設定する
	 */
	public void setBgColor(int color) {
		bgColor = color;
	}
	
	/**
	 * 背景画像を取得する
	 */
	public Bitmap getBgImage() {
		return bgImage;
	}
	
	/**
	 * 背景画像を設定する
	 */
	public void setBgImage(Bitmap image) {
		bgImage = image;
	}
	
	/**
	 * 画像表示スケールを取得する
	 */
	public int getFrameScale() {
		return frameScale;
	}
	
	/**
	 * 画像表示スケールを設定する
	 */
	public void setFrameScale(int scale) {
		frameScale = scale;
	}
	
	/**
	 * 画像再生速度を取得する
	 */
	public float getFrameSpeed() {
		return frameSpeed;
	}
	
	/**
	 * 画像再生速度を設定する
	 */
	public void setFrameSpeed(float speed) {
		frameSpeed = speed;
	}
	
	/**
	 * 画像表示回転角度を取得する
	 */
	public int getFrameRotate() {
		return frameRotate;
	}
	
	/**
	 * 画像表示回転角度を設定する
	 */
	public void setFrameRotate(int rotate) {
		frameRotate = rotate;
	}
	
	/**
	 * 画像表示拡大縮小を取得する
	 */
	public float getFrameZoom() {
		return frameZoom;
	}
	
	/**
	 * 画像表示拡大縮小を設定する
	 */
	public void setFrameZoom(float zoom) {
		frameZoom = zoom;
	}
	
	/**
	 * 画像表示サイズを取得する
	 */
	public float getFrameRatio() {
		return frameRatio;
	}
	
	/**
	 * 画像表示サイズを設定する
	 */
	public void setFrameRatio(float ratio) {
		frameRatio = ratio;
	}
	
	/**
	 * Called by init(), loadImage() and every start(), so each start empties the cache and puts
	 * scale, speed, rotation, zoom and ratio back to their defaults.
	 */
	private void setFrameinit() {
		imageCacheInit();
		frameScale = GIFManager.Scale.DEFAULT;
		frameSpeed = GIFManager.Speed.DEFAULT;
		frameRotate = GIFManager.Rotate.DEFAULT;
		frameZoom = GIFManager.Zoom.DEFAULT;
		frameRatio = 0f;
	}
	
	/**
	 * Stops playback, and releases both bitmaps before dropping them; the new decoder holds no
	 * frames until loadImage reads into it.
	 */
	public void init() {
		
		if (thread != null) stop();
		
		disableCallback = true;
		
		/* Reset */
		bgColor = GIFManager.Color.DEFAULT;
		ImageUtil.clearBitmap(bgImage);
		bgImage = null;
		ImageUtil.clearBitmap(bitmap);
		bitmap = null;
		setFrameinit();
		
		if (decoder != null) decoder.onDestroy();
		decoder = new GIFDecoder(context);
		
	}
	
	public void loadImage(InputStream inputStream) {
		
		if (thread != null) stop();
		
		if (decoder != null) decoder.onDestroy();
		decoder = new GIFDecoder(context);
		
		/* Load gif image. */
		try {
			// A non-zero status, or OutOfMemoryError, means the read failed. Returning here
			// leaves disableCallback and the thread unchanged.
			if (decoder.read(inputStream) != 0) {
				Toast.makeText(context, "Unable to open GIF image...", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.toast_msg_lack_of_memory, Toast.LENGTH_SHORT).show();
			return;
		}
		
		disableCallback = false;
		
		// Frame 0 is taken here; after each draw, run() moves on with decoder.next().
		bitmap = decoder.getFrame(0);
		totalFrameCount = this.decoder.getFrameCount();
		loopCount = this.decoder.getLoopCount();
		setFrameinit();
		
		/* Start thread. */
		start();
		
	}
	
	/** GIF animation main loop. */
	@Override
	public void run() {
		
		if (disableCallback) return;
		do {
			for (int frameNum = 0; frameNum < totalFrameCount && isRunning; frameNum++) {
				
				// A null canvas skips this frame without drawing or sleeping.
				Canvas canvas = holder.lockCanvas();
				
				if (canvas != null) {
					try {
						/* 背景 取得＆描画 */
						String bg_cache_key = String.format(Locale.US, imageCacheKey);
						Bitmap bg_bitmap = null;
						bg_bitmap = cacheFactory.getBitmapFromCache(bg_cache_key);
						if (bg_bitmap != null) {
							/* キャッシュ画像から背景画像設定 */
							bgImage = bg_bitmap;
						} else {
							/* 背景画像取得済み＆キャッシュに無いなら追加 */
							if (bgImage != null) {
								cacheFactory.addBitmapToCache(bg_cache_key, bgImage);
							}
						}
						// drawImage returns early on a null image, so without a background image
						// only bgColor fills the surface.
						GIFManager.drawBackground(canvas, bgImage, GIFManager.Scale.FIT_TO_AUTO, bgColor);
						
						/* フレーム 取得＆描画 */
						String cur_cache_key = String.format(Locale.US, imageCacheKey + "_%4d", frameNum);
						Bitmap cur_bitmap = null;
						cur_bitmap = cacheFactory.getBitmapFromCache(cur_cache_key);
						if (cur_bitmap != null) {
							/* キャッシュ画像がある場合は取り出し */
							bitmap = cur_bitmap;
						} else {
							try {
								/* 画像加工 */
								/* 画像回転 */
								bitmap = ImageUtil.getRotatedBitmap(bitmap, frameRotate);
								/* 拡大縮小 */
								if(frameRatio > 0) {
									bitmap = ImageUtil.getZoomedBitmap(bitmap, frameRatio, frameRatio);
								}
								bitmap = ImageUtil.getZoomedBitmap(bitmap, frameZoom, frameZoom);
								if (bitmap != null) {
									cacheFactory.addBitmapToCache(cur_cache_key, bitmap);
								}
								/* 拡大結果チェック */
								if (cacheFactory.getBitmapFromCache(cur_cache_key) == null) {
									throw new Exception("Exceed cache max memory...");
								}
							} catch(Exception e) {
								// Lowers the zoom by 1/8, posts the canvas and goes on with the
								// next frame; nothing is drawn for this one. Once the zoom is down
								// to 0, this run ends.
								if(frameZoom > 0) {
									// Example: 1.0 steps to 0.875, then 0.75; after eight failures
									// it reaches 0, and the next failure shows the toast.
									setFrameZoom(frameZoom - GIFManager.Zoom.INTERVAL);
									// Moving the decoder on here keeps it on the same frame as
									// frameNum.
									bitmap = decoder.next();
									holder.unlockCanvasAndPost(canvas);
									continue;
								} else {
									e.printStackTrace();
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, R.string.toast_msg_can_not_zoom, Toast.LENGTH_SHORT).show();
										}
									});
								}
								holder.unlockCanvasAndPost(canvas);
								return;
							}
						}
						/* Valid check */
						if (bitmap == null) {
							throw new Exception("Unable to open GIF image...");
						}
						// Drawn with frameScale alone, as rotation and zoom are already in the
						// bitmap. decoder.next() then runs even on a cache hit, keeping the
						// decoder in step with frameNum.
						GIFManager.drawImage(canvas, bitmap, frameScale);
						
						// update the image for next loop
						bitmap = decoder.next();
						
						/* 再生速度は遅延で調整 */
						long delay = Math.round(decoder.getDelay(frameNum) * frameSpeed);
						// The frame's delay is multiplied by frameSpeed: a 100 ms delay becomes 50
						// ms at 0.5 and 200 ms at 2.0. An interrupt from stop() ends the sleep
						// early.
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					} catch (Exception e) {
						// Any drawing failure shows the bundled placeholder centred and stops from
						// inside the thread; stop() then skips the join, and with isRunning false
						// both loops end after the canvas is posted.
						try (InputStream noImage = context.getAssets().open("no_image.png")) {
							GIFManager.drawImage(canvas, BitmapFactory.decodeStream(noImage), GIFManager.Scale.CENTER);
						} catch (IOException ioe) {
						} finally {
							stop();
						}
					}
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
		while (isRunning && !Thread.currentThread().isInterrupted());
	}
	
	/** Start GIF animation */
	public void start() {
		// The old loop is stopped and joined first, so it has ended before the new thread begins.
		if (thread != null) {
			stop();
		}
		isRunning = true;
		setFrameinit();
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Stop GIF animation thread.
	 */
	public void stop() {
		isRunning = false;
		Thread running = thread;
		if (running != null) {
			/* Interrupt GIF thread. */
			running.interrupt();
			thread = null;
			// Another caller waits for the thread to end, so it can't draw beside a new one or
			// stop it; the thread itself only stops.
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
	 * Nothing starts here; surfaceChanged follows with the size and starts playback.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop() joins the thread, so the loop has ended before this callback returns.
		stop();
	}
}
