/*
 * Holds a single setting: a brightness-control interval, stored as a long in the default shared
 * preferences under a dotted key. init creates the singleton from the first context it receives
 * and returns it. getInstance returns null until init has run.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ExtremeSetting {
	private static ExtremeSetting sInstance;
	private static final String KEY_BRIGHTNESS_CONTROL_INTERVAL = "extreme.schedule.brightness.control.interval";
	private final SharedPreferences mPreferences;

	public static ExtremeSetting init(Context context) {
		if(sInstance == null) {
			sInstance = new ExtremeSetting(context);
		}
		return sInstance;
	}

	private ExtremeSetting(Context c) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static ExtremeSetting getInstance() {
		return sInstance;
	}
	
	/**
	 * Writes with commit, so the value is persisted when the call returns.
	 */
	public void setBrightnessControlInterval(long brightnessControlInterval) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(KEY_BRIGHTNESS_CONTROL_INTERVAL, brightnessControlInterval);
		edit.commit();
	}
}
