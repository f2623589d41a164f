/*
 * Central accessor for app-wide flags and numbers kept in the default shared preferences. init
 * must be called once with a context before getInstance, which returns null until then; the
 * preferences and context are held in static fields. Each getter reads with a fixed default and
 * each setter commits synchronously. Two flags take the live radio state from DeviceControler as
 * their default, and changing the night schedule also asks ScheduleManager to refresh its
 * notification schedule.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.model.Action;

public class ConfigManager {
    /**
     * Static but assigned in the constructor. Because init creates only one instance, it is
     * assigned once.
     */
    private static SharedPreferences mPreferences;
    /**
     * Used for the DeviceControler lookups that supply defaults in isWifiManualOff and
     * isMobileManualOff. As a static field, it keeps whatever context is passed to init for the
     * life of the process.
     */
    private static Context sContext;
    private static ConfigManager sInstance;
    
    private final String KEY_WIFI_MANUAL_OFF = "wifi_manual_off";
    private final String KEY_MOBILE_MANUAL_OFF = "mobile_manual_off";
    private final String KEY_MOBILE_ENABLE = "mobile_enable";
    private final String KEY_IS_EVER_SCAN_APP = "is_ever_scan_app";
    private final String KEY_NIGHT_SCHEDULE_STATE = "night_schedule_state";
    private final String KEY_IS_NOTIFICATION_ENABLE = "notification_enable";
    private final String KEY_SYS_PRE_NUMERIC = "sys_pre_numeric";
    private final String KEY_PRE_VERSION_CODE = "pre_version_code";
    private final String KEY_EVER_SHOW_NOTICE = "ever_show_notice";
    private final String KEY_EVER_SHOW_ADS_NOTICE = "ever_show_ads_notics";
    private final String KEY_AUTO_BRIGHTNESS_INTERVAL = "battery_brightness_interval";
    private final String KEY_SHOW_LOWBATTERY_DIALOG = "show_lowbattery_dialog";
    private final String KEY_IS_LOW_BATTERY_DIALOG_SHOWED = "is_low_battery_dialog_showed";
    private final String KEY_BATTERY_BRIGHTNESS_PARAM = "battery_brightness_param";
    private final String KET_IS_CHARGING = "is_charging";
    private final String KEY_IS_TOOLS_NEW_CHECK = "is_tools_new_check";
    private final String KEY_IS_TOP_APPS_NEW_CHECK = "is_top_apps_new_check";
    
    /**
     * Synchronized, so concurrent first calls create only one instance. The context argument is
     * ignored once the instance exists.
     */
    public static synchronized ConfigManager init(Context c) {
        if (sInstance == null) {
            sInstance = new ConfigManager(c);
        }
        return sInstance;
    }

    /**
     * Returns null if init has not run. Callers in this package dereference the result directly.
     */
    public static synchronized ConfigManager getInstance() {
        return sInstance;
    }

    private ConfigManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sContext = context;
    }
    
    /**
     * Until a value is stored, the answer follows the current Wi-Fi state, so Wi-Fi being off
     * reads as manually off. Once a value is set, the stored flag wins even if the radio state
     * changes.
     */
    public boolean isWifiManualOff() {
        return mPreferences.getBoolean(KEY_WIFI_MANUAL_OFF, !DeviceControler.isWifiEnable(sContext));
    }
    
    public void setWifiManualOff(boolean manualOff) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_WIFI_MANUAL_OFF, manualOff);
        edit.commit();
    }
    
    /**
     * Follows the same rule as isWifiManualOff, using the mobile data state as the default.
     */
    public boolean isMobileManualOff() {
        return mPreferences.getBoolean(KEY_MOBILE_MANUAL_OFF, !DeviceControler.isMobileDataEnable(sContext));
    }

    public void setMobileManualOff(boolean manualOff) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_MOBILE_MANUAL_OFF, manualOff);
        edit.commit();
    }
	
    public boolean isEverScanApp() {
        return mPreferences.getBoolean(KEY_IS_EVER_SCAN_APP, false);
    }
    
    public void setEverScanApp(boolean enable) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_IS_EVER_SCAN_APP, enable);
        edit.commit();
    }
    
    public boolean isNightScheduleOn() {
        return mPreferences.getBoolean(KEY_NIGHT_SCHEDULE_STATE, false);
    }
    
    /**
     * Commits the flag first, then passes Action.NightScheduleOn or NightScheduleOff to
     * ScheduleManager. ScheduleManager.getInstance must already return an instance here.
     */
    public void setNightScheduleOn(boolean isOn) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_NIGHT_SCHEDULE_STATE, isOn);
        edit.commit();
        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        if (isOn) {
            scheduleManager.refreshNotificationSchedule(Action.NightScheduleOn);
        } else {
            scheduleManager.refreshNotificationSchedule(Action.NightScheduleOff);
        }
    }
    
    /**
     * Notifications stay enabled until a false value is stored.
     */
    public boolean isNotificationEnable() {
        return mPreferences.getBoolean(KEY_IS_NOTIFICATION_ENABLE, true);
    }
    
    public void setNotificationEnable(boolean enable) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_IS_NOTIFICATION_ENABLE, enable);
        edit.commit();
    }
	
    public String getPreNumeric() {
        return mPreferences.getString(KEY_SYS_PRE_NUMERIC, "");
    }
    
    public void setPreNumeric(String numeric) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(KEY_SYS_PRE_NUMERIC, numeric);
        edit.commit();
    }
    
    /**
     * Returns -1 when no version code has been saved yet.
     */
    public int getPreVersionCode() {
        return mPreferences.getInt(KEY_PRE_VERSION_CODE, -1);
    }
    
    public void setPreVersionCode(int preVersinCode) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_PRE_VERSION_CODE, preVersinCode);
        edit.commit();
    }
    
    public boolean isEverShowNotice() {
        return mPreferences.getBoolean(KEY_EVER_SHOW_NOTICE, false);
    }
    
    public void setEverShowNotice(boolean everShow) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_EVER_SHOW_NOTICE, everShow);
        edit.commit();
    }
    
    public boolean isAdsNoticeEverShow() {
        return mPreferences.getBoolean(KEY_EVER_SHOW_ADS_NOTICE, false);
    }
    
    public void setAdsNoticeEverShow(boolean evershow) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_EVER_SHOW_ADS_NOTICE, evershow);
        edit.commit();
    }
    
    /**
     * Stored as an int. getAutoBrightnessInterval returns 5 while this key is unset.
     */
    public void setAutoBirghtnessInterval(int interval) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_AUTO_BRIGHTNESS_INTERVAL, interval);
        edit.commit();
    }
    
    public int getAutoBrightnessInterval() {
        return mPreferences.getInt(KEY_AUTO_BRIGHTNESS_INTERVAL, 5);
    }
    
    public boolean isShowLowBatteryDialog() {
        return mPreferences.getBoolean(KEY_SHOW_LOWBATTERY_DIALOG, true);
    }

    public void setIsShowLowBatteryDialog(boolean value) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_SHOW_LOWBATTERY_DIALOG, value);
        edit.commit();
    }
    
    /**
     * Uses a different key from isShowLowBatteryDialog. That flag defaults to true, and this one
     * defaults to false.
     */
    public boolean isLowBatteryDialogShowed() {
        return mPreferences.getBoolean(KEY_IS_LOW_BATTERY_DIALOG_SHOWED, false);
    }
    
    public void setIsLowBatteryDialogShowed(boolean isShowed) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(KEY_IS_LOW_BATTERY_DIALOG_SHOWED, isShowed);
        edit.commit();
    }
    
    /**
     * Returns 70 while no value has been stored.
     */
    public int getBatteryBrightnessParam() {
        return mPreferences.getInt(KEY_BATTERY_BRIGHTNESS_PARAM, 70);
    }
    
    public void setBatteryBrightnessParam(int param) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(KEY_BATTERY_BRIGHTNESS_PARAM, param);
        edit.commit();
    }
    
}
