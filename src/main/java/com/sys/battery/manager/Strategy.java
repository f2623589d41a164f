/*
 * Defines the five power-saving modes, each tied to the number StrategyManager keeps in
 * preferences, a display-name string resource and a text file of settings. Each constant holds its
 * own mutable map of setting keys to string values, and since enum constants are single instances,
 * every caller shares that map. The typed getters read the map and fall back to a default when a
 * key is absent or its text does not parse; the setters change only the map in memory.
 * loadStrategy replaces the map from the file through StrategyLoader and commit writes it back, so
 * setter changes made after the last commit are lost on the next load.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.utils.LogHelper;
import com.sys.battery.control.R;
import com.sys.battery.model.TrafficThreshold;

import java.util.HashMap;

public enum Strategy {
	/**
	 * The first argument is the number valueOf(int) and StrategyManager compare against; values
	 * must stay distinct, because valueOf returns the first constant it checks whose value
	 * matches.
	 */
	NORMAL(0, R.string.normal_mode, "strategy_normal.txt"),
	GENERAL(1, R.string.general_mode, "strategy_balanced.txt"),
    INTELLIGENT(2, R.string.intelligent_mode, "strategy_aggressive.txt"),
    SUPER(3, R.string.super_mode, "strategy_extreme.txt"),
    ADVANCED(4, R.string.advanced_mode, "strategy_advanced.txt");

	/**
	 * Key strings exactly as they appear on the left of each "key = value" line in a strategy
	 * file; renaming one makes values saved under the old name read as defaults.
	 */
	public class KEY {
		public static final String KEY_CONTROL_WIFI = "control_wifi";
		public static final String KEY_CONTROL_MOBILE = "control_mobile";
		public static final String KEY_CONTROL_AUTOSYNC = "control_autosync";
		public static final String KEY_CONTROL_BLUETOOTH = "control_bluetooth";
		public static final String KEY_CONTROL_TIMEOUT = "control_timeout";
		public static final String KEY_TIMEOUT_VALUE = "timeout_value";
		public static final String KEY_CONTROL_BRIGHTNESS = "control_brightness";
		public static final String KEY_BRIGHTNESS_VALUE = "brightness_value";
		public static final String KEY_CONTROL_BATTERY_BRIGHTNESS = "control_battery_brightness";
		public static final String KEY_BATTERY_BRIGHTNESS_VALUE = "battery_brightness_value";

		public static final String KEY_TRIGGER_SLEEP_SCHEDULE = "trigger_sleep_schedule";
		public static final String KEY_SLEEP_SCHEDULE_INTERVAL = "sleep_schedule_interval";
		public static final String KEY_SLEEP_SCHEDULE_DURATION = "sleep_schedule_duration";

		public static final String KEY_TRIGGER_NIGHT_SCHEDULE = "trigger_night_schedule";
		public static final String KEY_NIGHT_SCHEDULE_START_HOUR = "night_schedule_start_hour";
		public static final String KEY_NIGHT_SCHEDULE_END_HOUR = "night_schedule_end_hour";
		public static final String KEY_NIGHT_SCHEDULE_DELAY_TIME = "night_schedule_delay_time";

		public static final String KEY_TRIGGER_BATTERY = "trigger_battery";
		public static final String KEY_BATTERY_THRESHOLD = "battery_threshold";

		public static final String KEY_TRIGGER_SCREEN_ACTION = "trigger_screen_action";
		public static final String KEY_TRIGGER_TRAFFIC = "trigger_traffic";
		public static final String KEY_TRAFFIC_THRESHOLD = "traffic_threshold";
	}

    public static final String TAG = Strategy.class.getSimpleName();

    // night schedule
    public static final float DEFAULT_NIGHT_START_TIME = 23.50f;
    public static final float DEFAULT_NIGHT_END_TIME = 6;
    /**
     * Choices for the night-schedule delay, one to four hours in milliseconds;
     * getNightScheduleDelayTime defaults to the first entry, 3,600,000 ms.
     */
    public static final long[] NIGHT_DELAY_TIME = new long[] { DateUtils.HOUR_IN_MILLIS, 2 * DateUtils.HOUR_IN_MILLIS,
            3 * DateUtils.HOUR_IN_MILLIS, 4 * DateUtils.HOUR_IN_MILLIS };
	/**
	 * No constant carries this number, so valueOf(MODE_VALUE_NONE) returns null.
	 */
	public static int MODE_VALUE_NONE = -1;
    private int mValue;
	private int mStrategyName;
	private String mStrategyFile;
	/**
	 * Null until setParametersMap or a put call supplies a map; while null, every getter returns
	 * its default.
	 */
	private HashMap<String, String> mParametersMap;

	private Strategy(int modeValue, int strategyName, String sourceFile) {
		this.mValue = modeValue;
		this.mStrategyName = strategyName;
		this.mStrategyFile = sourceFile;
	}

    /**
     * Keeps the given map itself rather than a copy, so later edits through the caller's reference
     * or getParametersMap change this constant; StrategyLoader.loadStrategy calls this to swap in
     * a freshly parsed map.
     */
    public void setParametersMap(HashMap<String, String> map) {
        mParametersMap = map;
    }

	public int getValue() {
		return mValue;
	}

	public String getStrategyFile() {
		return mStrategyFile;
	}
	
	public int getStrategyName() {
		return mStrategyName;
	}
	
	/**
	 * Turns a stored mode number back into its constant by comparing it with each constant's value
	 * in turn; any number no constant carries, such as -1, gives null, so callers must handle a
	 * null result. This overloads the built-in enum lookup by name.
	 */
	public static Strategy valueOf(int strategyValue) {
		Strategy strategy = null;
		if (strategyValue == ADVANCED.getValue()) {
			strategy = ADVANCED;
		} else if (strategyValue == GENERAL.getValue()) {
			strategy = GENERAL;
		} else if (strategyValue == NORMAL.getValue()) {
			strategy = NORMAL;
		} else if (strategyValue == INTELLIGENT.getValue()) {
			strategy = INTELLIGENT;
		} else if (strategyValue == SUPER.getValue()) {
			strategy = SUPER;
		}
		return strategy;
	}
	

    /**
     * Creates the map on first write, so setters also work on a constant that was never loaded;
     * the value exists only in memory until commit.
     */
    private void putStringValue(String key, String value) {
        if (mParametersMap == null) {
            mParametersMap = new HashMap<String, String>();
        }
        mParametersMap.put(key, value);
    }

    /**
     * Returns the live map, possibly null; StrategyLoader.updateApk copies and edits it in place.
     */
    public HashMap<String, String> getParametersMap() {
        return mParametersMap;
    }

    private void putIntValue(String key, int value) {
        putStringValue(key, Integer.toString(value));
    }

    private void putLongValue(String key, long value) {
        putStringValue(key, Long.toString(value));
    }

    private void putBooleanValue(String key, boolean value) {
        putStringValue(key, Boolean.toString(value));
    }

    private void putFloatValue(String key, float value) {
        putStringValue(key, Float.toString(value));
    }

    /**
     * When a map is set, this returns whatever the map holds for the key, which is null for an
     * absent key, and uses defaultValue only while no map exists. The typed getters pass an empty
     * default and treat null and empty alike through TextUtils.isEmpty, so both cases lead to the
     * getter's own default.
     */
    private String getStringValue(String key, String defaultValue) {
        String value = defaultValue;
        if (mParametersMap != null) {
            value = mParametersMap.get(key);
        }
        return value;
    }

    private boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value = defaultValue;
        String booleanValue = getStringValue(key, "");
        if (!TextUtils.isEmpty(booleanValue)) {
            // Only the exact lowercase texts "true" and "false" are accepted: "TRUE" keeps the
            // default even though parseBoolean would read it as true, and "yes" keeps the default
            // instead of reading as false.
            if (Boolean.TRUE.toString().equals(booleanValue) || Boolean.FALSE.toString().equals(booleanValue)) {
                value = Boolean.parseBoolean(booleanValue);
            }
        }
        return value;
    }

    private float getFloatValue(String key, float defaultValue) {
        float value = defaultValue;
        String floatValue = getStringValue(key, "");
        if (!TextUtils.isEmpty(floatValue)) {
            // There is no format check here, unlike the int and long getters, so text such as
            // "abc" makes Float.parseFloat throw NumberFormatException to the caller.
            value = Float.parseFloat(floatValue);
        }
        return value;
    }

    private int getIntValue(String key, int defaultValue) {
        int value = defaultValue;
        String intValue = getStringValue(key, "");
        if (!TextUtils.isEmpty(intValue)) {
            // isDigitsOnly rejects signs and decimal points, so "-1" or "2.5" leave the default. A
            // digit string beyond Integer.MAX_VALUE, such as "3000000000", passes the check, and
            // parseInt then throws NumberFormatException.
            if (TextUtils.isDigitsOnly(intValue)) {
                value = Integer.parseInt(intValue);
            }
        }
        return value;
    }

    private long getLongValue(String key, long defaultValue) {
        long value = defaultValue;
        String longValue = getStringValue(key, "");
        if (!TextUtils.isEmpty(longValue)) {
            // Same rule as getIntValue: "-60000" yields the default, and only digit strings past
            // Long.MAX_VALUE throw.
            if (TextUtils.isDigitsOnly(longValue)) {
                value = Long.parseLong(longValue);
            }
        }
        return value;
    }

    /**
     * Every on/off switch in this class defaults to true when its key is missing;
     * isBatteryBrightnessEnable additionally requires a light sensor.
     */
    public boolean isWifiControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_WIFI, true);
    }

    public void setWifiControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_WIFI, enable);
    }

    public boolean isMobileControlEnable(){
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_MOBILE, true);
    }

    public void setMobileControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_MOBILE, enable);
    }

    public boolean isAutoSyncControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_AUTOSYNC, true);
    }

    public void setAutoSyncControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_AUTOSYNC, enable);
    }

    public boolean isBluetoothControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_BLUETOOTH, true);
    }

    public void setBluetoothControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_BLUETOOTH, enable);
    }

    public boolean isScreenTimeoutControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_TIMEOUT, true);
    }

    public void setScreenTimeoutControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_TIMEOUT, enable);
    }

    public int getScreenTimeoutValue() {
        return getIntValue(Strategy.KEY.KEY_TIMEOUT_VALUE, 30000);
    }

    public void setScreenTimeoutValue(int screenTimeout) {
        putIntValue(Strategy.KEY.KEY_TIMEOUT_VALUE, screenTimeout);
    }

    public boolean isScreenBrightnessControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_BRIGHTNESS, true);
    }

    public void setScreenBrightnessControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_CONTROL_BRIGHTNESS, enable);
    }

    public int getScreenBrightnessValue() {
        return getIntValue(Strategy.KEY.KEY_BRIGHTNESS_VALUE, 10);
    }

    public void setScreenBrightnessValue(int brightness) {
        putIntValue(Strategy.KEY.KEY_BRIGHTNESS_VALUE, brightness);
    }

    public boolean isBatteryBrightnessEnable() {
        // Without a light sensor the result is false whatever the map holds; with one, the
        // missing-key default passed below is hasSensor, which is true at that point.
        boolean hasSensor = BrightnessManager.getInstance().havaLightSensor();
        if (!hasSensor) {
            return false;
        }
        return getBooleanValue(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS, hasSensor);
    }

    public void setBatteryBrightnessEnable(boolean enable) {
        boolean hasSnesor = BrightnessManager.getInstance().havaLightSensor();
        // Stores false whenever havaLightSensor reports no sensor, so this setter never records
        // the switch as on for such a device.
        putBooleanValue(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS, !hasSnesor ? false : enable);
    }

    public float getBatteryBrightnessVaule() {
        return getFloatValue(Strategy.KEY.KEY_BATTERY_BRIGHTNESS_VALUE, 0);
    }

    public void setBatteryBrightnessValue(float batterybrightness) {
        putFloatValue(Strategy.KEY.KEY_BATTERY_BRIGHTNESS_VALUE, batterybrightness);
    }

    public boolean isScheduleEnable() {
        return getBooleanValue(Strategy.KEY.KEY_TRIGGER_SLEEP_SCHEDULE, true);
    }

    public void setScheduleEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_TRIGGER_SLEEP_SCHEDULE, enable);
    }

    public long getScheduleInterval() {
        // Defaults to five minutes, 300,000 ms, when the key is absent or not a plain digit
        // string.
        return getLongValue(Strategy.KEY.KEY_SLEEP_SCHEDULE_INTERVAL,
                5 * DateUtils.MINUTE_IN_MILLIS);
    }

    public void setScheduleInterval(long interval) {
        putLongValue(Strategy.KEY.KEY_SLEEP_SCHEDULE_INTERVAL, interval);
    }

    public long getScheduleDuration() {
        // Defaults to fifteen seconds, 15,000 ms.
        return getLongValue(Strategy.KEY.KEY_SLEEP_SCHEDULE_DURATION, 15 * DateUtils.SECOND_IN_MILLIS);
    }

    public void setScheduleDuration(long duration) {
        putLongValue(Strategy.KEY.KEY_SLEEP_SCHEDULE_DURATION, duration);
    }

    public boolean isNightScheduleEnable() {
        return getBooleanValue(Strategy.KEY.KEY_TRIGGER_NIGHT_SCHEDULE, true);
    }

    public void setNightScheduleEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_TRIGGER_NIGHT_SCHEDULE, enable);
    }

    /**
     * Start and end are hours held as floats and parsed without a format check; the defaults are
     * DEFAULT_NIGHT_START_TIME and DEFAULT_NIGHT_END_TIME, which is 6.
     */
    public float getNightScheduleStartHour() {
        return getFloatValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_START_HOUR, DEFAULT_NIGHT_START_TIME);
    }

    public void setNightScheduleStartHour(float startTime) {
        putFloatValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_START_HOUR, startTime);
    }

    public float getNightScheduleEndHour() {
        return getFloatValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_END_HOUR, DEFAULT_NIGHT_END_TIME);
    }

    public void setNightScheduleEndHour(float endTime) {
        putFloatValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_END_HOUR, endTime);
    }

    public long getNightScheduleDelayTime() {
        return getLongValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_DELAY_TIME, NIGHT_DELAY_TIME[0]);
    }

    public void setNightScheduleDelayTime(long delayTime) {
        putLongValue(Strategy.KEY.KEY_NIGHT_SCHEDULE_DELAY_TIME, delayTime);
    }

    public boolean isBatteryControlEnable() {
        return getBooleanValue(Strategy.KEY.KEY_TRIGGER_BATTERY, true);
    }

    public void setBatteryControlEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_TRIGGER_BATTERY, enable);
    }

    public int getBatteryThreshold() {
        // Defaults to 15; a negative value in the file also reads as 15, since isDigitsOnly
        // rejects the sign.
        return getIntValue(Strategy.KEY.KEY_BATTERY_THRESHOLD, 15);
    }

    public void setBatteryThreshold(int threshold) {
        putIntValue(Strategy.KEY.KEY_BATTERY_THRESHOLD, threshold);
    }

    public boolean isScreenActionEnable() {
        return getBooleanValue(Strategy.KEY.KEY_TRIGGER_SCREEN_ACTION, true);
    }

    public void setScreenActionEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_TRIGGER_SCREEN_ACTION, enable);
    }

    public boolean isTrafficEnable() {
        return getBooleanValue(Strategy.KEY.KEY_TRIGGER_TRAFFIC, true);
    }

    public void setTrafficEnable(boolean enable) {
        putBooleanValue(Strategy.KEY.KEY_TRIGGER_TRAFFIC, enable);
    }

    public TrafficThreshold getTrafficThreshold() {
        // The fallback text is subject to getStringValue's rule, so it applies only while no map
        // is set.
        String thresholdString = getStringValue(Strategy.KEY.KEY_TRAFFIC_THRESHOLD,
                "10240,15000");
        return TrafficThreshold.parseThreshold(thresholdString);
    }

    public void setTrafficThreshold(TrafficThreshold trafficThreshold) {
        // A null threshold is ignored and the earlier value stays; otherwise its toString() text
        // is stored, and that text is what getTrafficThreshold hands to parseThreshold.
        if (trafficThreshold != null) {
            putStringValue(Strategy.KEY.KEY_TRAFFIC_THRESHOLD, trafficThreshold.toString());
        }
    }

    /**
     * Replaces the whole map with the file's contents, discarding any setter changes that were not
     * committed.
     */
    public void loadStrategy(Context context) {
        LogHelper.d(TAG, "[" + this + "] load strategy from file");
        StrategyLoader.loadStrategy(context, this);
    }

    /**
     * Persists the in-memory map through StrategyLoader.saveStrategy; call this after the setters
     * and before any loadStrategy, or the changes are lost.
     */
    public void commit(Context context) {
        LogHelper.d(TAG, "[" + this + "] commit strategy into file");
        StrategyLoader.saveStrategy(context, this);
    }
}
