/*
 * Estimates how much extra battery time each power-saving strategy gives. Every estimate is based
 * on DeviceControler.getRemaintingTimeOnNet for the current battery level. The two schedule
 * helpers turn a polling pattern or a nightly off-window into added time, and
 * getBatterySavingPercent combines them per Strategy into a ratio against the always-connected
 * baseline.
 */
package com.sys.battery.model;

import android.text.format.DateUtils;

import com.battery.savior.utils.TimeUtils;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.manager.Strategy;

public class SavingCalculator {
	
	/**
	 * Scale factor applied to the polling saving, and used as 1 minus this value for the SUPER
	 * strategy.
	 */
	private static final float PHONE_IDLE_RATE_PER_DAY = 0.33F;
	
	/**
	 * 计算定时断网的节省时间。
	 * @param batteryLevel 当前电量
	 * @param connectMills 每次轮询的联网时间
	 * @param wakeInterval 轮询间隔
	 * @return
	 */
	public static float getSleepScheduleSaving(int batteryLevel, long connectMills,
			long wakeInterval) {
		// Example: a 30-minute interval with 5 minutes connected gives 25 minutes offline, a
		// fraction of 25/30 ≈ 0.83, so the saving is about 0.83 × 0.33 ≈ 0.28 of the remaining
		// time. Because the division is done in float, an interval of 0 gives NaN or Infinity
		// rather than an exception.
		final long disconnectMills = wakeInterval - connectMills;
		float time = DeviceControler.getRemaintingTimeOnNet(batteryLevel) * (disconnectMills * 1.0F / wakeInterval )* PHONE_IDLE_RATE_PER_DAY;
		return time;
	}
	
	/**
	 * 夜间模式节省的时间
	 * @param batteryLevel
	 * @return
	 */
	public static float getNightScheduleSaving(int batteryLevel,float startHour, float endHour) {
		
		// Both hours are turned into timestamps by TimeUtils.calculateFutureTime, and the window
		// length is the difference between them.
		final long endTime = TimeUtils.calculateFutureTime(endHour);
		
		final long startTime = TimeUtils.calculateFutureTime(startHour);
		
		long realEndTime = 0;
		
		// A window that crosses midnight gives an end timestamp before the start, so a day is
		// added. For example, 22:00 to 06:00 on the same day becomes 8 hours, or 1/3 of a day.
		if(endTime < startTime){
			realEndTime = endTime + DateUtils.DAY_IN_MILLIS;
		}else{
			realEndTime = endTime;
		}
		
		final long disconnectTime = realEndTime - startTime;
		
		// The saving is the remaining time scaled by the share of the day spent offline, without
		// the idle factor used for polling.
		float time = DeviceControler.getRemaintingTimeOnNet(batteryLevel) * (disconnectTime * 1.0f / DateUtils.DAY_IN_MILLIS);
		return time;
	}
	
	/**
	 * Returns (baseline + savings) / baseline, so 1.0 means no gain; NORMAL and any unlisted
	 * strategy return 1.0. For SUPER the ratio is 1 + (1 − 0.33) = 1.67 for any non-zero baseline.
	 */
	public static float getBatterySavingPercent(Strategy strategy, int batteryLevel){
		float percent = 1.0f;
		
		if(strategy == Strategy.NORMAL){
			percent = 1.0f;
		}else if(strategy == Strategy.GENERAL){
			final float sleepSaving = getSleepScheduleSaving(batteryLevel, Strategy.GENERAL.getScheduleDuration(), Strategy.GENERAL.getScheduleInterval());
			final float normalsaving = DeviceControler.getRemaintingTimeOnNet(batteryLevel);
			percent = (normalsaving + sleepSaving) / normalsaving;
		}else if(strategy == Strategy.INTELLIGENT){
			final float nightEndTime = Strategy.INTELLIGENT.getNightScheduleEndHour();
			final float nightStartTime = Strategy.INTELLIGENT.getNightScheduleStartHour();
			
			final long sleepDuration = Strategy.INTELLIGENT.getScheduleDuration();
			final long sleepInterval = Strategy.INTELLIGENT.getScheduleInterval();
			
			final float nightSaving = getNightScheduleSaving(batteryLevel, nightStartTime, nightEndTime);
			
			final float sleepSaving = getSleepScheduleSaving(batteryLevel, sleepDuration, sleepInterval);
			
			final float normalsaving = DeviceControler.getRemaintingTimeOnNet(batteryLevel);
			
			percent = (normalsaving +  nightSaving + sleepSaving) / normalsaving;
		}else if(strategy == Strategy.SUPER){
			final float normalsaving = DeviceControler.getRemaintingTimeOnNet(batteryLevel);
			final float offlineSaving = normalsaving * (1.0f - PHONE_IDLE_RATE_PER_DAY);
			percent = (normalsaving + offlineSaving) / normalsaving;
		}else if(strategy == Strategy.ADVANCED){
			// Each saving counts only when its schedule is enabled on ADVANCED, so with both
			// disabled the ratio is 1.0.
			float sleepSaving = 0;
			float nightSaving = 0;
			if(Strategy.ADVANCED.isScheduleEnable()){
				final long sleepDuration = Strategy.ADVANCED.getScheduleDuration();
				final long sleepInterval = Strategy.ADVANCED.getScheduleInterval();
				sleepSaving = getSleepScheduleSaving(batteryLevel, sleepDuration, sleepInterval);
			}
			
			if(Strategy.ADVANCED.isNightScheduleEnable()){
				final float nightStartTime = Strategy.ADVANCED.getNightScheduleStartHour();
				final float nightEndTime = Strategy.ADVANCED.getNightScheduleEndHour();
				nightSaving = getNightScheduleSaving(batteryLevel, nightStartTime, nightEndTime);
			}
			final float normalsaving = DeviceControler.getRemaintingTimeOnNet(batteryLevel);
			
			percent = (normalsaving +  sleepSaving + nightSaving) / normalsaving;
		}
		
		return percent;
		
	}

}
