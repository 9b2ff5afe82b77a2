/*
 * Shows a lock screen above the keyguard with a date, a clock updated once a second, the battery
 * percentage and a glow pad whose targets open another app or just close the screen. Two broadcast
 * receivers, registered in onCreate and unregistered in onDestroy, keep the battery text and the
 * audio volume in step with system changes. The GIF animation and the audio player belong to
 * WallPaperService and are reached through its static fields. onResume loads the animation and
 * starts audio, and onPause and onStop stop the timer and pause audio. Whether the clock shows is
 * a boolean kept in the preference file named after the package plus "_clock".
 */
package com.simple.apps.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simple.apps.wallpaper.R;
import com.simple.apps.wallpaper.preference.CommonPreference;
import com.simple.apps.wallpaper.service.WallPaperService;
import com.simple.apps.wallpaper.util.LogUtil;
import com.simple.apps.wallpaper.utils.StatusBarUtils;
import com.simple.apps.wallpaper.widget.ExGifSurfaceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.frakbot.glowpadbackport.GlowPadView;

public class LockScreenActivity extends TranslucentActivity implements GlowPadView.OnTriggerListener {

	public static String TAG = "LockScreenActivity";

	/**
	 * Created while the activity is constructed, so it posts to the UI thread's looper, and the
	 * timer can touch views directly.
	 */
	Handler m_CommonHandler = new Handler();
	/**
	 * Reschedules itself every 1000 ms until removeCallbacks runs in onPause or onStop; "h:mm" is
	 * 12-hour with no AM/PM, e.g. 21:05 shows as 9:05.
	 */
	Runnable timer = new Runnable() {
		public void run() {
			TextView textClock = findViewById(R.id.txt_hour);
			textClock.setText(getDateFormatString("h:mm"));
			m_CommonHandler.postDelayed(this, 1000);
		}
	};

	BroadcastReceiver mBattery = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Integer division truncates: level 37 on scale 50 gives 3700 / 50 = 74 percent,
				// while level 1 on scale 3 gives 33.
				int nMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int nNow = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

				int nPercent = nNow * 100 / nMax;

				// Any failure to find the view or format the string is only logged, and the old
				// text stays.
				try {
					((TextView)findViewById(R.id.txt_battery)).setText(String.format(Locale.US, getResources().getString(R.string.text_battery), nPercent));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	BroadcastReceiver mRingerMode = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				// Reads the mode again from AudioManager instead of the intent extras.
				setRingerMode();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 언락 화면 위로 노출
		Window mWindow = getWindow();
		// Lets the window appear over the keyguard, and dismisses a keyguard that has no secure
		// lock.
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// 잠금화면을 붙이고
		setContentView(R.layout.activity_lock);
		StatusBarUtils.setStatusBarTransparent(this);

		((TextView)findViewById(R.id.txt_date)).setText(getDateFormatString(R.string.text_date_format));

		GlowPadView glowPadView = findViewById(R.id.glow_pad_view);
		glowPadView.setOnTriggerListener(this);
		glowPadView.setVibrateEnabled(true);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the battery text is filled as soon as
		// this registration is made. Each registerReceiver here is paired with an
		// unregisterReceiver in onDestroy.
		IntentFilter batteryfilter = new IntentFilter();
		batteryfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBattery, batteryfilter);

		IntentFilter ringerModefilter = new IntentFilter();
		ringerModefilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(mRingerMode, ringerModefilter);

		ImageButton btnClock = findViewById(R.id.btn_clock);
		// Applies the saved clock visibility when the screen opens; the button argument isn't
		// read.
		showClock(btnClock);
	}

	public void onResume() {
		// start the clock updates
		m_CommonHandler.postDelayed(timer, 0);

		((ExGifSurfaceView)findViewById(R.id.GifSurfaceView)).loadImage(WallPaperService.decoder);

		// 음악 시작
		WallPaperService.playAudio();

		// Runs after playAudio. If the player is in fact playing, only the flag is synced.
		// Otherwise the player is released and dropped, and playAudio is called a second time.
		if(!WallPaperService.isPlaying){
			if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()) {
				WallPaperService.isPlaying = true;
			} else {
				WallPaperService.audioRelease();
				WallPaperService.playAudio();
			}
		}

		// Comes after playAudio so that in silent or vibrate mode the audio just started is muted
		// and paused again.
		setRingerMode();

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);

		super.onResume();
	}

	/**
	 * The lock covers only starting the thread; the preference read and the view change happen
	 * after this method returns. With no saved value the clock is visible, and INVISIBLE keeps its
	 * layout space.
	 */
	private synchronized void showClock(final ImageButton btnClock){
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences(getPackageName()+"_clock", Context.MODE_PRIVATE);
				final boolean isShow = sp.getBoolean("LOCKSCREEN_CLOCK", true);//default => true

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View timeView = findViewById(R.id.time);
						if(timeView != null){
							if(isShow){
								timeView.setVisibility(View.VISIBLE);
							}else{
								timeView.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
				
			}
		}).start();
	}

	/**
	 * The clock button flips the saved flag; any other view opens MainActivity and closes this
	 * screen.
	 */
	public void onClick(View v){
		if(v.getId() == R.id.btn_clock){
			SharedPreferences sp = getSharedPreferences(getPackageName()+"_clock", Context.MODE_PRIVATE);
			boolean isShow = sp.getBoolean("LOCKSCREEN_CLOCK", true);//default => true

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("LOCKSCREEN_CLOCK", !isShow);
			// commit writes synchronously, so the background read in showClock sees the new value.
			editor.commit();

			showClock((ImageButton)v);

		}else{
			Intent intent = new Intent(this, MainActivity.class);
			// If MainActivity is already in the task, the activities above it are cleared and that
			// instance is reused.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		m_CommonHandler.removeCallbacks(timer);

		((ExGifSurfaceView)findViewById(R.id.GifSurfaceView)).init();

		// 음악 정지
		if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()){
			WallPaperService.audioPlayer.pause();
		}

		super.onPause();
	}

	@Override
	protected void onStop() {
		m_CommonHandler.removeCallbacks(timer);

		((ExGifSurfaceView)findViewById(R.id.GifSurfaceView)).init();

		// isScreenOff is a static field in WallPaperService; audio is paused here only when it is
		// set.
		if (WallPaperService.isScreenOff) {
			// 음악 정지
			if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()){
				WallPaperService.audioPlayer.pause();
			}
		}

		super.onStop();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode) {
			// Both keys are consumed by returning true, so they don't close this screen.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	public void onDestroy() {
		unregisterReceiver(mBattery);
		unregisterReceiver(mRingerMode);
		super.onDestroy();
	}

	/**
	 * Reads the JSON stored under COMMON_PREF. A missing key makes Gson return null, and a default
	 * CommonPreference is returned instead, as it is for JSON that can't be read.
	 */
	protected CommonPreference prefGet(){
		CommonPreference pref = null;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String value = sharedPref.getString("COMMON_PREF", null);
		Gson gson = new GsonBuilder().create();
		try {
			pref = gson.fromJson(value, new TypeToken<CommonPreference>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(pref == null) pref = new CommonPreference();

		return pref;
	}

	@Override
	public void onTrigger(View v, int target) {
		GlowPadView glowPadView = findViewById(R.id.glow_pad_view);
		// Targets are told apart by their drawable resource id, not by index.
		final int resId = glowPadView.getResourceIdForTarget(target);
		switch (resId) {
			default:
				break;
			//CAMERA
			case R.drawable.ic_item_camera:
				// Opens the app, or its store page if it isn't installed, and then this screen
				// closes.
				goSimpleApps("com.simple.apps.camera.continous");
				finish();
				break;
			//GOOGLE
			case R.drawable.ic_item_google:
				finish();
				break;
		}
	}

	@Override
	public void onReleased(View v, int handle) {
		GlowPadView glowPadView = findViewById(R.id.glow_pad_view);
		glowPadView.ping();
	}

	@Override
	public void onGrabbed(View v, int handle) {

	}

	@Override
	public void onGrabbedStateChange(View v, int handle) {

	}

	@Override
	public void onFinishFinalAnimation() {

	}

	private void setRingerMode() {
		AudioManager am = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
		setRingerMode(am.getRingerMode());
	}

	/**
	 * Silent and vibrate both set the volume to 0 and pause only a player that is playing. Normal
	 * restores full volume and restarts playback only if a player exists.
	 */
	private void setRingerMode(int nRingerMode) {
		switch (nRingerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				LogUtil.i("setRingerMode()", "무음 모드입니다");
				// falls through: silent mode mutes like vibrate mode
			case AudioManager.RINGER_MODE_VIBRATE:
				LogUtil.i("setRingerMode()", "진동 모드입니다");
				if (WallPaperService.audioPlayer != null && WallPaperService.audioPlayer.isPlaying()) {
					WallPaperService.audioPlayer.setVolume(0);
					WallPaperService.audioPlayer.pause();
				}
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				LogUtil.i("setRingerMode()", "벨소리 모드입니다");
				if (WallPaperService.audioPlayer != null) {
					WallPaperService.audioPlayer.setVolume(1.F);
					WallPaperService.playAudio();
				}
				break;
			default:
				break;
		}
	}

	protected String getDateFormatString(int id) {
		return getDateFormatString(getResources().getString(id));
	}

	protected String getDateFormatString(String format) {
		// A new formatter is built on each call with the default locale; the timer calls it once a
		// second.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

	protected void goSimpleApps(String packageName){
		boolean isFind = false;

		// A linear scan of installed packages for an exact name match; the first match is launched
		// with SINGLE_TOP.
		List<ApplicationInfo> mAppList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo appInfo:mAppList) {
			if(appInfo.packageName.equals(packageName)){
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
				if (LaunchIntent != null) {
					LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(LaunchIntent);
				}else{
					Toast.makeText(this, "Could not launch",Toast.LENGTH_SHORT).show();
				}
				isFind = true;
				break;
			}
		}

		if(!isFind){
			// Reached only when the package isn't installed; the market URI opens the app's store
			// page.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	protected boolean isSamsung(){
		try {
			// The check is a lowercase substring match on brand or manufacturer; any exception
			// yields false.
			return Build.BRAND.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung");
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

}
