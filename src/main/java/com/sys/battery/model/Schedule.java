/*
 * Names the Bundle keys and request code for the sleep schedule, which connects for a short time
 * at a fixed interval. formatSleepSchedule packs one such schedule into a Bundle.
 */
package com.sys.battery.model;

import android.os.Bundle;

public class Schedule {
	
	/**
	 * 这个值指定了数据块的内容
	 */
	public static final String EXTRA_SLEEP_SCHEDULE_DATA = "sleep.schedule.data";
	
	/**
	 * 这个值指定了每次轮询的联网时间
	 */
	public static final String EXTRA_SLEEP_SCHEDULE_DURATION = "sleep.schedule.duration";
	
	/**
	 * 这个值指定了未来两次轮询中间间隔的时间量
	 */
	public static final String EXTRA_SLEEP_SCHEDULE_INTERVAL = "sleep.schedule.interval";
	
	/**
	 * 当延迟时间过后，我们试着检查产生的数据。这个值指定了产生数据的最小值
	 */
	public static final String EXTRA_SLEEP_SCHEDULE_TRAFFIC_DATA = "sleep.schedule.traffic.data";
	
	
	/**
	 * 当延迟时间过后，我们试着检查产生的数据。这里是检查数据的持续时间
	 */
	public static final String EXTRA_SLEEP_SCHEDULE_TRAFFIC_TIME = "sleep.schedule.traffic.time";
	
	
	/**
	 * 请求轮询的请求码
	 */
	public static final int REQUEST_CODE_SCHEDULE = 1000;
	
	
	/**
	 * The interval comes first and the connected duration second; all four values are stored as
	 * longs under the matching EXTRA_SLEEP_SCHEDULE_ keys.
	 */
	public static Bundle formatSleepSchedule(long wakeInterval, long openNetDuration, long trafficData, long trafficDuration){
		final Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_SLEEP_SCHEDULE_INTERVAL, wakeInterval);
		bundle.putLong(EXTRA_SLEEP_SCHEDULE_DURATION, openNetDuration);
		bundle.putLong(EXTRA_SLEEP_SCHEDULE_TRAFFIC_DATA, trafficData);
		bundle.putLong(EXTRA_SLEEP_SCHEDULE_TRAFFIC_TIME, trafficDuration);
		return bundle;
	}
	
}
