/*
 * Wraps a MediaPlayer that loops one audio file, together with an optional position seek bar, an
 * optional volume seek bar and a listener that receives formatted times. play() builds and
 * prepares the player when needed, and release() tears it down, stops polling, and drops the
 * listener and the start and end range. Polling runs updateTimeTask on a Handler every 200 ms; it
 * moves the seek bar, reports to the listener and jumps back to startTime near endTime. Polling
 * starts only through updateSeekBar(), directly or via setEndTime() or the end of a drag. Because
 * setAudioPath() calls release(), the listener and range must be set after the path.
 */
package com.simple.apps.wallpaper.surface.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.simple.apps.wallpaper.widget.VerticalSeekBar;

import java.util.Locale;

/**
 * Description : media audio holder
 **/
public class SurfaceAudio extends SurfaceFactory {

    public final static String TAG = "SurfaceAudioTag";

    /**
     * 중재자를 통해서 -->UI UPDATE~~
     */
    public interface SurfaceAudioListener {
        /**
         * OnUpdate receives the position in milliseconds plus "HH:MM:SS" strings for the position
         * and the length. OnPrepare fires after prepare and start succeed.
         */
        void OnUpdate(MediaPlayer mediaPlayer, long cur, String time, String timeEnd);
        void OnPrepare(MediaPlayer mediaPlayer);
    }

    private Context mContext;
    /**
     * Volume from 0 to 1. It outlives player recreation and is applied on each fresh setup in
     * play().
     */
    private float mAudioVolume = 1f;
    private String mAudioPath;
    /**
     * Null before the first play() and after release().
     */
    public MediaPlayer mAudioPlayer;
    private String mCurTime;
    /**
     * Set only by updateTimeTask, so a seek reported before the first poll passes a null end time.
     */
    private String mEndTime;


    private SeekBar mMediaSeekBar;
    private SeekBar mSoundSeekBar;

    /**
     * release() clears this listener, and setAudioPath() calls release(), so register it after
     * choosing the path.
     */
    public void setOnSurfaceAudioListener(SurfaceAudioListener listener) {
        this.mSurfaceAudioListener = listener;
    }

    private SurfaceAudioListener mSurfaceAudioListener;

    public SurfaceAudio(Context context) {
        this.mContext = context;
    }

    public float getVolume() {
        return mAudioVolume;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        // Releasing first makes the next play() build a new player for the new path; it also
        // clears the listener and the loop range.
        release();
        this.mAudioPath = audioPath;
    }

    /**
     * Keeps the player prepared, so the next play() resumes with start() without reloading the
     * file.
     */
    public void pause() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    public void play() {
        // A null or empty path makes play() do nothing.
        if (mAudioPath != null && !"".equals(mAudioPath)) {
            // An existing player is only started and the method returns; if start() throws, the
            // player is reset and set up again with the current path.
            if (mAudioPlayer != null) {
                try {
                    if (!mAudioPlayer.isPlaying()) {
                        mAudioPlayer.start();
                    }
                    return;
                } catch (Exception e) {
                    mAudioPlayer.reset();
                }
            } else {
                mAudioPlayer = new MediaPlayer();
            }
            // If setDataSource or prepare fails, the error is printed and the unprepared player
            // stays assigned, so the next play() goes through the existing-player branch.
            try {
                //음악 스트림으로 반복 재생
                mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mAudioPlayer.setDataSource(mAudioPath);
                mAudioPlayer.setVolume(mAudioVolume, mAudioVolume);
                mAudioPlayer.setLooping(true);
                mAudioPlayer.prepare();
                mAudioPlayer.start();
                mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
                // Reached only after start() succeeded.
                if (mSurfaceAudioListener != null)
                    mSurfaceAudioListener.OnPrepare(mAudioPlayer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Stops polling first so updateTimeTask does not touch a player that is being released.
        mHandler.removeCallbacks(updateTimeTask);
        if (mAudioPlayer != null) {
            try {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.stop();
                }
                mAudioPlayer.reset();
                mAudioPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if stopping or releasing threw, so the next play() always creates a new
            // player.
            mAudioPlayer = null;
        }
        mSurfaceAudioListener = null;
        // Resetting the range to 0 turns off the loop in updateTimeTask until setEndTime() sets it
        // again.
        startTime = 0;
        endTime = 0;
    }

    /**
     * Position seek bar scale: progress 0 to 1000 maps to the whole length of the track.
     */
    private int SEEKBAR_PERCENTAGE = 1000;

    public SeekBar getMediaSeekBar() {
        return mMediaSeekBar;
    }

    public void setMediaSeekBar(SeekBar seekBar) {
        // A null seek bar is ignored and any previous one stays attached.
        if (seekBar != null) {
            this.mMediaSeekBar = seekBar;
            //초기값
            mMediaSeekBar.setProgress(0);
            //미디어플레이어의 시간길이(초단위 > 1/1000)로 진행클릭
            mMediaSeekBar.setMax(SEEKBAR_PERCENTAGE);
            this.mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops polling during a drag so the task does not move the thumb under the
                    // user's finger.
                    mHandler.removeCallbacks(updateTimeTask);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int newprogress, boolean fromUser) {
                    // Changes from a VerticalSeekBar are applied even when fromUser is false, but
                    // not the progress that updateTimeTask sets.
                    if ((fromUser || (seekBar instanceof VerticalSeekBar && !isUpdatingProgress)) && mAudioPlayer != null) {
                        // Example: progress 500 with a length of 183,400 ms gives 183 s, then 91.5
                        // truncated to 91, so the player seeks to 91,000 ms.
                        int newtime = progressToTimer(newprogress, mAudioPlayer.getDuration(), SEEKBAR_PERCENTAGE);
                        mAudioPlayer.seekTo(newtime);
                        if (mSurfaceAudioListener != null) {
                            long curTime = mAudioPlayer.getCurrentPosition();
                            mCurTime = milliSecondsToTimer(curTime);
                            mSurfaceAudioListener.OnUpdate(mAudioPlayer, curTime, mCurTime, mEndTime);
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mHandler.removeCallbacks(updateTimeTask);
                    if (mAudioPlayer != null) {
                        int duration = mAudioPlayer.getDuration();
                        // Seeks again to the final thumb position, then updateSeekBar() restarts
                        // polling, which was stopped when the drag began.
                        int newtime = progressToTimer(seekBar.getProgress(), duration, SEEKBAR_PERCENTAGE);
                        mAudioPlayer.seekTo(newtime);
                        updateSeekBar();
                    }
                }
            });
        }
    }

    /**
     * 핸들러와 seekBar와 관련된 부분
     */
    private Handler mHandler = new Handler();

    /**
     * Polling period in milliseconds.
     */
    private int taskTime = 200;
    /**
     * True only while the task calls setProgress itself, so onProgressChanged can skip those calls
     * on a VerticalSeekBar.
     */
    private boolean isUpdatingProgress;
    // Runnable - audio for media seek

    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            try {
                // Any exception here, such as a null player after release, skips the postDelayed
                // below and ends polling until updateSeekBar() runs again.
                long totalDuration = mAudioPlayer.getDuration();
                long currentDuration = mAudioPlayer.getCurrentPosition();
                // A positive endTime turns on the range loop, which jumps back when within 500 ms
                // of the end. Example: start 10,000 and end 30,000 with position 29,600; since
                // 30,000 <= 30,100, the player seeks to 10,000.
                if (endTime > 0 && endTime <= currentDuration + 500) {
                    mAudioPlayer.seekTo(startTime);
                }
                if (mMediaSeekBar != null) {
                    // Updating progress bar
                    int progress = (int) (getProgressPercentage(currentDuration, totalDuration, SEEKBAR_PERCENTAGE));
                    isUpdatingProgress = true;
                    mMediaSeekBar.setProgress(progress);
                    isUpdatingProgress = false;
                }

                if (mSurfaceAudioListener != null) {
                    //현재 시간
                    mCurTime = milliSecondsToTimer(currentDuration);
                    //전체 시간
                    mEndTime = milliSecondsToTimer(totalDuration);

                    mSurfaceAudioListener.OnUpdate(mAudioPlayer, currentDuration, mCurTime, mEndTime);
                }
                // Reschedules itself, so one post from updateSeekBar() keeps the loop running.
                mHandler.postDelayed(this, taskTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void updateSeekBar() {
        // Removing first means repeated calls never leave two polling loops running at once.
        mHandler.removeCallbacks(updateTimeTask);
        mHandler.postDelayed(updateTimeTask, 0);
    }

    /**
     * Target in milliseconds for the range loop; release() resets it to 0.
     */
    public int startTime;

    public void setStartTime(int time) {
        this.startTime = time;
        // The value is stored even without a player, so the range loop can use it once playback
        // exists.
        if (mAudioPlayer == null) {
            return;
        }
        // Seeks to the start time itself, as the range loop in updateTimeTask does.
        mAudioPlayer.seekTo(time);
    }

    /**
     * End of the loop range in milliseconds; 0 means no range.
     */
    public int endTime;

    public void setEndTime(int time) {
        this.endTime = time;
        // Restarts polling so the new end is enforced right away.
        updateSeekBar();
    }

    public SeekBar getSoundSeekBar() {
        return mSoundSeekBar;
    }

    public void setSoundSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            this.mSoundSeekBar = seekBar;
            //초기값
            mSoundSeekBar.setProgress(10);
            //볼륨 단계 (0 ~ 10)
            mSoundSeekBar.setMax(10);
            this.mSoundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int newprogress, boolean fromUser) {
                    if ((fromUser || seekBar instanceof VerticalSeekBar) && mAudioPlayer != null) {
                        // Volume steps of 0.1: progress 7 gives 0.7 on both channels, stored for
                        // the next play().
                        setVolume(newprogress * 0.1f);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mAudioPlayer != null) {
                        setVolume(seekBar.getProgress() * 0.1f);
                    }
                }
            });
        }
    }

    public void setVolume(float v) {
        // Stored even when there is no player, so the next play() applies it.
        this.mAudioVolume = v;
        if (mAudioPlayer == null) {
            return;
        }
        mAudioPlayer.setVolume(v, v);
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     * */
    public static int getProgressPercentage(long currentDuration, long totalDuration, int percentage) {
        // Both values are first truncated to whole seconds. Example: 45,900 ms of 180,000 ms gives
        // 45 / 180 × 1000 = 250. A length under one second gives 0/0, which becomes NaN and
        // returns 0.
        Double percentageResult = 0.0;
        int currentSeconds = (int) (currentDuration / 1000);
        int totalSeconds = (int) (totalDuration / 1000);
        percentageResult = (((double) currentSeconds) / totalSeconds) * percentage;
        return percentageResult.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      seekbar progress
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    public static int progressToTimer(int progress, int totalDuration, int percentage) {
        int currentDuration = 0;

        //convert into sec
        totalDuration = totalDuration / 1000;
        // The result is always a whole number of seconds times 1000, because the length is
        // truncated to seconds before scaling.
        currentDuration = (int) ((((double) progress) / percentage) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public static String milliSecondsToTimer(long milliSeconds) {
        // Convert total duration into time
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        // Example: 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes and 5 seconds,
        // so "01:02:05". Hours do not wrap at 24, and Locale.US keeps the digits ASCII.
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
