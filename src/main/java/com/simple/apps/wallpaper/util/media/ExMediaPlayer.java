/*
 * Wraps an Android MediaPlayer to play one source, optionally limited to a start/end window in
 * milliseconds, and reports progress to a listener and a seek bar. setDataSource stores the window
 * and URI, then initPlayer releases any current player and builds, configures and synchronously
 * prepares a new one. play starts it and schedules updateTimeTask on the main looper, which
 * reposts itself every taskTime ms and seeks back to startPosition when playback leaves the
 * window. pause and release cancel that task, and getInstance hands out one shared static
 * instance.
 */
package com.simple.apps.wallpaper.util.media;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import java.util.Locale;

public class ExMediaPlayer {

	/**
	 * Created by the first getInstance call; later calls return it and ignore the context and
	 * holder they pass.
	 */
	private static ExMediaPlayer shared;
	/**
	 * Maximum of the media seek bar, so progress 0..1000 maps onto 0..duration.
	 */
	public static int SEEKBAR_PERCENTAGE = 1000;

	private MediaPlayer player;
	private Context context;
	private SurfaceHolder holder;

	private String curTime;
	private String endTime;

	private long currentPosition;
	public long startPosition;
	/**
	 * Window bounds in ms; an endedPosition of 0 or less means no end bound, because the update
	 * task only checks it when it is positive.
	 */
	public long endedPosition;
	private Uri uri;
	private float volume = 1.0f;

	private MediaPlayerListener playerListener;

	private MediaType mediaType = MediaType.VIDEO;

	/**
	 * Delay in ms between runs of the update task.
	 */
	private int taskTime = 10;
	private Handler handler = new Handler(Looper.getMainLooper());

	private SeekBar mediaSeekBar, soundSeekBar;
	private Runnable updateTimeTask = new Runnable() {

		@Override
		public void run() {
			try {
				long totalDuration = getDuration();
				long currentDuration = getCurrentPosition();
				// Enforces the window: before the start, or within 500 ms of the end, playback
				// jumps to startPosition; e.g. start 2000, end 10000, current 9600 gives 10000 <=
				// 10100, so it seeks to 2000.
				if (startPosition > currentDuration) {
					seekTo(startPosition);
				} else if (endedPosition > 0 && endedPosition <= currentDuration + 500) {
					seekTo(startPosition);
				}
				if (mediaSeekBar != null) {
					int progress = getProgress(currentDuration, totalDuration, SEEKBAR_PERCENTAGE);
					mediaSeekBar.setProgress(progress);
				}
				curTime = ExMediaPlayer.getFormat(currentDuration);
				endTime = ExMediaPlayer.getFormat(totalDuration);
				if (playerListener != null) {
					playerListener.onProgressUpdate(ExMediaPlayer.this, currentDuration, curTime, endTime);
				}
				// Reposted only on success; if anything above throws, the loop stops until
				// updateSeekBar is called again.
				handler.postDelayed(this, taskTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The listener also handles video size changes; initPlayer attaches it again to each new video
	 * player.
	 */
	public void setPlayerListener(MediaPlayerListener listener) {
		this.playerListener = listener;
		if (player != null) {
			player.setOnVideoSizeChangedListener(listener);
		}
	}

	public ExMediaPlayer(Context context) {
		this(context, null);
	}

	public ExMediaPlayer(Context context, SurfaceHolder holder) {
		this.context = context;
		this.holder = holder;
	}

	public static ExMediaPlayer getInstance(Context context) {
		return getInstance(context, null);
	}

	public static ExMediaPlayer getInstance(Context context, SurfaceHolder holder) {
		if (shared == null) {
			shared = new ExMediaPlayer(context, holder);
		}
		return shared;
	}

	public void setDataSource(String filePath) {
		setDataSource(0l, 0l, filePath);
	}

	/**
	 * A null or empty path gives a null uri, so initPlayer releases the current player and leaves
	 * none.
	 */
	public void setDataSource(long startPosition, long endedPosition, String filePath) {
		Uri uri = null;
		if (!TextUtils.isEmpty(filePath)) {
			uri = Uri.parse(filePath);
		}
		setDataSource(startPosition, endedPosition, uri, mediaType);
	}

	public void setDataSource(Uri uri) {
		setDataSource(uri, mediaType);
	}

	public void setDataSource(long startPosition, long endedPosition, Uri uri) {
		setDataSource(startPosition, endedPosition, uri, mediaType);
	}

	public void setDataSource(MediaStoreItem item) {
		setDataSource(0l, 0l, item);
	}

	/**
	 * Prefers the item's Uri, then its file path; if either attempt throws, it retries with a
	 * content Uri looked up from the path.
	 */
	public void setDataSource(long startPosition, long endedPosition, MediaStoreItem item) {
		String filePath = item.getFilePath();
		try {
			Uri uri = item.getUri();
			if (uri != null) {
				setDataSource(startPosition, endedPosition, uri);
			} else {
				setDataSource(startPosition, endedPosition, filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setDataSource(startPosition, endedPosition, MediaStoreUtil.getContentUri(context, filePath));
		}
	}

	public void setDataSource(Uri uri, MediaType type) {
		setDataSource(0l, 0l, uri, type);
	}

	/**
	 * A null type keeps the current media type; every call rebuilds the player from scratch.
	 */
	public void setDataSource(long startPosition, long endedPosition, Uri uri, MediaType type) {
		this.startPosition = startPosition;
		this.endedPosition = endedPosition;
		this.uri = uri;
		if (type != null) {
			this.mediaType = type;
		}
		initPlayer(uri);
	}

	private void initPlayer(Uri uri) {
		// Releasing first cancels pending updates and gives each source a fresh player.
		release();
		// With no context or uri no player is left, and a later play() retries with the stored
		// uri.
		if (context == null || uri == null) {
			return;
		}
		if (player == null) {
			player = new MediaPlayer();
		} else {
			try {
				if (!player.isPlaying()) {
					player.start();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player.reset();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Three ways to set the source, in order: context plus uri, the uri string as a path,
			// then a content Uri from MediaStoreUtil; failures are only logged, so if all fail,
			// prepare throws and the catch below drops the player.
			try {
				player.setDataSource(context, uri);
			} catch (Exception e) {
				e.printStackTrace();
				String filePath = uri.toString();
				try {
					player.setDataSource(filePath);
				} catch (Exception e1) {
					e1.printStackTrace();
					Uri contentUri = MediaStoreUtil.getContentUri(context, filePath);
					try {
						player.setDataSource(context, contentUri);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}

			// Landscape or square videos are cropped to fill; portrait-sized ones reported as
			// rotated are fitted whole, and other portrait ones are cropped.
			if (mediaType == MediaType.VIDEO) {
				Point size = MediaStoreUtil.getVideoSize(context, uri);
				if (size.x >= size.y) {
					player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
				} else {
					boolean isVideoRotated = MediaStoreUtil.isVideoRotated(context, uri);
					if (isVideoRotated) {
						player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
					} else {
						player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
					}
				}
				player.setDisplay(holder);
				if (playerListener != null) {
					player.setOnVideoSizeChangedListener(playerListener);
				}
			}
			player.setVolume(volume, volume);
			player.setScreenOnWhilePlaying(false);
			// Looping keeps playback repeating; the update task, not the player, enforces the
			// start/end window.
			player.setLooping(true);
			player.prepare();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (player != null) {
						player.isPlaying();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// a player that could not be prepared is dropped, so play() does not start it
			player.release();
			player = null;
		}
	}

	/**
	 * Reads the system music-stream volume level and stores it in volume, which the next
	 * initPlayer applies; if the read fails, the last stored value is returned.
	 */
	public float getVolume() {
		if (context != null) {
			try {
				AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}

	}

	/**
	 * MediaPlayer reports -1 when no duration is known; this clamps it to 0.
	 */
	public long getDuration() {
		long duration = 0;
		if (player != null) {
			duration = player.getDuration();
		}
		return duration >= 0 ? duration : 0;
	}

	/**
	 * From API 26, SEEK_CLOSEST lands on the exact position; older devices use seekTo(int), so
	 * position is truncated to int.
	 */
	public void seekTo(long position) {
		if (player != null) {
			currentPosition = position;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
			} else {
				player.seekTo((int) position);
			}
		}
	}

	public long getCurrentPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	public void play() {
		play(0l, 0l);
	}

	/**
	 * The window arguments are used only when the player must be rebuilt; an existing player keeps
	 * its window. play() passes 0,0, so a rebuild from it clears the window.
	 */
	public void play(long startPosition, long endedPosition) {
		if (player == null) {
			setDataSource(startPosition, endedPosition, uri, mediaType);
		}
		if (player != null) {
			if (!player.isPlaying()) {
				player.start();
			}
			updateSeekBar();
		}
	}

	/**
	 * Updates stop first so the task cannot seek a paused player.
	 */
	public void pause() {
		if (handler != null) {
			handler.removeCallbacks(updateTimeTask);
		}
		if (player != null) {
			currentPosition = player.getCurrentPosition();
			player.pause();
		}
	}

	/**
	 * The stored uri and window survive release, so play() can rebuild the player.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacks(updateTimeTask);
		}
		if (player != null) {
			currentPosition = 0;
			player.stop();
			player.release();
			player = null;
		}
	}

	public void setMediaSeekBar(SeekBar seekBar) {
		if (seekBar != null) {
			this.mediaSeekBar = seekBar;
			seekBar.setProgress(0);
			mediaSeekBar.setMax(SEEKBAR_PERCENTAGE);
			mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks to the released thumb position, then restarts the update loop; it was
					// stopped when the drag began so it would not move the thumb mid-drag.
					handler.removeCallbacks(updateTimeTask);
					long position = getPosition(seekBar.getProgress(), getDuration(), SEEKBAR_PERCENTAGE);
					seekTo(position);
					updateSeekBar();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					handler.removeCallbacks(updateTimeTask);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
					// Progress set by the update task also fires here with isFromUser false and is
					// ignored; only user drags seek. endTime is the last value the task computed.
					if (isFromUser) {
						long position = getPosition(progress, getDuration(), SEEKBAR_PERCENTAGE);
						seekTo(position);
						long currentDuration = getCurrentPosition();
						curTime = ExMediaPlayer.getFormat(currentDuration);
						if (playerListener != null) {
							playerListener.onProgressUpdate(ExMediaPlayer.this, currentDuration, curTime, endTime);
						}
					}
				}
			});
		}
	}
	
	public void updateSeekBar(){
		// Removing first keeps at most one pending run; without a media seek bar the loop is not
		// started, so the listener gets no periodic updates.
		handler.removeCallbacks(updateTimeTask);
		if (mediaSeekBar != null) {
			handler.postDelayed(updateTimeTask, taskTime);
		}
	}

	/**
	 * Volume bar runs 0..10 in steps of 0.1 gain; progress 7 sets 0.7 on both channels.
	 */
	public void setSoundSeekBar(SeekBar seekBar) {
		if (seekBar != null) {
			this.soundSeekBar = seekBar;
			seekBar.setProgress(10);
			soundSeekBar.setMax(10);
			soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					float vol = seekBar.getProgress() * 0.1f;
					setVolume(vol);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
					if (isFromUser) {
						float vol = progress * 0.1f;
						setVolume(vol);
					}
				}
			});
		}
	}

	public static String getFormat(long time) {
		return getFormat(time, "%02d:%02d:%05.2f");
	}

	/**
	 * Hours and minutes are whole numbers and seconds keep a fraction; e.g. 3723450 ms gives hh 1,
	 * mm 62 % 60 = 2, and 3723.45 % 3600 % 60 = 3.45, so the default format yields "01:02:03.45".
	 */
	public static String getFormat(long time, String format) {
		long hh = time / 1000 / 3600;
		long mm = (time / 1000 / 60) % 60;
		long ss = (time / 1000) % 60;
		float remainder = 0;

		float mss = (time / 1000f) % 3600;
		remainder = mss % 60;

		String timeStr = String.format(Locale.US, format, hh, mm, remainder);
		return timeStr;
	}

	/**
	 * Fraction played times percentage, truncated; e.g. 30000 of 120000 with 1000 gives 250.
	 */
	public static int getProgress(long currentPosition, long totalDuration, int percentage) {
		float percent = (currentPosition / 1000f) / (totalDuration / 1000f);
		Float progress = percent * percentage;
		return progress.intValue();
	}

	/**
	 * The result is rounded down to whole seconds; e.g. progress 250 of 1000 with duration 125500
	 * gives 0.25 * 125.5 = 31.375, so 31 and then 31000 ms.
	 */
	public static int getPosition(float progress, float duration, int percentage) {
		int percent = (int) ((progress / percentage) * (duration / 1000));
		int position = percent * 1000;
		return position;
	}

	public SeekBar getMediaSeekBar() {
		return mediaSeekBar;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public SeekBar getSoundSeekBar() {
		return soundSeekBar;
	}

	public void setEndPosition(long endedPosition) {
		this.endedPosition = endedPosition;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	/**
	 * VIDEO makes initPlayer set up scaling, the display and the size listener; AUDIO skips all
	 * three.
	 */
	public enum MediaType {
		VIDEO, AUDIO;
	}

	/**
	 * onProgressUpdate fires from the update task and from user drags on the media seek bar, with
	 * the current time in ms and its formatted forms.
	 */
	public interface MediaPlayerListener extends MediaPlayer.OnVideoSizeChangedListener {

		void onProgressUpdate(ExMediaPlayer player, long curTime, String curFormat, String totalFormat);
	}

}
