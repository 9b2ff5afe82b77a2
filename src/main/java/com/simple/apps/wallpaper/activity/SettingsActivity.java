/*
 * Shows a preference screen built from the settings layout and the wallpaper_settings XML entries,
 * keeping a handle to this package's private preferences file.
 */
package com.simple.apps.wallpaper.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.simple.apps.wallpaper.R;

public class SettingsActivity extends PreferenceActivity {
	
	public static final String KEY_COMMON_PREF = "COMMON_PREF";
	public static final String KEY_DEV_MODE = "DEV_MODE";
	/**
	 * Holds only the common preference key.
	 */
	public static final String[] KEYS = {KEY_COMMON_PREF};	
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.wallpaper_settings);
		// The file name is the package name plus "_preferences", opened in private mode.
		preferences = getSharedPreferences(getPackageName()+"_preferences", Activity.MODE_PRIVATE);
	}
}
