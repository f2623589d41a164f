/*
 * Keeps a single battery-level state under its own preference key, separate from AdvancedSetting's
 * key. Each change is stored and then reported to ScheduleManager so it can refresh the
 * notification schedule. init must run with a Context first, because getInstance returns null
 * until then.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.sys.battery.model.Action;

public class AggressiveSetting {
	public static final int BATTERY_LEVEL_NONE = 0;
	public static final int BATTERY_LEVEL_LOW = 1;
	public static final int BATTERY_LEVEL_NORMAL = 2;

	private final String KEY_BATTERY_LEVEL_STATE = "aggressive.battery.level.state";

	private static AggressiveSetting sInstance;
	/**
	 * Unlike AdvancedSetting, the preferences handle is a per-instance final field.
	 */
	private final SharedPreferences mPreferences;

	private AggressiveSetting(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static AggressiveSetting init(Context context) {
		if (sInstance == null) {
			sInstance = new AggressiveSetting(context);
		}
		return sInstance;
	}

	public static AggressiveSetting getInstance() {
		return sInstance;
	}

	public int getBatteryLevelState() {
		return mPreferences.getInt(KEY_BATTERY_LEVEL_STATE, BATTERY_LEVEL_NONE);
	}

	/**
	 * The value is committed before the refresh. BATTERY_LEVEL_LOW sends Action.BatteryLow, and
	 * any other value sends null.
	 */
	public void setBatteryLevelState(int batteryLevelState) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BATTERY_LEVEL_STATE, batteryLevelState);
		editor.commit();

		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		if (batteryLevelState == BATTERY_LEVEL_LOW) {
			scheduleManager.refreshNotificationSchedule(Action.BatteryLow);
		} else {
			scheduleManager.refreshNotificationSchedule(null);
		}
	}
}
