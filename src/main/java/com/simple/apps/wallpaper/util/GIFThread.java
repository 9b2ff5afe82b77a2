package com.simple.apps.wallpaper.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.InputStream;

/**
 * Loops an android.graphics.Movie onto a surface. It starts paused and draws nothing until
 * resumeThread.
 */
public class GIFThread extends Thread {

	private static final String TAG = "GIFThread";

	private Context context;
	private SurfaceHolder surfaceHolder;

	private long mMovieStart;

	private boolean running = true;
	private boolean paused = true;
	private Object pauseLock = new Object();

	private Movie mMovie;


	public GIFThread(Context context, SurfaceHolder surfaceHolder) {
		this.context = context;
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void run() {
        Canvas canvas;
        while (running) {
            waitOnPause();
            // stopThread also clears paused to wake the thread, so running is checked again to
            // exit instead of drawing.
            if (!running) return;

            long now = SystemClock.uptimeMillis();
            // The first drawn frame fixes the start time; setBackgroundImage resets it to 0 so a
            // new movie plays from its beginning.
            if (mMovieStart == 0) mMovieStart = now;

            canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                // continue still runs the finally block; with a null canvas nothing is unlocked.
                if (canvas == null) continue;

                canvas.drawColor(Color.TRANSPARENT);

                // Read once, as setBackgroundImage may replace it meanwhile.
                Movie movie = mMovie;
                if (movie == null) continue;
                // Elapsed time wraps modulo the duration to loop: 2500 ms into a 1000 ms movie
                // draws time 500. A movie without a duration stays at time 0.
                int relTime = (int) ((now - mMovieStart) % Math.max(movie.duration(), 1));

                movie.setTime(relTime);
                movie.draw(canvas, 0, 0);
            } catch (IllegalArgumentException exception) {
                Log.e(TAG, "Error during surfaceHolder.lockCanvas()", exception);
                // An IllegalArgumentException from locking or unlocking ends the thread for good.
                stopThread();
            } finally {
                try {
                    if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (IllegalArgumentException exception) {
                    Log.e(TAG, "Error during unlockCanvasAndPost()", exception);
                    stopThread();
                }
            }
        }
	}

	/**
	 * Blocks the calling thread while the thread is paused.
	 */
	private void waitOnPause() {
		synchronized (pauseLock) {
			while (paused) {
				try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                }
			}
		}
	}

	/**
	 * Function that will pause the thread.
	 */
	public void pauseThread() {
		synchronized (pauseLock) {
			paused = true;
		}
		Log.d(TAG, "Paused thread (" + getId() + ")");
	}

	/**
	 * Function that will stop the thread and wake it if it is paused.
	 */
	public void stopThread() {
		synchronized (pauseLock) {
			paused = false;
			running = false;
			pauseLock.notifyAll();
		}
		Log.d(TAG, "Stopped thread (" + getId() + ")");
	}

	/*
	 * Function that resumes a paused thread.
	 */
	public void resumeThread() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
		Log.d(TAG, "Resumed thread (" + getId() + ")");
	}

	/**
	 * Creates a new movie using the full InputStream contents. This is a memory
	 * intensive copy.
	 */
	public void setBackgroundImage(InputStream inputStream) {

		if (mMovie != null) mMovie = null;

		byte[] byteImage = CommonUtil.streamToBytes(inputStream);
		// If decoding fails and this yields null, run() keeps clearing the canvas without drawing
		// a movie.
		mMovie = Movie.decodeByteArray(byteImage, 0, byteImage.length);

		mMovieStart = 0;
	}

	public void setBackgroundImage(int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
		setBackgroundImage(inputStream);
	}
}
