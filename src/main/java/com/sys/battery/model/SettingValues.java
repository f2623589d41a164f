/*
 * Holds a serializable snapshot of the battery, traffic, network, screen and schedule settings
 * read from Strategy. loadSettingValues fills a new instance from the Strategy getters. Callers
 * then edit fields through the setters, which change only this object. saveSettingValues writes
 * each field back through the matching Strategy setter and ends with a single commit, so nothing
 * reaches Strategy until it runs.
 */
package com.sys.battery.model;

import android.content.Context;

import com.sys.battery.manager.Strategy;

import java.io.Serializable;

/**
 * The serialVersionUID is fixed at 1, and the only object field, TrafficThreshold, is Serializable
 * too, so a whole snapshot can be serialized as one object graph.
 */
public class SettingValues implements Serializable {

	private static final long serialVersionUID = 1L;

	// ---------电池---------//

	private boolean isGeneralBatteryEnable;
	
	private int mGeneralBatteryThreshold;
	
	private boolean isGeneralScreenActionEnable;
	
	// ---------流量---------//

	private boolean isGeneralTrafficEnable;
	
	/**
	 * Keeps whatever loadSettingValues or the setter stores, including null; nothing in this class
	 * checks it or supplies a default.
	 */
	private TrafficThreshold mGeneralTrafficThreshold;
	
	// ---------网络同步---------//

	private boolean isNetworkWifiEnable;

	private boolean isNetworkMobileDataEnable;

	private boolean isNetworkBluetoothEnable;

	private boolean isNetworkAutoSyncEnable;
	
	// ---------屏幕---------//

	private boolean isScreenTimeoutEnable;
	
	private int mScreenTimeoutValue;
	
	private boolean isScreenBrightnessEnable;
	
	private int mScreenBrightnessValue;

	private boolean isScreenBatteryBrightnessEnable;
	
	private float mScreenBatteryBrightnessValue;
	
	// ---------计划---------//

	private boolean isScheduleSleepEnable;

	private long mSleepScheduleInterval;

	private long mSleepScheduleDuration;
	
	private boolean isScheduleNightEnable;
	
	private float mScheduleNightStartHour;
	
	private float mScheduleNightEndHour;
	
	private long mScheduleNightDelayTime;

	// ------ create instance -------//

	private SettingValues() {

	}

	/**
	 * Returns null instead of throwing when s is null, so callers must check the result. Each
	 * field is read once from s. Later changes to s's primitive values do not show up here. The
	 * TrafficThreshold is stored as returned, and this method makes no copy of it.
	 */
	public static SettingValues loadSettingValues(Strategy s) {
		if (s == null)
			return null;
		SettingValues sv = new SettingValues();
		sv.isGeneralBatteryEnable = s.isBatteryControlEnable();
		sv.mGeneralBatteryThreshold = s.getBatteryThreshold();
		sv.isGeneralScreenActionEnable=s.isScreenActionEnable();
		sv.isGeneralTrafficEnable = s.isTrafficEnable();
		// The reference is assigned directly, so this snapshot and the caller of
		// getTrafficThreshold may hold the same object.
		sv.mGeneralTrafficThreshold = s.getTrafficThreshold();
		sv.isNetworkWifiEnable = s.isWifiControlEnable();
		sv.isNetworkAutoSyncEnable = s.isAutoSyncControlEnable();
		sv.isNetworkBluetoothEnable = s.isBluetoothControlEnable();
		sv.isNetworkMobileDataEnable = s.isMobileControlEnable();
		sv.isScreenTimeoutEnable=s.isScreenTimeoutControlEnable();
		sv.mScreenTimeoutValue=s.getScreenTimeoutValue();
		sv.isScreenBrightnessEnable=s.isScreenBrightnessControlEnable();
		sv.mScreenBrightnessValue=s.getScreenBrightnessValue();
		sv.isScreenBatteryBrightnessEnable=s.isBatteryBrightnessEnable();
		sv.mScreenBatteryBrightnessValue=s.getBatteryBrightnessVaule();
		sv.isScheduleSleepEnable = s.isScheduleEnable();
		sv.mSleepScheduleInterval = s.getScheduleInterval();
		sv.mSleepScheduleDuration = s.getScheduleDuration();
		sv.isScheduleNightEnable=s.isNightScheduleEnable();
		sv.mScheduleNightStartHour=s.getNightScheduleStartHour();
		sv.mScheduleNightEndHour=s.getNightScheduleEndHour();
		sv.mScheduleNightDelayTime=s.getNightScheduleDelayTime();
		return sv;
	}

	/**
	 * When strategy or values is null it returns silently and commit is never called. context is
	 * not checked here; it is only passed on to commit.
	 */
	public static void saveSettingValues(Context context, Strategy strategy,
			SettingValues values) {
		if (strategy == null || values == null)
			return;
		strategy.setBatteryControlEnable(values.isGeneralBatteryEnable);
		strategy.setBatteryThreshold(values.mGeneralBatteryThreshold);
		strategy.setScreenActionEnable(values.isGeneralScreenActionEnable);
		strategy.setTrafficEnable(values.isGeneralTrafficEnable);
		// Passes on the exact TrafficThreshold reference that values holds, which may be null.
		strategy.setTrafficThreshold(values.mGeneralTrafficThreshold);
		strategy.setWifiControlEnable(values.isNetworkWifiEnable);
		strategy.setAutoSyncControlEnable(values.isNetworkAutoSyncEnable);
		strategy.setBluetoothControlEnable(values.isNetworkBluetoothEnable);
		strategy.setMobileControlEnable(values.isNetworkMobileDataEnable);
		strategy.setScreenTimeoutControlEnable(values.isScreenTimeoutEnable);
		strategy.setScreenTimeoutValue(values.mScreenTimeoutValue);
		strategy.setScreenBrightnessControlEnable(values.isScreenBrightnessEnable);
		strategy.setScreenBrightnessValue(values.mScreenBrightnessValue);
		strategy.setBatteryBrightnessEnable(values.isScreenBatteryBrightnessEnable);
		// The float brightness value goes through unchanged, with no rounding to int.
		strategy.setBatteryBrightnessValue(values.mScreenBatteryBrightnessValue);
		
		strategy.setScheduleEnable(values.isScheduleSleepEnable);
		strategy.setScheduleInterval(values.mSleepScheduleInterval);
		strategy.setScheduleDuration(values.mSleepScheduleDuration);
		strategy.setNightScheduleEnable(values.isScheduleNightEnable);
		strategy.setNightScheduleStartHour(values.mScheduleNightStartHour);
		strategy.setNightScheduleEndHour(values.mScheduleNightEndHour);
		strategy.setNightScheduleDelayTime(values.mScheduleNightDelayTime);

		// Called once, after all setters above, so commit sees the complete new set of values and
		// never a partial update.
		strategy.commit(context);
	}

	/**
	 * The getters and setters below read and write only this snapshot. Edits reach Strategy only
	 * when the instance is passed to saveSettingValues.
	 */
	public boolean isGeneralBatteryEnable() {
		return isGeneralBatteryEnable;
	}

	public void setGeneralBatteryEnable(boolean isGeneralBatteryEnable) {
		this.isGeneralBatteryEnable = isGeneralBatteryEnable;
	}

	public int getGeneralBatteryThreshold() {
		return mGeneralBatteryThreshold;
	}

	public void setGeneralBatteryThreshold(int mGeneralBatteryThreshold) {
		this.mGeneralBatteryThreshold = mGeneralBatteryThreshold;
	}

	public boolean isGeneralScreenActionEnable() {
		return isGeneralScreenActionEnable;
	}

	public void setGeneralScreenActionEnable(boolean isGeneralScreenActionEnable) {
		this.isGeneralScreenActionEnable = isGeneralScreenActionEnable;
	}

	public boolean isGeneralTrafficEnable() {
		return isGeneralTrafficEnable;
	}

	public void setGeneralTrafficEnable(boolean isGeneralTrafficEnable) {
		this.isGeneralTrafficEnable = isGeneralTrafficEnable;
	}
	
	public TrafficThreshold getGeneralTrafficThreshold() {
		return mGeneralTrafficThreshold;
	}

	/**
	 * Stores the reference without copying it, so later edits to the passed object show through
	 * getGeneralTrafficThreshold and are saved with it.
	 */
	public void setGeneralTrafficThreshold(TrafficThreshold mGeneralTrafficThreshold) {
		this.mGeneralTrafficThreshold = mGeneralTrafficThreshold;
	}

	public boolean isNetworkWifiEnable() {
		return isNetworkWifiEnable;
	}

	public void setNetworkWifiEnable(boolean isNetworkWifiEnable) {
		this.isNetworkWifiEnable = isNetworkWifiEnable;
	}

	public boolean isNetworkMobileDataEnable() {
		return isNetworkMobileDataEnable;
	}

	public void setNetworkMobileDataEnable(boolean isNetworkMobileDataEnable) {
		this.isNetworkMobileDataEnable = isNetworkMobileDataEnable;
	}

	public boolean isNetworkBluetoothEnable() {
		return isNetworkBluetoothEnable;
	}

	public void setNetworkBluetoothEnable(boolean isNetworkBluetoothEnable) {
		this.isNetworkBluetoothEnable = isNetworkBluetoothEnable;
	}

	public boolean isNetworkAutoSyncEnable() {
		return isNetworkAutoSyncEnable;
	}

	public void setNetworkAutoSyncEnable(boolean isNetworkAutoSyncEnable) {
		this.isNetworkAutoSyncEnable = isNetworkAutoSyncEnable;
	}

	public boolean isScreenTimeoutEnable() {
		return isScreenTimeoutEnable;
	}

	public void setScreenTimeoutEnable(boolean isScreenTimeoutEnable) {
		this.isScreenTimeoutEnable = isScreenTimeoutEnable;
	}

	public int getScreenTimeoutValue() {
		return mScreenTimeoutValue;
	}

	/**
	 * No range check is made here; any int is kept and forwarded to Strategy as given.
	 */
	public void setScreenTimeoutValue(int mScreenTimeoutValue) {
		this.mScreenTimeoutValue = mScreenTimeoutValue;
	}

	public boolean isScreenBrightnessEnable() {
		return isScreenBrightnessEnable;
	}

	public void setScreenBrightnessEnable(boolean isScreenBrightnessEnable) {
		this.isScreenBrightnessEnable = isScreenBrightnessEnable;
	}

	public int getScreenBrightnessValue() {
		return mScreenBrightnessValue;
	}

	/**
	 * Stored as an int, unlike the battery-brightness value below, which is a float.
	 */
	public void setScreenBrightnessValue(int mScreenBrightnessValue) {
		this.mScreenBrightnessValue = mScreenBrightnessValue;
	}

	public boolean isScreenBatteryBrightnessEnable() {
		return isScreenBatteryBrightnessEnable;
	}

	public void setScreenBatteryBrightnessEnable(boolean isScreenBatteryBrightnessEnable) {
		this.isScreenBatteryBrightnessEnable = isScreenBatteryBrightnessEnable;
	}

	public float getScreenBatteryBrightnessValue() {
		return mScreenBatteryBrightnessValue;
	}

	/**
	 * Kept as a float and forwarded to Strategy unchanged by saveSettingValues.
	 */
	public void setScreenBatteryBrightnessValue(float mScreenBatteryBrightnessValue) {
		this.mScreenBatteryBrightnessValue = mScreenBatteryBrightnessValue;
	}

	public boolean isScheduleSleepEnable() {
		return isScheduleSleepEnable;
	}

	public void setScheduleSleepEnable(boolean isScheduleSleepEnable) {
		this.isScheduleSleepEnable = isScheduleSleepEnable;
	}

	public long getSleepScheduleInterval() {
		return mSleepScheduleInterval;
	}

	/**
	 * Interval and duration are longs, and no validation is done on either, so zero or negative
	 * values are stored and saved as given.
	 */
	public void setSleepScheduleInterval(long mSleepScheduleInterval) {
		this.mSleepScheduleInterval = mSleepScheduleInterval;
	}

	public long getSleepScheduleDuration() {
		return mSleepScheduleDuration;
	}

	public void setSleepScheduleDuration(long mSleepScheduleDuration) {
		this.mSleepScheduleDuration = mSleepScheduleDuration;
	}

	public boolean isScheduleNightEnable()
	{
		return isScheduleNightEnable;
	}

	public void setScheduleNightEnable(boolean isScheduleNightEnable)
	{
		this.isScheduleNightEnable = isScheduleNightEnable;
	}

	public float getScheduleNightStartHour()
	{
		return mScheduleNightStartHour;
	}

	/**
	 * Hours are floats, so a value such as 22.5 can be held. Nothing here checks the range or that
	 * the start differs from the end hour.
	 */
	public void setScheduleNightStartHour(float mScheduleNightStartHour)
	{
		this.mScheduleNightStartHour = mScheduleNightStartHour;
	}

	public float getScheduleNightEndHour()
	{
		return mScheduleNightEndHour;
	}

	public void setScheduleNightEndHour(float mScheduleNightEndHour)
	{
		this.mScheduleNightEndHour = mScheduleNightEndHour;
	}

	public long getScheduleNightDelayTime()
	{
		return mScheduleNightDelayTime;
	}

	/**
	 * A long that is passed to Strategy unchanged, in the same way as the sleep schedule interval
	 * and duration.
	 */
	public void setScheduleNightDelayTime(long mScheduleNightDelayTime)
	{
		this.mScheduleNightDelayTime = mScheduleNightDelayTime;
	}

}
