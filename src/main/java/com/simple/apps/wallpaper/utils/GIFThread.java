/*
 * Loops an animated GIF on a SurfaceHolder with android.graphics.Movie, taking the movie position
 * from elapsed uptime instead of frame delays. The thread begins paused: resumeThread() lets the
 * loop draw, pauseThread() parks it in waitOnPause(), and stopThread() wakes it and ends it.
 * setBackgroundImage swaps in a new movie, and the loop picks it up on its next pass. The loop has
 * no sleep, so it redraws as fast as lockCanvas returns.
 */
package com.simple.apps.wallpaper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.InputStream;

/**
 * ＧＩＦ画像再生用スレッド
 */
public class GIFThread extends Thread {
	
	private static final String TAG = "GIFThread";
	
	private SurfaceHolder surfaceHolder;
	private Context context;
	
	private Object pauseLock = new Object();
	private boolean running = true;
	/**
	 * Starts true, so the loop waits until resumeThread() is called.
	 */
	private boolean paused = true;
	
	private Movie mMovie;
	/**
	 * Uptime of the current movie's first drawn pass; 0 means not drawn yet.
	 */
	private long mMovieStart;
	
	public GIFThread(final Context context, final SurfaceHolder sh) {
		this.surfaceHolder = sh;
		this.context = context;
	}
	
	@Override
	public void run() {
		while (running) {
			
			waitOnPause();
			// stopThread() clears paused as well, so a parked thread wakes and leaves here.
			if (!running)
				break;
			
			Canvas canvas = null;
			
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) { // first time
				mMovieStart = now;
			}
			
			int relTime = 0; // default position
			
			try {
				
				canvas = surfaceHolder.lockCanvas();
				// continue still runs the finally block, which skips a null canvas.
				if (canvas == null) {
					continue;
				}
				
				canvas.drawColor(Color.TRANSPARENT);
				
				// Read once, as setBackgroundImage may replace it meanwhile.
				Movie movie = mMovie;
				if(movie != null) {
					// Elapsed time modulo the duration loops the animation. Example: 2500 ms
					// elapsed on a 1000 ms movie gives 500. A movie without a duration stays at 0.
					relTime = (int) ((now - mMovieStart) * 1 % Math.max(movie.duration(), 1));
					movie.setTime(relTime);
					movie.draw(canvas, 0, 0);
					continue;
				}
				
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error during surfaceHolder.lockCanvas()", e);
				stopThread();
				continue;
			} finally {
				
				try {
					
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
					
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Error during unlockCanvasAndPost()", e);
					stopThread();
				}
				
			}
			
		}
	}
	
	private void waitOnPause() {
		// Pause current thread on paused
		synchronized (pauseLock) {
			// paused is checked again after each wake-up; an interrupt is swallowed, so only
			// resumeThread() or stopThread() releases the thread.
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	public void pauseThread() {
		synchronized (pauseLock) {
			paused = true;
		}
		Log.d(TAG, "Paused thread (" + this.getId() + ")");
	}
	
	public void stopThread() {
		synchronized (pauseLock) {
			paused = false;
			running = false;
			pauseLock.notifyAll();
		}
		Log.d(TAG, "Stopped thread (" + this.getId() + ")");
	}
	
	public void resumeThread() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll(); // Unpause thread
		}
		Log.d(TAG, "Resumed thread (" + this.getId() + ")");
	}

	public void setBackgroundImage(InputStream inputStream) {
		if (mMovie!= null) mMovie= null;
		byte[] gifbyte = CommonUtils.streamToBytes(inputStream);
		mMovie = Movie.decodeByteArray(gifbyte, 0, gifbyte.length);
		// With the start reset, the new movie plays from its beginning on the next pass.
		mMovieStart = 0;
	}
	public void setBackgroundImage(int id) {
		InputStream inputStream = context.getResources().openRawResource(id);
		setBackgroundImage(inputStream);
	}
	
}
