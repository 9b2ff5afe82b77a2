/*
 * Runs a live wallpaper that draws a background image under an animated foreground (a GIF or a
 * sequence of still images) and can play a background audio track. Settings arrive as JSON in
 * shared preferences. A change is debounced into reloadRunnable, which fills the static VALUE_
 * fields and media items and calls onChaged. onChaged decodes the background and starts loadImage,
 * whose worker thread fills the CustomGifDecoder before posting drawFrame. drawFrame then
 * reschedules itself on the main-looper handler once per frame delay. Offset changes redraw the
 * same frame shifted horizontally, and ringer-mode broadcasts pause or resume the shared static
 * audio player.
 */
package com.simple.apps.wallpaper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.activity.SettingsActivity;
import com.simple.apps.wallpaper.cache.util.CacheFactory;
import com.simple.apps.wallpaper.effect.BitmapFilter;
import com.simple.apps.wallpaper.gif.decoder.CustomGifDecoder;
import com.simple.apps.wallpaper.preference.CommonObj;
import com.simple.apps.wallpaper.preference.MediaObj;
import com.simple.apps.wallpaper.util.DisplayUtil;
import com.simple.apps.wallpaper.util.GIFDecoder;
import com.simple.apps.wallpaper.util.GIFManager;
import com.simple.apps.wallpaper.util.ImageUtil;
import com.simple.apps.wallpaper.util.LogUtil;
import com.simple.apps.wallpaper.util.media.ExMediaPlayer;
import com.simple.apps.wallpaper.util.media.MediaStoreItem;
import com.simple.apps.wallpaper.util.media.MediaStoreUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class WallPaperService extends WallpaperService {

	public static String TAG = "WallPaperService";

	/**
	 * Bitmap cache for still-image frames. drawFrame returns without drawing while it is null, and
	 * it is only created by initCache during a reload.
	 */
	private CacheFactory cacheFactory;
	/**
	 * Prefix for per-frame cache keys. It is regenerated on every reload, so keys from earlier
	 * content never match; drawFrame treats null as "no reload done yet".
	 */
	private String cacheKey;

	/**
	 * Static frame state shared by every engine: bgImage is the background, bitmap is the
	 * foreground frame on screen, and nextMap is the frame the decoder has prepared for the next
	 * tick.
	 */
	public static Bitmap bgImage;
	public static Bitmap bitmap;
	public Bitmap nextMap;

	public static CommonObj mCommonObj;

	/**
	 * Every runnable here is posted to the main looper, so drawing and reloading run on the main
	 * thread; the loader thread only posts back to it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());


	/**
	 * The VALUE_ fields are overwritten by each reload from CommonObj and its MediaObj list, and
	 * are read by both draw methods and the scroll math.
	 */
	public static int VALUE_COLOR_BG = 0;

	public static int VALUE_GIF_SCALE = 0;
	public static float VALUE_GIF_SPEED = 1.0f;
	public static long VALUE_GIF_DELAY = 1000L;
	public static int VALUE_GIF_ROTATE = 0;
	public static float VALUE_GIF_ZOOM = 1.0f;
	public static boolean VALUE_GIF = false;
	public static boolean VALUE_GIF_SCROLL = false;
	public static int VALUE_EFFECT = 0;
	public static boolean VALUE_SAMSUNG_PHONE = false;

	/**
	 * User position added to the scroll offsets when the foreground is drawn; getDistance treats
	 * an X value above 5 as a user-placed image.
	 */
	public static float VALUE_USER_XPOS = 0;
	public static float VALUE_USER_YPOS = 0;

	/**
	 * Identity (file path, else uri) of the last loaded source in GIF mode, compared on reload to
	 * decide whether frames can be kept.
	 */
	private String tempUri;

	/**
	 * Index of the frame being shown; the decoder callback wraps it back to 0 after the last
	 * frame.
	 */
	private int frameCount;
	public static CustomGifDecoder decoder;



	private ArrayList<MediaStoreItem> images = new ArrayList<>();
	private MediaStoreItem image = new MediaStoreItem();
	private MediaStoreItem audio = new MediaStoreItem();
	public static ExMediaPlayer audioPlayer;
	public static boolean isPlaying;
	public static boolean isScreenOff;
	/**
	 * Set by onCreateEngine so the static playAudio can reach a live instance.
	 */
	private static WallPaperService service;


	/**
	 * Clears or creates the cache and starts a new key from the current time, so lookups after a
	 * reload cannot hit frames cached for earlier content.
	 */
	private void initCache() {
		if (this.cacheFactory == null) {
			this.cacheFactory = CacheFactory.getInstance(this, CacheFactory.CacheType.OBJECT);
		}else{
			this.cacheFactory.clearCache();
		}
		this.cacheKey = String.valueOf(System.currentTimeMillis());
	}

	@Override
	public Engine onCreateEngine() {
		// Remembered before the engine is built, so the static audio entry point works for the
		// most recently created engine.
		service = this;
		return new GIFWallPaperEngine();
	}

	/**
	 * Wallpaper engine that listens to preference changes; every settings change ends in
	 * reloadRunnable, and every visibility change ends in resumeRunnable or pauseRunnable.
	 */
	class GIFWallPaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{

		private Toast toast;
		/**
		 * Only created on brand-matched devices or when the VALUE_SAMSUNG_PHONE setting is on. It
		 * turns touch gestures into offsets and feeds them back into onOffsetsChanged with pixel
		 * offsets of 0.
		 */
		public OffsetsDetector mOffsetsDetector; // Used to calculate offset

		/**
		 * A single Runnable instance, so removeCallbacks can cancel a pending frame before another
		 * is posted.
		 */
		private final Runnable drawFrame = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Audio starts first. If it is still not playing, the player is released, rebuilt and
		 * started once more. The ringer mode is then applied so that silent or vibrate mode pauses
		 * it again.
		 */
		private final Runnable resumeRunnable = new Runnable() {
			@Override
			public void run() {
				if (mOffsetsDetector != null) {
					mOffsetsDetector.onVisibilityChanged(true);
				}
				registerRingerModeReceiver();
				handler.post(drawFrame);
				if (MediaStoreItem.isValid(audio)) {
					audioPlay();

					// isPlaying is only ever set true here. If the player still is not running,
					// audioRelease nulls it, so the second audioPlay builds a new player and sets
					// its data source again.
					if (!isPlaying) {
						if (audioPlayer != null && audioPlayer.isPlaying()) {
							isPlaying = true;
						}else{
							audioRelease();
							audioPlay();
						}
					}
					setRingerMode();
				}
			}
		};

		/**
		 * Stops the frame loop and the ringer receiver, and pauses audio without releasing it so
		 * the next resume can continue.
		 */
		private final Runnable pauseRunnable = new Runnable() {
			@Override
			public void run() {
				if (mOffsetsDetector != null) {
					mOffsetsDetector.onVisibilityChanged(false);
				}
				handler.removeCallbacks(drawFrame);
				unregisterRingerModeReceiver();
				if (audioPlayer != null) {
					audioPlayer.pause();
				}
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			LogUtil.e(TAG, "onCreate");
			// The package name plus "_preferences" is the file used by the default shared
			// preferences. Calling the listener with a null key matches the first entry of
			// SettingsActivity.KEYS and schedules the initial load.
			SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(prefs, null);

			// The receiver field starts non-null, and registerRingerModeReceiver only registers
			// when it is null. Unregistering first nulls it, so the following call really
			// registers a receiver with its filter.
			unregisterRingerModeReceiver();
			registerRingerModeReceiver();

			// Touch events reach onTouchEvent only when IS_SAMSUNG matches. In preview the
			// listener pins xOffset to 0.5, the centre page.
			if (IS_SAMSUNG()) {
				if (mOffsetsDetector == null) {
					mOffsetsDetector = new OffsetsDetector(WallPaperService.this.getBaseContext(), new OffsetsDetector.OnOffsetsListener() {
						@Override
						public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
							if (isPreview()) {
								xOffset = 0.5f;
							}
							GIFWallPaperEngine.this.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, 0, 0);
						}
					}, false);
				}
				setTouchEventsEnabled(true);
			}else{
				setTouchEventsEnabled(false);
			}
			super.onCreate(surfaceHolder);
		}


		@Override
		public void onVisibilityChanged(boolean isVisible) {
			super.onVisibilityChanged(isVisible);
			LogUtil.e(TAG, "onVisibilityChanged() : isVisible -> " + isVisible);
			handler.removeCallbacks(drawFrame);
			handler.removeCallbacks(resumeRunnable);
			handler.removeCallbacks(pauseRunnable);

			// A 100 ms delay after cancelling pending work, so rapid show/hide toggles collapse
			// and only the last state is applied.
			handler.postDelayed(isVisible ? resumeRunnable : pauseRunnable, 100);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			handler.removeCallbacks(drawFrame);
			// The first frame is drawn 100 ms after the surface exists, replacing any frame
			// already queued.
			handler.postDelayed(drawFrame, 100);
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (mOffsetsDetector != null) {
				// The detector needs the surface width to convert touch movement into offsets.
				mOffsetsDetector.setScreenWidth(width);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			handler.removeCallbacks(drawFrame);
			// Audio is paused, not released, so it can resume when a surface returns.
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			LogUtil.e(TAG, "onDestroy()");
			SharedPreferences prefs = getSharedPreferences(getPackageName()+ "_preferences", MODE_PRIVATE);
			prefs.unregisterOnSharedPreferenceChangeListener(this);

			if (mOffsetsDetector != null) {
				mOffsetsDetector.onDestroy();
			}

			handler.removeCallbacks(drawFrame);
			handler.removeCallbacks(resumeRunnable);
			handler.removeCallbacks(pauseRunnable);
			// A pending reload is cancelled too, so it cannot decode media after the engine is
			// gone. audioRelease releases the player shared by all engines.
			handler.removeCallbacks(reloadRunnable);
			unregisterRingerModeReceiver();
			audioRelease();

			super.onDestroy();
		}

		
		@Override
		public void onTouchEvent(MotionEvent event) {
			// Gestures are forwarded only when the VALUE_SAMSUNG_PHONE setting and scrolling are
			// both on.
			if (!VALUE_SAMSUNG_PHONE) {
				return;
			}
			if (VALUE_GIF_SCROLL) {
				if (mOffsetsDetector != null) {
					mOffsetsDetector.onTouchEvent(event);
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (VALUE_GIF_SCROLL) {
				if (VALUE_SAMSUNG_PHONE && mOffsetsDetector != null) {
					if (isPreview()) {
						xOffset = 0.5f;
					}

					if (xOffsetStep > 0) {
						// The step gives the number of home screens, for example 0.25 gives 4.
						mOffsetsDetector.setScreens((int) (1 / xOffsetStep));
					}

					// The detector's own offset takes precedence over the system value, unless it
					// sits at the centre value 0.5.
					if (mOffsetsDetector.getOffsetXCurrent() != 0.5f && xOffset != mOffsetsDetector.getOffsetXCurrent()) {
						xOffset = mOffsetsDetector.getOffsetXCurrent();
					}
				}

				Bitmap bitmap = WallPaperService.bgImage;
				if (images.size() > 0 && WallPaperService.bitmap != null) {
					// Centre-crop and tile do not scroll once a foreground frame is loaded.
					if (VALUE_GIF_SCALE == GIFManager.Scale.CENTER_CROP || VALUE_GIF_SCALE == GIFManager.Scale.TILE) {
						return;
					}
				}

				// Distance is measured against the background with FIT_TO_AUTO. Under 50 px of
				// overflow is not worth scrolling, so the frame stays as drawn.
				float dist = getDistance(GIFManager.Scale.FIT_TO_AUTO, bitmap);
				if (Math.abs(dist) < 50) {
					return;
				}
				try {
					final SurfaceHolder holder = getSurfaceHolder();
					Canvas canvas = ImageUtil.lockCanvas(holder);
					if (canvas != null) {
						// Example: dist -3600 gives 1799 at xOffset 0, then subtracts
						// 3600*xOffset, giving -1 at 0.5 and -1801 at 1. The shift therefore spans
						// the whole overflow around the centre.
						WallPaperService.xPixelOffset = - (int) (-Math.abs(dist) * 0.5f + 0.5f);
						WallPaperService.xPixelOffset -= Math.abs(Math.abs(dist) * xOffset);
						WallPaperService.yPixelOffset = yPixelOffset;
						drawFrame(canvas);
					}
					ImageUtil.unlockCanvasAndPost(holder, canvas);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Rebuilds all settings and media items from the "COMMON_PREF" JSON. If parsing throws,
		 * mCommonObj keeps its previous value; if it is null, nothing is reloaded.
		 */
		private Runnable reloadRunnable = new Runnable() {

			@Override
			public void run() {
				handler.removeCallbacks(drawFrame);

				SharedPreferences prefs = getSharedPreferences(getPackageName()+ "_preferences", MODE_PRIVATE);

				try {
					String json = prefs.getString("COMMON_PREF", null);
					Gson gson = new GsonBuilder().create();
					mCommonObj = gson.fromJson(json, new TypeToken<CommonObj>(){}.getType());
				}catch (Exception e){
					e.printStackTrace();
				}
				if (mCommonObj == null) {
					return;
				}

				boolean oldGif = VALUE_GIF;

				// Cleared before rebuilding; onChaged hands loadImage a copy, so the loader thread
				// is unaffected by this.
				images.clear();

				VALUE_COLOR_BG = mCommonObj.getColor();
				VALUE_GIF_SCROLL = mCommonObj.isScrolling();
				VALUE_SAMSUNG_PHONE = mCommonObj.isSamsung();
				VALUE_GIF = mCommonObj.isGif();
				VALUE_EFFECT = mCommonObj.getEffect();

				// The internal copy of the background is preferred; the original path is used when
				// no internal path is set, the file is missing, or checking it throws.
				String bgImagePath = mCommonObj.getInternalBgImagePath();
				if (TextUtils.isEmpty(bgImagePath)) {
					bgImagePath = mCommonObj.getBgImagePath();
				}else{
					try {
						File bgImageFile = new File(bgImagePath);
						if (!bgImageFile.exists()) {
							bgImagePath = mCommonObj.getBgImagePath();
						}
					}catch (Exception e){
						e.printStackTrace();
						bgImagePath = mCommonObj.getBgImagePath();
					}
				}

				String bgImageUri = mCommonObj.getBgImageUri();
				Uri bgUri = null;
				if (!TextUtils.isEmpty(bgImageUri)) {
					bgUri = Uri.parse(bgImageUri);
				}
				image = new MediaStoreItem();
				image.setFilePath(bgImagePath);
				image.setUri(bgUri);

				String bgAudioPath = mCommonObj.getBgAudioPath();
				String bgAudioUri = mCommonObj.getBgAudioUri();
				Uri audioUri = null;
				if (!TextUtils.isEmpty(bgAudioUri)) {
					audioUri = Uri.parse(bgAudioUri);
				}
				audio = new MediaStoreItem();
				audio.setFilePath(bgAudioPath);
				audio.setUri(audioUri);

				String tempUriString = null;
				if (mCommonObj.getPrefList() != null) {
					// Each entry overwrites the shared VALUE_GIF_ settings, so the last entry's
					// scale, speed, delay, rotation, zoom and position apply to all frames.
					for (MediaObj obj : mCommonObj.getPrefList()) {
						VALUE_GIF_SCALE = obj.getScale(); // 그림 크기 조절 방식
						VALUE_GIF_SPEED = obj.getSpeed(); // 그림 재생 속도
						VALUE_GIF_DELAY = obj.getDelay(); // 그림 재생 지연시간
						VALUE_GIF_ROTATE = obj.getRotate(); // 그림 회전 각도
						VALUE_GIF_ZOOM = obj.getZoom(); // 그림 줌 배율
						VALUE_USER_XPOS = obj.getUserX(); // 그림 표시 위치 X
						VALUE_USER_YPOS = obj.getUserY(); // 그림 표시 위치 Y

						// Same fallback as the background: the internal file if it exists, else
						// the original path.
						String filePath = obj.getInternalFilePath();
						if (TextUtils.isEmpty(filePath)) {
							filePath = obj.getFilePath();
						}else{
							try {
								File file = new File(filePath);
								if (!file.exists()) {
									filePath = obj.getFilePath();
								}
							}catch (Exception e){
								e.printStackTrace();
								filePath = obj.getFilePath();
							}
						}

						String uri = obj.getFileUri();
						Uri imagrUri = null;
						if (!TextUtils.isEmpty(uri)) {
							imagrUri = Uri.parse(uri);
						}

						MediaStoreItem item = new MediaStoreItem();
						item.setFilePath(filePath);
						item.setUri(imagrUri);
						images.add(item);

						// the file path, when known, identifies the source instead of the uri
						tempUriString = uri;
						if (!TextUtils.isEmpty(filePath)) {
							tempUriString = filePath;
						}
					}
					// Scrolling is turned off for a sequence of two or more still images.
					if (!VALUE_GIF && mCommonObj.getPrefList() != null && mCommonObj.getPrefList().size() > 1) {
						VALUE_GIF_SCROLL = false;
					}
				}

				if (VALUE_SAMSUNG_PHONE) {
					if (mOffsetsDetector == null) {
						mOffsetsDetector = new OffsetsDetector(WallPaperService.this.getBaseContext(), new OffsetsDetector.OnOffsetsListener() {
							@Override
							public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep) {
								if (isPreview()) {
									xOffset = 0.5f;
								}
								GIFWallPaperEngine.this.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, 0, 0);
							}
						}, false);
					}
				}

				// Frames are reused only in GIF mode when the source identity matches the previous
				// load. For example, saving only a colour change on the same GIF path keeps the
				// decoded frames.
				boolean isReuse = false;
				if (VALUE_GIF) {
					if (!TextUtils.isEmpty(tempUri) && tempUri.equals(tempUriString)) {
						isReuse = true;
					}
					tempUri = tempUriString;
				}

				// Switching between GIF and still-image mode always forces a full reload of the
				// foreground.
				if (oldGif != VALUE_GIF) {
					isReuse = false;
				}

				onChaged(prefs, isReuse);
			}
		};

		/**
		 * Returns screen width minus the drawn content width, negative when content overflows.
		 * With no texture and VALUE_USER_XPOS 100 on a 1080 px screen with canvas width 2000, it
		 * gives 1080-1000-200 = -120; with X at or below 5 it gives 1080-2000 = -920.
		 */
		private float getDistance(int scrollMode, Bitmap textureBitmap) {
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			float dist = 0;
			if (textureBitmap == null) {
				float canvasWidth = getCalculatorWidth(VALUE_GIF_SCALE, bitmap, true);
				if (VALUE_USER_XPOS > 5) {
					dist = (displayMetrics.widthPixels - canvasWidth / 2) - (VALUE_USER_XPOS * 2);
				}else {
					dist = displayMetrics.widthPixels - canvasWidth;
				}
				return dist;
			}

			// With a texture, a user-placed image uses the texture width alone; otherwise the
			// wider of texture and foreground decides.
			float textureWidth = getCalculatorWidth(scrollMode, textureBitmap);
			if (VALUE_USER_XPOS > 5) {
				dist = displayMetrics.widthPixels - textureWidth;
			}else {
				float canvasWidth = getCalculatorWidth(VALUE_GIF_SCALE, bitmap, true);
				if (textureWidth > canvasWidth) {
					dist = displayMetrics.widthPixels - textureWidth;
				} else {
					dist = displayMetrics.widthPixels - canvasWidth;
				}
			}

			return dist;
		}

		private float getCalculatorWidth(int scrollMode, Bitmap textureBitmap) {
			return getCalculatorWidth(scrollMode, textureBitmap, false);
		}

		/**
		 * Returns the on-screen width for a scale mode, or 0 for a null bitmap. With isCanvasSize
		 * set and a 90/270 rotation, height and width swap. FIT_TO_AUTO example: a 1000x500 bitmap on a
		 * 1080x2340 screen scales by max(1.08, 4.68), giving 4680.
		 */
		private float getCalculatorWidth(int scrollMode, Bitmap textureBitmap, boolean isCanvasSize) {
			DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
			float width = 0;
			if (textureBitmap != null) {
				switch (scrollMode) {
					default:
						width = textureBitmap.getWidth() * VALUE_GIF_ZOOM;
						if (isCanvasSize && (VALUE_GIF_ROTATE == 90 || VALUE_GIF_ROTATE == 270)) {
							width = textureBitmap.getHeight() * VALUE_GIF_ZOOM;
						}
						break;
					case GIFManager.Scale.FIT_TO_HEIGHT:
						width = (textureBitmap.getWidth() * ((float) displayMetrics.heightPixels / textureBitmap.getHeight()));
						if (isCanvasSize && (VALUE_GIF_ROTATE == 90 || VALUE_GIF_ROTATE == 270)) {
							width = (textureBitmap.getHeight() * ((float) displayMetrics.heightPixels / textureBitmap.getWidth()));
						}
						break;
					case GIFManager.Scale.FIT_TO_AUTO:
						width = textureBitmap.getWidth() * Math.max(((float) displayMetrics.widthPixels / textureBitmap.getWidth()), ((float) displayMetrics.heightPixels / textureBitmap.getHeight()));
						if (isCanvasSize && (VALUE_GIF_ROTATE == 90 || VALUE_GIF_ROTATE == 270)) {
							width = textureBitmap.getHeight() * Math.max(((float) displayMetrics.widthPixels / textureBitmap.getHeight()), ((float) displayMetrics.heightPixels / textureBitmap.getWidth()));
						}
						break;
				}
			}

			return width;
		}

		@Override
		public synchronized void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			LogUtil.e(TAG, "onSharedPreferenceChanged : Key -> " + key);
			for (String prefKey : SettingsActivity.KEYS) {
				if (key == null || prefKey.equals(key)) {
					handler.removeCallbacks(reloadRunnable);
					handler.postDelayed(reloadRunnable, 100);
					break;
				}
			}
		}

		/**
		 * Applies reloaded settings: it stops audio, resets the frame cache, decodes the
		 * background, and restarts foreground loading unless isSameFile says the decoded frames
		 * are still valid.
		 */
		private void onChaged(final SharedPreferences sharedPreferences, final boolean isSameFile) {
			audioRelease();
			initCache();

			ImageUtil.clearBitmap(bgImage);
			Bitmap map = null;
			bgImage = null;
			if (MediaStoreItem.isValid(image)) {
				try {
					Context context = getApplicationContext();
					String extension = MediaStoreItem.getExtension(context, image);
					// A GIF background uses only what GIFDecoder.getBitmap returns. Other images
					// are decoded at screen size, with display metrics as the fallback when
					// DisplayUtil reports 0x0.
					if (extension.toLowerCase().contains("gif")) {
						InputStream is = MediaStoreUtil.getInputStream(context, image);
						if (is != null) {
							map = new GIFDecoder(context).getBitmap(is);
						}
					} else {
						Point size = DisplayUtil.getScreenSize(context);
						if (size.equals(0, 0)) {
							DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
							size = new Point(dm.widthPixels, dm.heightPixels);
						}
						map = MediaStoreUtil.getBitmap(context, image, size.x, size.y);
					}

					// The image is rotated by its stored orientation before the chosen effect is
					// applied.
					int degrees = MediaStoreUtil.getOrientation(context, image);
					map = ImageUtil.getRotatedBitmap(map, degrees);
					map = BitmapFilter.changeStyle(getApplicationContext(), map, VALUE_EFFECT, true);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(WallPaperService.this, R.string.toast_msg_out_of_memory, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(WallPaperService.this, R.string.toast_msg_out_of_memory, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			bgImage = map;

			if (!isSameFile) {
				// A copy is passed so a later reload clearing images cannot change the list under
				// the loader thread.
				loadImage(new ArrayList<>(images));
			}

			// New content starts unscrolled until the next offset change.
			xPixelOffset = 0;
			yPixelOffset = 0;

			// Audio starts only while the engine is visible; otherwise resumeRunnable starts it
			// later.
			if (MediaStoreItem.isValid(audio) && isVisible()) {
				audioPlay();
			}
		}

		/**
		 * Drops the current and next frames, destroys the old decoder and fills a new one on a
		 * background thread. A single GIF item is read as an animation; anything else is read as a
		 * list of still frames.
		 */
		private void loadImage(final ArrayList<MediaStoreItem> items) {
			handler.removeCallbacks(drawFrame);

			ImageUtil.clearBitmap(bitmap);
			bitmap = null;

			ImageUtil.clearBitmap(nextMap);
			nextMap = null;

			if (decoder != null) {
				decoder.onDestroy();
			}
			// The worker reads into its own decoder, even when another engine replaces the shared
			// one meanwhile.
			final CustomGifDecoder decoder = WallPaperService.decoder = new CustomGifDecoder(WallPaperService.this);

			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						MediaStoreItem item = items.get(0);
						String extension = MediaStoreItem.getExtension(WallPaperService.this, item);
						if (items.size() == 1 && extension.toLowerCase().contains("gif")) {
							if (!decoder.read(WallPaperService.this, item)) {
								// A failed read shows a toast on the main thread and ends the
								// worker without posting drawFrame.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WallPaperService.this, "Unable to open GIF image...", Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
						} else if (!decoder.read(WallPaperService.this, items)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WallPaperService.this, "Unable to open image...", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
					}catch (Exception e){
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									Toast.makeText(WallPaperService.this, R.string.toast_msg_lack_of_memory, Toast.LENGTH_SHORT).show();
								}catch (InflateException ex){
									ex.printStackTrace();
								}
							}
						});
						return;
					}

					// Runs on the worker thread and then posts drawFrame. Still-image sequences
					// get VALUE_GIF_DELAY as their per-frame delay in milliseconds.
					frameCount = 0;
					bitmap = decoder.getFrame(frameCount);
					if (!decoder.isGif) {
						decoder.setDelay((int) VALUE_GIF_DELAY);
					}

					handler.post(drawFrame);
				}
			}).start();
		}

		/**
		 * Main animation step: it draws the background, then the current foreground frame, posts
		 * the canvas, and asks the decoder for the next frame. The decoder callback schedules the
		 * next call after the frame delay.
		 */
		private synchronized void drawFrame() {
			handler.removeCallbacks(drawFrame);

			// A null key means onChaged has not run yet, so a reload is requested; drawing waits
			// for cacheFactory.
			if (cacheKey == null) {
				onSharedPreferenceChanged(null, null);
			}

			if (cacheFactory == null) {
				return;
			}

			final SurfaceHolder holder = getSurfaceHolder();
			final Canvas canvas = ImageUtil.lockCanvas(holder);

			if (canvas != null) {
				try {
					long startTimer = System.currentTimeMillis();
					GIFManager.drawBackground(canvas, bgImage, GIFManager.Scale.FIT_TO_AUTO, VALUE_COLOR_BG, xPixelOffset, yPixelOffset);

					if (images.size() > 0) {
						if (nextMap == null) {
							bitmap = decoder.getFrame(frameCount);
						}

						String key = null;
						if (!decoder.isGif) {
							int frameIndex = frameCount;
							CustomGifDecoder.CustomGifFrame currentFrame = decoder.getCustomGifFrame(frameCount);
							if (currentFrame != null) {
								frameIndex = currentFrame.index;
							}

							// Key is the cache prefix plus the frame index padded to width 4, for
							// example index 7 gives "_   7". A cached bitmap for that index
							// replaces the decoded one.
							key = String.format(Locale.US, cacheKey + "_%4d", frameIndex);
							Bitmap cacheBitmap = cacheFactory.getBitmapFromCache(key);

							if (cacheBitmap == null) {
								try {
									if (bitmap != null) {
										cacheFactory.addBitmapToCache(key, bitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
									ImageUtil.unlockCanvasAndPost(holder, canvas);
									return;
								}
							} else {
								bitmap = cacheBitmap;
							}
						}

						// Once the decoder has prepared the next frame, a multi-frame still
						// sequence evicts and clears the current one before showing nextMap.
						if (nextMap != null) {
							if (!decoder.isGif && decoder.getFrameCount() > 1) {
								try {
									if (key != null) {
										cacheFactory.removeBitmapToCache(key);
									}
									ImageUtil.clearBitmap(bitmap);
									bitmap = null;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							bitmap = nextMap;
						}

						if (bitmap != null) {
							GIFManager.drawImage(canvas, bitmap, VALUE_GIF_SCALE, xPixelOffset + VALUE_USER_XPOS, yPixelOffset + VALUE_USER_YPOS, VALUE_GIF_ZOOM, VALUE_GIF_ROTATE);
						}
						ImageUtil.unlockCanvasAndPost(holder, canvas);

						handler.removeCallbacks(drawFrame);
						decoder.next(WallPaperService.this, new CustomGifDecoder.Callback() {

							@Override
							public void onCallback(Bitmap bitmap) {
								nextMap = bitmap;
								try {
									long endTimer = System.currentTimeMillis();
									// Example: frame delay 100 at speed 1.5 gives 150 ms. A zero
									// delay falls back to 150*speed, so 300 ms at speed 2.
									long delay = Math.round(decoder.getDelay(frameCount) * VALUE_GIF_SPEED);
									if (delay == 0) {
										delay = Math.round(VALUE_GIF_SPEED * 150);
									}

									// With 5 frames, index 4 wraps to 0.
									if (frameCount < decoder.getFrameCount() - 1) {
										frameCount++;
									} else {
										frameCount = 0;
									}
									if (!decoder.isGif) {
										// Still sequences subtract the time spent drawing, so a
										// 1000 ms delay after a 120 ms draw waits 880 ms, never
										// less than 0.
										delay -= (endTimer - startTimer);
										if (delay < 0) {
											delay = 0;
										}
									}
									// A missing or recycled frame is retried at once instead of
									// waiting out the delay.
									if (WallPaperService.bitmap == null || WallPaperService.bitmap.isRecycled()) {
										delay = 0;
									}

									// Only animations with more than one frame reschedule; a
									// single image is drawn once per trigger.
									if (decoder.getFrameCount() - 1 > 0) {
										handler.removeCallbacks(drawFrame);
										handler.postDelayed(drawFrame, delay);
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
					} else {
						ImageUtil.unlockCanvasAndPost(holder, canvas);
					}
				}catch (Exception e){
					e.printStackTrace();
					ImageUtil.unlockCanvasAndPost(holder, canvas);
				}
			}
		}

		/**
		 * Redraws the current state on a canvas the caller has locked, without advancing frames,
		 * touching the cache or posting the canvas; scrolling uses it.
		 */
		private void drawFrame(final Canvas canvas) {
			if (canvas != null) {
				GIFManager.drawBackground(canvas, bgImage, GIFManager.Scale.FIT_TO_AUTO, VALUE_COLOR_BG, xPixelOffset, yPixelOffset);
				if (images.size() > 0) {
					if (bitmap != null) {
						GIFManager.drawImage(canvas, bitmap, VALUE_GIF_SCALE, xPixelOffset + VALUE_USER_XPOS, yPixelOffset + VALUE_USER_YPOS, VALUE_GIF_ZOOM, VALUE_GIF_ROTATE);
					}
				}
			}
		}
	}


	public Bitmap getFrameBitmap() {
		return bitmap;
	}

	public void setFrameBitmap(Bitmap bitmap) {
		WallPaperService.bitmap = bitmap;
	}

	/**
	 * Set by onOffsetsChanged, reset to 0 by onChaged, and read by both draw methods for
	 * background and foreground placement.
	 */
	public static float xPixelOffset = 0;
	public static float yPixelOffset = 0;

	/**
	 * Matches the brand or manufacturer string; any exception counts as no match.
	 */
	protected boolean IS_SAMSUNG(){
		try {
			return Build.BRAND.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung");
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts non-null, so registerRingerModeReceiver does nothing until
	 * unregisterRingerModeReceiver has nulled it.
	 */
	private BroadcastReceiver ringerMode = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				setRingerMode();
			}
		}
	};

	/**
	 * Creates and registers a fresh receiver only when the field is null, so it must follow an
	 * unregister to take effect.
	 */
	private void registerRingerModeReceiver() {
		try {
			if (ringerMode == null) {
				ringerMode = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
							setRingerMode();
						}
					}
				};

				IntentFilter filter = new IntentFilter();
				filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
				registerReceiver(ringerMode, filter);
			}
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The finally block nulls the field even when unregistering throws, for example for a receiver
	 * that was never registered, so the next register always creates a new one.
	 */
	private void unregisterRingerModeReceiver() {
		try {
			if (ringerMode != null) {
				unregisterReceiver(ringerMode);
				ringerMode = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ringerMode = null;
		}
	}

	/**
	 * Normal mode restores full volume and plays; silent and vibrate mute and pause a running
	 * player. With no player, normal mode does not create one, and other modes change nothing.
	 */
	private void setRingerMode() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			switch (audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_NORMAL:
					LogUtil.i("setRingerMode()", "벨소리 모드입니다");
					if (audioPlayer != null) {
						audioPlayer.setVolume(1.0f);
						audioPlay();
					}
					break;
				case AudioManager.RINGER_MODE_SILENT:
					LogUtil.i("setRingerMode()", "무음 모드입니다");
					LogUtil.i("setRingerMode()", "진동 모드입니다");
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.setVolume(0.0f);
						audioPlayer.pause();
					}
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					LogUtil.i("setRingerMode()", "진동 모드입니다");
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.setVolume(0.0f);
						audioPlayer.pause();
					}
					break;
			}
		}
	}

	/**
	 * Lazily creates the shared static player. The data source is set only when its inner player
	 * does not exist yet, and playback happens only for a valid audio item.
	 */
	public void audioPlay() {
		if (audioPlayer == null) {
			audioPlayer = new ExMediaPlayer(this);
			audioPlayer.setMediaType(ExMediaPlayer.MediaType.AUDIO);
		}

		if (MediaStoreItem.isValid(audio)) {
			if (audioPlayer.getPlayer() == null) {
				audioPlayer.setDataSource(audio);
			}

			audioPlayer.play();
		}
	}

	/**
	 * Plays the running service's music, for the lock screen and its receiver.
	 */
	public static void playAudio() {
		if (service != null) service.audioPlay();
	}

	public void audioPause() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}

	/**
	 * Static because the player is shared by all engines. It is nulled after release, so the next
	 * audioPlay builds a new one.
	 */
	public static void audioRelease() {
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}


}
