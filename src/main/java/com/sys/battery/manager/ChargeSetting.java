/*
 * Stores three charging durations, in milliseconds, in the app's default shared preferences behind
 * a lazily created singleton. Each getter falls back to a fixed default when its key was never
 * written. Each setter writes with commit, so a read right after the call sees the new value.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ChargeSetting {
	/**
	 * Set on the first getInstance call. Later calls return it and ignore their context argument.
	 */
	public static ChargeSetting sInstance = null;
	private final SharedPreferences mPreferences;
	private final String KEY_CHARGE_TIME_ON_FULL = "charge_time";
	private final String KEY_CHARGE_TIME_CONTINUOUS = "continuous_time";
	private final String KEY_CHARGE_TIME_TRICKLE = "trickle_time";
	/**
	 * 1000 ms × 60 × 7 × 2 = 840,000 ms, or 14 minutes, which getContinuousTime returns until a
	 * value is stored.
	 */
	private static final long CHARGE_TIME_CONTINUOUS = 1000 * 60 * 7 * 2;
	/**
	 * 1000 × (60 × 22) = 1,320,000 ms, or 22 minutes, which getTrickleTime returns until a value
	 * is stored.
	 */
	private static final long CHARGE_TIME_TRICKLE = 1000 * (60 * 22);

	public static ChargeSetting getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChargeSetting(context);
		}
		return sInstance;
	}

	private ChargeSetting(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Returns 0 when nothing was stored, so callers cannot tell a stored zero from no value.
	 */
	public long getChargeTimeOnFull() {
		return mPreferences.getLong(KEY_CHARGE_TIME_ON_FULL, 0);
	}

	public void setChargeTimeOnFull(long chargeTime) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(KEY_CHARGE_TIME_ON_FULL, chargeTime);
		edit.commit();
	}

	public long getContinuousTime() {
		return mPreferences.getLong(KEY_CHARGE_TIME_CONTINUOUS, CHARGE_TIME_CONTINUOUS);
	}

	public void setContinuousTime(long continuousTime) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(KEY_CHARGE_TIME_CONTINUOUS, continuousTime);
		edit.commit();
	}

	public long getTrickleTime() {
		return mPreferences.getLong(KEY_CHARGE_TIME_TRICKLE, CHARGE_TIME_TRICKLE);
	}

	public void setTrickleTime(long trickleTime) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(KEY_CHARGE_TIME_TRICKLE, trickleTime);
		edit.commit();
	}

}
