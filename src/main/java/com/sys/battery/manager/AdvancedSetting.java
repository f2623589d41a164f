/*
 * Stores the app's advanced power-saving settings in the default SharedPreferences. These cover
 * the per-feature control switches, the screen timeout and brightness values, a repeating schedule
 * with a night window, battery and traffic thresholds, and device states recorded before changes.
 * init must run once with a Context before getInstance returns a non-null object, and the
 * preferences handle it creates is then shared by every accessor. Each setter writes one key and
 * commits it, while each getter falls back to a constant default when its key is absent.
 * setBatteryLevelState also asks ScheduleManager to refresh its notification schedule once the new
 * level is stored.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.sys.battery.model.Action;
import com.sys.battery.model.TrafficThreshold;

public class AdvancedSetting {
	// define the defaut value of the screen timeout
	public static final int SCREEN_TIMEOUT_VALUES[] = new int[] { 15000, 30000,
			60000, 120000 };
	/**
	 * SCREEN_TIMEOUT_VALUES and these arrays are choice lists. Getters fall back to a fixed index
	 * of an array, and the findIndexFrom helpers map a stored value back to its position.
	 */
	public static final long SCHEDULE_DURATION_VALUES[] = new long[] { 15000,
			30000, 60000, 120000, 300000 };
	/**
	 * Each entry is two comma-separated numbers in the string form that
	 * TrafficThreshold.parseThreshold reads; getTrafficThreshold defaults to index 1.
	 */
	public static final String TRAFFIC_THRESHOLD_VALUES[] = new String[] {
			"1024,5000", "10240,15000", "102400,30000" };
	public static final long SCHEDULE_INTERVAL_VALUES[] = new long[] {
			300000, 900000, 1800000, 3600000, 7200000 };
	public static final long NIGHT_DELAY_TIME[] = new long[] { 3600000,
			7200000, 10800000, 14400000 };
	/**
	 * Defaults for the night start and end values returned by getNightScheduleStartHour and
	 * getNightScheduleEndHour; with 23.5 and 6.0 the start is greater than the end.
	 */
	public static final float DEFAULT_NIGHT_START_TIME = 23.5f;
	public static final float DEFAULT_NIGHT_END_TIME = 6.0f;
	public static final int DEFAULT_BATTERY_THRESHOLD = 15;
	public static final int DEFAULT_BRIGHTNESS_VALUE = 10;
	/**
	 * Battery level states stored under KEY_BATTERY_LEVEL_STATE. NONE is what getBatteryLevelState
	 * returns when nothing is stored, and only LOW makes setBatteryLevelState pass
	 * Action.BatteryLow to the schedule refresh.
	 */
	public static final int BATTERY_LEVEL_NONE = 0;
	public static final int BATTERY_LEVEL_LOW = 1;
	public static final int BATTERY_LEVEL_NORMAL = 2;

	// define the key which use to save the setting into sharedpreference
	private static final String KEY_WIFI_CONTROL_ENABLE = "advanced.wifi.enable";
	private static final String KEY_BLUETOOTH_CONTROL_ENABLE = "advanced.bluetooth.enable";
	private static final String KEY_MOBILE_CONTROL_ENABLE = "advanced.mobile.enable";
	private static final String KEY_AUTO_SYNC_CONTROL_ENABLE = "advanced.autosync.enable";
	private static final String KEY_SCREEN_TIMEOUT_VALUE = "advanced.screen.timeout.value";
	private static final String KEY_SCREEN_TIMEOUT_CONTROL_ENABLE = "advanced.screen.timeout.enable";
	private static final String KEY_SCREEN_BRIGHTNESS_ENABLE = "advanced.screen.brightness.enable";
	private static final String KEY_SCREEN_BRIGHTNESS_VALUE = "advanced.screen.brightness.value";

	// device auto schedule
	private static final String KEY_SCHEDULE_INTERVAL = "advanced.schedule.interval";
	private static final String KEY_SCHEDULE_DURATION = "advanced.schedule.duration";
	private static final String KEY_SCHEDULE_ENABLE = "advanced.schedule.enable";

	private static final String KEY_SCHEDULE_NIGHT_ENABLE = "advanced.schedule.night.enable";
	private static final String KEY_SCHEDULE_NIGHT_START_TIME = "advanced.schedule.night.start.time";
	private static final String KEY_SCHEDULE_NIGHT_END_TIME = "advanced.schedule.night.end.time";
	private static final String KEY_SCHEDULE_NIGHT_DELAY_TIME = "advanced.schedule.night.delay.time";

	// define the key which use to save the general setting to sharedpreference
	private static final String KEY_GENERAL_BATTERY_ENABLE = "advanced.general.battery.enable";
	private static final String KEY_GENERAL_BATTERY_THRESHOLD = "advanced.general.battery.threshold";
	private static final String KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE = "advanced.general.screen.action.enable";
	private static final String KEY_GENERAL_TRAFFIC_ENABLE = "advanced.general.traffic.enable";
	private static final String KEY_GENERAL_TRAFFIC_THRESHOLD = "advanced.general.traffic.threshold";

	/**
	 * Keys for values recorded through the save...PreState and save...PreValue methods; the
	 * boolean ones read back as false and the int ones as 0 when never saved.
	 */
	private final String KEY_WIFI_PRE_STATE = "advanced.wifi.prestate";
	private final String KEY_BLUETOOTH_PRE_STATE = "advanced.bluetooth.prestate";
	private final String KEY_MOBILE_PRE_STATE = "advanced.mobile.prestate";
	private final String KEY_AUTOSYNC_PRE_STATE = "advanced.autosync.prestate";
	private final String KEY_HAPTIC_FEEDBACK_PRE_STATE = "advanced.haptic.feedback.prestate";
	private final String KEY_SCREEN_TIMEOUT_PRE_STATE = "advanced.screen.timeout.prestate";
	private final String KEY_BRIGHTNESS_PRE_STATE = "advanced.brightness.prestate";
	private final String KEY_BATTERY_LEVEL_STATE = "advanced.battery.level.state";

	/**
	 * Created only by init, so it stays null until init has been called.
	 */
	private static AdvancedSetting sInstance;
	/**
	 * Static and assigned in the constructor; because init builds at most one instance, it is set
	 * once and read by every getter and setter.
	 */
	private static SharedPreferences mPreferences;

	private AdvancedSetting(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Lazy and unsynchronized; a later call with a different Context returns the first instance
	 * unchanged.
	 */
	public static AdvancedSetting init(Context context) {
		if (sInstance == null) {
			sInstance = new AdvancedSetting(context);
		}
		return sInstance;
	}

	/**
	 * Does not create the instance; before init it returns null, and calling any accessor on that
	 * result fails with a NullPointerException.
	 */
	public static AdvancedSetting getInstance() {
		return sInstance;
	}

	/**
	 * The control switches all default to true, so with no stored value every controlled feature
	 * counts as enabled.
	 */
	public boolean isWifiControlEnable() {
		return mPreferences.getBoolean(KEY_WIFI_CONTROL_ENABLE, true);
	}

	public void setWifiControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_WIFI_CONTROL_ENABLE, enable);
		// commit writes synchronously and blocks the calling thread until the write finishes; its
		// boolean success result is ignored here and in every other setter.
		editor.commit();
	}

	public boolean isMobileControlEnable() {
		return mPreferences.getBoolean(KEY_MOBILE_CONTROL_ENABLE, true);
	}

	public void setMobileControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_MOBILE_CONTROL_ENABLE, enable);
		editor.commit();
	}

	public boolean isAutoSyncControlEnable() {
		return mPreferences.getBoolean(KEY_AUTO_SYNC_CONTROL_ENABLE, true);
	}

	public void setAutoSyncControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AUTO_SYNC_CONTROL_ENABLE, enable);
		editor.commit();
	}

	public boolean isBluetoothControlEnable() {
		return mPreferences.getBoolean(KEY_BLUETOOTH_CONTROL_ENABLE, true);
	}

	public void setBluetoothControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_BLUETOOTH_CONTROL_ENABLE, enable);
		editor.commit();
	}

	public boolean isScreenTimeoutControlEnable() {
		return mPreferences.getBoolean(KEY_SCREEN_TIMEOUT_CONTROL_ENABLE, true);
	}

	public void setScreenTimeoutControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCREEN_TIMEOUT_CONTROL_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Defaults to SCREEN_TIMEOUT_VALUES[2], that is 60000.
	 */
	public int getScreenTimeoutValue() {
		return mPreferences.getInt(KEY_SCREEN_TIMEOUT_VALUE,
				SCREEN_TIMEOUT_VALUES[2]);
	}

	/**
	 * The value is not checked against SCREEN_TIMEOUT_VALUES; if it is not in the array,
	 * findIndexFromIntValue maps it to index 0.
	 */
	public void setScreenTimeoutValue(int screenTimeout) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_TIMEOUT_VALUE, screenTimeout);
		editor.commit();
	}

	public boolean isScreenBrightnessControlEnable() {
		return mPreferences.getBoolean(KEY_SCREEN_BRIGHTNESS_ENABLE, true);
	}

	public void setScreenBrightnessControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCREEN_BRIGHTNESS_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Defaults to DEFAULT_BRIGHTNESS_VALUE, 10.
	 */
	public int getScreenBrightnessValue() {
		return mPreferences.getInt(KEY_SCREEN_BRIGHTNESS_VALUE,
				DEFAULT_BRIGHTNESS_VALUE);
	}

	public void setScreenBrightnessValue(int brightness) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_BRIGHTNESS_VALUE, brightness);
		editor.commit();
	}

	public boolean isScheduleEnable() {
		return mPreferences.getBoolean(KEY_SCHEDULE_ENABLE, true);
	}

	public void setScheduleEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCHEDULE_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Defaults to the first interval, 300000.
	 */
	public long getScheduleInterval() {
		return mPreferences.getLong(KEY_SCHEDULE_INTERVAL,
				SCHEDULE_INTERVAL_VALUES[0]);
	}

	public void setScheduleInterval(long interval) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_INTERVAL, interval);
		editor.commit();
	}

	/**
	 * Defaults to the first duration, 15000.
	 */
	public long getScheduleDuration() {
		return mPreferences.getLong(KEY_SCHEDULE_DURATION,
				SCHEDULE_DURATION_VALUES[0]);
	}

	public void setScheduleDuration(long duration) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_DURATION, duration);
		editor.commit();
	}

	public boolean isNightScheduleEnable() {
		return mPreferences.getBoolean(KEY_SCHEDULE_NIGHT_ENABLE, true);
	}

	public void setScheduleNightEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SCHEDULE_NIGHT_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Stored as a float, so fractional values such as the default 23.5 survive the round trip.
	 */
	public float getNightScheduleStartHour() {
		return mPreferences.getFloat(KEY_SCHEDULE_NIGHT_START_TIME,
				DEFAULT_NIGHT_START_TIME);
	}

	public void setScheduleNightStartTime(float startTime) {
		Editor editor = mPreferences.edit();
		editor.putFloat(KEY_SCHEDULE_NIGHT_START_TIME, startTime);
		editor.commit();
	}

	/**
	 * Defaults to 6.0.
	 */
	public float getNightScheduleEndHour() {
		return mPreferences.getFloat(KEY_SCHEDULE_NIGHT_END_TIME,
				DEFAULT_NIGHT_END_TIME);
	}

	public void setScheduleNightEndTime(float endTime) {
		Editor editor = mPreferences.edit();
		editor.putFloat(KEY_SCHEDULE_NIGHT_END_TIME, endTime);
		editor.commit();
	}

	/**
	 * Defaults to NIGHT_DELAY_TIME[0], 3600000.
	 */
	public long getNightScheduleDelayTime() {
		return mPreferences.getLong(KEY_SCHEDULE_NIGHT_DELAY_TIME,
				NIGHT_DELAY_TIME[0]);
	}

	public void setScheduleNightDelayTime(long delayTime) {
		Editor editor = mPreferences.edit();
		editor.putLong(KEY_SCHEDULE_NIGHT_DELAY_TIME, delayTime);
		editor.commit();
	}

	public boolean isBatteryControlEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_BATTERY_ENABLE, true);
	}

	public void setBatteryControlEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_BATTERY_ENABLE, enable);
		editor.commit();
	}

	/**
	 * Defaults to DEFAULT_BATTERY_THRESHOLD, 15.
	 */
	public int getBatteryThreshold() {
		return mPreferences.getInt(KEY_GENERAL_BATTERY_THRESHOLD,
				DEFAULT_BATTERY_THRESHOLD);
	}

	public void setBatteryThreshold(int threshold) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_GENERAL_BATTERY_THRESHOLD, threshold);
		editor.commit();
	}

	public boolean isScreenActionEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE,
				true);
	}

	public void setScreenActionEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_BATTERY_SCREEN_ACTION_ENABLE, enable);
		editor.commit();
	}

	public boolean isTrafficEnable() {
		return mPreferences.getBoolean(KEY_GENERAL_TRAFFIC_ENABLE, true);
	}

	public void setTrafficEnable(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_GENERAL_TRAFFIC_ENABLE, enable);
		editor.commit();
	}

	/**
	 * The stored string is parsed again on every call. With nothing stored, the default
	 * "10240,15000" is parsed instead.
	 */
	public TrafficThreshold getTrafficThreshold() {
		String thresholdString = mPreferences.getString(
				KEY_GENERAL_TRAFFIC_THRESHOLD, TRAFFIC_THRESHOLD_VALUES[1]);
		return TrafficThreshold.parseThreshold(thresholdString);
	}

	/**
	 * A null argument is ignored and the previously stored threshold stays. Otherwise toString()
	 * is stored, so the round trip relies on toString producing a string parseThreshold accepts.
	 */
	public void setTrafficThreshold(TrafficThreshold trafficThreshold) {
		if (trafficThreshold != null) {
			Editor editor = mPreferences.edit();
			editor.putString(KEY_GENERAL_TRAFFIC_THRESHOLD,
					trafficThreshold.toString());
			editor.commit();
		}
	}

	/**
	 * Linear search for the first match. A match at index 0 and no match at all both return 0, and
	 * so does an empty array; for example, 45000 in SCREEN_TIMEOUT_VALUES gives 0.
	 */
	public static int findIndexFromIntValue(int[] values, int value) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (value == values[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search for long arrays. For example, 900000 in SCHEDULE_INTERVAL_VALUES gives 1, and an
	 * absent value gives 0.
	 */
	public static int findIndexFromLongValue(long[] values, long value) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (value == values[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Compares with values[i].equals(value), so a null value matches no entry and returns 0.
	 */
	public static int findIndexFromStringValue(String[] values, String value) {
		int index = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Defaults to false when no state has been saved.
	 */
	public boolean getWifiPreState() {
		return mPreferences.getBoolean(KEY_WIFI_PRE_STATE, false);
	}

	public void saveWifiPreState(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_WIFI_PRE_STATE, enable);
		editor.commit();
	}

	public boolean getBluetoothPreState() {
		return mPreferences.getBoolean(KEY_BLUETOOTH_PRE_STATE, false);
	}

	public void saveBluetoothPreState(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_BLUETOOTH_PRE_STATE, enable);
		editor.commit();
	}

	public boolean getMobilePreState() {
		return mPreferences.getBoolean(KEY_MOBILE_PRE_STATE, false);
	}

	public void saveMobilePreState(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_MOBILE_PRE_STATE, enable);
		editor.commit();
	}

	public boolean getAutoSyncPreState() {
		return mPreferences.getBoolean(KEY_AUTOSYNC_PRE_STATE, false);
	}

	public void saveAutoSyncPreState(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AUTOSYNC_PRE_STATE, enable);
		editor.commit();
	}

	public boolean getHapticFeedbackPreState() {
		return mPreferences.getBoolean(KEY_HAPTIC_FEEDBACK_PRE_STATE, false);
	}

	public void saveHapticFeedbackPreState(boolean enable) {
		Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_HAPTIC_FEEDBACK_PRE_STATE, enable);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing was saved, so callers cannot tell a saved 0 from a missing value.
	 */
	public int getScreenTimeoutPreValue() {
		return mPreferences.getInt(KEY_SCREEN_TIMEOUT_PRE_STATE, 0);
	}

	public void saveScreenTimeoutPreValue(int screenTimeout) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_SCREEN_TIMEOUT_PRE_STATE, screenTimeout);
		editor.commit();
	}

	/**
	 * Same 0 default as the screen timeout value.
	 */
	public int getBrightnessPreValue() {
		return mPreferences.getInt(KEY_BRIGHTNESS_PRE_STATE, 0);
	}

	public void saveBrightnessPreValue(int brightness) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BRIGHTNESS_PRE_STATE, brightness);
		editor.commit();
	}

	/**
	 * Defaults to BATTERY_LEVEL_NONE.
	 */
	public int getBatteryLevelState() {
		return mPreferences.getInt(KEY_BATTERY_LEVEL_STATE, BATTERY_LEVEL_NONE);
	}

	/**
	 * The level is committed before ScheduleManager is notified, so code that reads
	 * getBatteryLevelState during the refresh already sees the new value.
	 */
	public void setBatteryLevelState(int batteryLevelState) {
		Editor editor = mPreferences.edit();
		editor.putInt(KEY_BATTERY_LEVEL_STATE, batteryLevelState);
		editor.commit();

		ScheduleManager scheduleManager = ScheduleManager.getInstance();
		// Only BATTERY_LEVEL_LOW passes Action.BatteryLow. NONE, NORMAL and any other integer pass
		// null.
		if (batteryLevelState == BATTERY_LEVEL_LOW) {
			scheduleManager.refreshNotificationSchedule(Action.BatteryLow);
		} else {
			scheduleManager.refreshNotificationSchedule(null);
		}
	}
}
