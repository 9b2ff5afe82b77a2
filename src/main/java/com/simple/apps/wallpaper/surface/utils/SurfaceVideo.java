/*
 * Plays a looping video file onto a caller's SurfaceHolder through one MediaPlayer, and can drive
 * two SeekBars: a position bar scaled to 0..1000 and a volume bar scaled to 0..10. setVideoPath
 * and pause both end in release, which disposes of the player and also clears the listener and the
 * start/end range, so the listener must be set again after them. play prepares the player
 * synchronously, then starts it at once if a video size is already stored, or leaves the start to
 * the prepared and size-changed callbacks. A Handler task polls the position every 200 ms, jumps
 * back to startTime when endTime is reached, moves the position bar and sends formatted times to
 * the listener. The static helpers convert between milliseconds, bar progress and timer strings,
 * and grab bitmaps from views or video frames.
 */
package com.simple.apps.wallpaper.surface.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.simple.apps.wallpaper.utils.CommonUtils;
import com.simple.apps.wallpaper.utils.Logs;
import com.simple.apps.wallpaper.widget.VerticalSeekBar;
import com.simple.apps.wallpaper.widget.VideoSurfaceHolder;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class SurfaceVideo extends SurfaceFactory implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    public static final String TAG = "SurfaceVideoTag";
    private boolean mIsVideoReadyToBePlayed;
    private boolean mIsVideoSizeKnown;
    private Context mContext;
    /**
     * Kept across players, so play applies the last chosen volume to each new MediaPlayer.
     */
    private float mVideoVolume = 1F;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mVideoPath;
    private String mVideoTempPath;
    /**
     * Milliseconds; together with endTime this bounds the loop range checked by the poll task, and
     * endTime 0 turns that range off.
     */
    public int startTime;
    public int endTime;
    public MediaPlayer mVideoPlayer;
    private SurfaceVideoListener mSurfaceVideoListener;

    public void setOnSurfaceVideoListener(SurfaceVideoListener lis) {
        mSurfaceVideoListener = lis;
    }

    public SurfaceVideo(Context context) {
        mContext = context;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String path) {
        // release runs first, so the old player is gone and the listener, startTime and endTime
        // are cleared whenever a path is set.
        release();
        // Stored sizes let play start without waiting for a size callback, so clearing them makes
        // the next play wait for onVideoSizeChanged.
        if (path == null || !path.equals(mVideoTempPath)) {
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
        mVideoPath = path;
    }

    public void pause() {
        mHandler.removeCallbacks(updateTimeTask);
        if (mVideoPlayer != null) {
            try {
                mVideoPlayer.pause();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because pause ends in release, the next play builds a new player and prepares it
            // again, but the stored size survives, so play takes its direct-start branch.
            release();
        }
    }

    public void play(SurfaceHolder surface) {
        if (mVideoPath != null) {
            if (mVideoPlayer == null) {
                mVideoPlayer = new MediaPlayer();
            } else {
                try {
                    // Resume a paused player whose video size is already known
                    if (mIsVideoSizeKnown && !mVideoPlayer.isPlaying()) {
                        mVideoPlayer.start();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reset returns the player to the idle state, which setDataSource needs.
            mVideoPlayer.reset();
            try {
                mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mVideoPlayer.setDataSource(mVideoPath);
                mVideoPlayer.setVolume(mVideoVolume, mVideoVolume);
                if (CommonUtils.hasJellyBean()) {
                    mVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }
                VideoSurfaceHolder vSurface = new VideoSurfaceHolder(surface);
                mVideoPlayer.setDisplay(vSurface);
                mVideoPlayer.setScreenOnWhilePlaying(false);
                mVideoPlayer.setLooping(true);
                // Synchronous prepare, so the caller's thread blocks until the file is ready, and
                // any failure lands in the outer catch, which also skips OnPrepare.
                mVideoPlayer.prepare();
                boolean useDefaultListener = true;
                if (CommonUtils.hasGingerbreadMr1()) {
                    try {
                        // A size known from an earlier run of this path allows an immediate start;
                        // otherwise the thrown exception leaves useDefaultListener true, so the
                        // callbacks are registered instead.
                        if (mVideoWidth > 0 && mVideoHeight > 0) {
                            mIsVideoSizeKnown = true;
                            // Landscape video, e.g. 1920x1080, is cropped to fill the surface;
                            // portrait, e.g. 1080x1920, keeps scale-to-fit.
                            if (CommonUtils.hasJellyBean() && mVideoWidth > mVideoHeight) {
                                mVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            }
                            mVideoPlayer.start();
                            useDefaultListener = false;
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (useDefaultListener) {
                    mVideoPlayer.setOnPreparedListener(this);
                    mVideoPlayer.setOnVideoSizeChangedListener(this);
                }
                if (mSurfaceVideoListener != null) {
                    mSurfaceVideoListener.OnPrepare(mVideoPlayer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Stops the poll task first, so it does not run against a player that is being torn down.
        mHandler.removeCallbacks(updateTimeTask);
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.stop();
            }
            mVideoPlayer.reset();
            mVideoPlayer.release();
            mVideoPlayer = null;
            // Both flags reset so that the next player's callbacks must set them again before it
            // starts.
            mIsVideoReadyToBePlayed = false;
            mIsVideoSizeKnown = false;
        }
        mSurfaceVideoListener = null;
        startTime = 0;
        endTime = 0;
    }

    @Override
    public void onPrepared(MediaPlayer vp) {
        mIsVideoReadyToBePlayed = true;
        // Start needs both the prepared state and a known size; whichever of the two callbacks
        // comes second calls start.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            if (CommonUtils.hasJellyBean() && mVideoWidth > mVideoHeight) {
                mVideoPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            mVideoPlayer.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer vp, int width, int height) {
        // A zero dimension is logged and ignored, leaving mIsVideoSizeKnown unchanged.
        if (width == 0 || height == 0) {
            Logs.e("VideoSize", "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        // The size stays stored after release, so a later play of the same path can start
        // directly.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed) {
            mVideoPlayer.start();
        }
    }

    private SeekBar mMediaSeekBar;
    private SeekBar mSoundSeekBar;
    /**
     * Maximum of the position bar; progress 500 means the middle of the video.
     */
    private int SEEKBAR_PERCENTAGE = 1000;
    private int taskTime = 200;
    /**
     * Built without a Looper argument, so the task runs on the looper of the thread that created
     * this object.
     */
    private Handler mHandler = new Handler();
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            try {
                // If the player is null or in a bad state, the exception is caught before
                // postDelayed, so the polling chain stops until updateSeekBar posts it again.
                long duration = mVideoPlayer.getDuration();
                long currentDuration = mVideoPlayer.getCurrentPosition();
                // Example: startTime 5000, endTime 12000, position 12100, so the player seeks back
                // to 5000.
                if ((endTime > 0 && endTime <= currentDuration + 0)) {
                    mVideoPlayer.seekTo(startTime);
                }
                if (mMediaSeekBar != null) {
                    int progress = (int) (getProgressPercentage(currentDuration, duration, SEEKBAR_PERCENTAGE));
                    mMediaSeekBar.setProgress(progress);
                }
                if (mSurfaceVideoListener != null) {
                    mCurTime = milliSecondsToTimer(currentDuration);
                    mEndTime = milliSecondsToTimer(duration);
                    mSurfaceVideoListener.OnUpdate(mVideoPlayer, currentDuration, mCurTime, mEndTime);
                }
                // Reposts itself, so one post keeps polling every taskTime ms.
                mHandler.postDelayed(this, taskTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String mCurTime;
    private String mEndTime;

    public SeekBar getMediaSeekBar() {
        return mMediaSeekBar;
    }

    public void setMediaSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            mMediaSeekBar = seekBar;
            mMediaSeekBar.setProgress(0);
            mMediaSeekBar.setMax(SEEKBAR_PERCENTAGE);
            mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Polling stops while dragging, so the task cannot move the thumb under the
                    // user's finger.
                    mHandler.removeCallbacks(updateTimeTask);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seeks live during the drag; for a VerticalSeekBar the change is acted on
                    // even when fromUser is false.
                    if (fromUser || (seekBar instanceof VerticalSeekBar)) {
                        if (mVideoPlayer != null) {
                            int totalDuration = mVideoPlayer.getDuration();
                            int currentPosition = progressToTimer(progress, totalDuration, SEEKBAR_PERCENTAGE);
                            mVideoPlayer.seekTo(currentPosition);
                            if (mSurfaceVideoListener != null) {
                                long duration = mVideoPlayer.getCurrentPosition();
                                mCurTime = milliSecondsToTimer(duration);
                                // The end-time string is the one last computed by the poll task,
                                // since polling is stopped during a drag.
                                mSurfaceVideoListener.OnUpdate(mVideoPlayer, duration, mCurTime, mEndTime);
                            }
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The final thumb position is sought once more, then updateSeekBar restarts
                    // polling.
                    mHandler.removeCallbacks(updateTimeTask);
                    if (mVideoPlayer != null) {
                        int totalDuration = mVideoPlayer.getDuration();
                        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration, SEEKBAR_PERCENTAGE);
                        mVideoPlayer.seekTo(currentPosition);
                        updateSeekBar();
                    }
                }
            });
        }
    }

    public void updateSeekBar() {
        // Removing before posting keeps a single poll chain running, however often this is called.
        mHandler.removeCallbacks(updateTimeTask);
        mHandler.postDelayed(updateTimeTask, 0);
    }

    public void setStartTime(int start) {
        // Only stored; it is used the next time the poll task sees endTime reached.
        startTime = start;
        if (mVideoPlayer == null) {
        }
    }

    public void setEndTime(int end) {
        endTime = end;
        // Restarts polling, so the new end point is checked right away.
        updateSeekBar();
    }

    public SeekBar getSoundSeekBar() {
        return mSoundSeekBar;
    }

    public void setSoundSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            mSoundSeekBar = seekBar;
            // Starts at full volume; each step is 0.1, so progress 7 gives volume 0.7.
            mSoundSeekBar.setProgress(10);
            mSoundSeekBar.setMax(10);
            mSoundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mVideoPlayer != null) {
                        float volume = seekBar.getProgress() * 0.1F;
                        setVolume(volume);
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (fromUser || (seekBar instanceof VerticalSeekBar)) {
                        if (mVideoPlayer != null) {
                            float volume = progress * 0.1F;
                            setVolume(volume);
                        }
                    }
                }
            });
        }
    }

    public void setVolume(float volume) {
        mVideoVolume = volume;
        // With no player yet, the stored value is applied later by play.
        if (mVideoPlayer == null) {
            return;
        }
        mVideoPlayer.setVolume(volume, volume);
    }

    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3723000 ms gives 1 hour, 123000 ms left gives 2 minutes, 3000 ms left gives 3
        // seconds, so "01:02:03".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration, int percentage) {
        Double percent = 0.0;
        // Both values are cut to whole seconds first: 45500 of 120000 gives 45/120*1000 = 375. A
        // total under one second makes totalSeconds zero, so the double result is NaN (giving 0)
        // or infinity (giving Integer.MAX_VALUE).
        int currentSeconds = (int) (currentDuration / 1000);
        int totalSeconds = (int) (totalDuration / 1000);
        percent = (((double) currentSeconds) / totalSeconds) * percentage;
        return percent.intValue();
    }

    /**
     * Inverse of getProgressPercentage, in whole seconds: progress 375 with duration 120000 gives
     * 0.375*120 = 45, so 45000 ms.
     */
    public static int progressToTimer(int progress, int totalDuration, int percentage) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / percentage) * totalDuration);
        return currentDuration * 1000;
    }

    public static Bitmap viewToBitmap(View view) {
        // The view must be laid out, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view instanceof SurfaceView) {
            SurfaceView child = ((SurfaceView) view);
            child.setZOrderOnTop(true);
            child.draw(canvas);
            child.setZOrderOnTop(false);
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * getFrameAtTime takes microseconds, so startTime is used in microseconds, not in the
     * milliseconds used elsewhere in this class.
     */
    public static Bitmap mediaToBitmap(String filePath, int startTime) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            return media.getFrameAtTime(startTime);
        } finally {
            // The retriever is released even if setDataSource or the frame grab throws; that
            // exception still reaches the caller.
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * OnPrepare fires once per successful play setup; OnUpdate fires from the poll task and from
     * live drags of the position bar.
     */
    public interface SurfaceVideoListener {
        void OnPrepare(MediaPlayer vp);

        void OnUpdate(MediaPlayer vp, long currentDuration, String curDuration, String endDuration);
    }
}
