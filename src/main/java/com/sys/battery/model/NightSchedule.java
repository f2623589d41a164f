/*
 * Names the Bundle keys, type codes and request codes for the night schedule, which starts and
 * ends network polling between two hours of the day. formatSchedule packs one schedule into a
 * Bundle under these keys; anything that reads the Bundle must use the same keys and value types.
 */
package com.sys.battery.model;

import android.os.Bundle;

public class NightSchedule {
	
	/**
	 * 这个值指定了数据块的内容
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_DATA = "night.schedule.data";
	
	/**
	 * 计划类型，0表示夜间计划已开始，1表示夜间计划已结束
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_TYPE = "night.schedule.type";
	/**
	 * 开始时间(小时)
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_START_HOUR = "night.schedule.start.hour";
	
	
	/**
	 * 结束时间(小时)
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_END_HOUR = "night.schedule.end.hour";

	
	/**
	 * 结束夜间计划轮询后，下一次开始前的间隔时间
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_DELAY_TIME = "night.schedule.delay.time";
	
	/**
	 * 当延迟时间过后，我们试着检查产生的数据。这个值指定了产生数据的最小值
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_TRAFFIC_DATA = "night.schedule.traffic.data";
	
	
	/**
	 * 当延迟时间过后，我们试着检查产生的数据。这里是检查数据的持续时间
	 */
	public static final String EXTRA_NIGHT_SCHEDULE_TRAFFIC_TIME = "night.schedule.traffic.time";
	
	
	/**
	 * 开始轮询
	 */
	public static final int TYPE_START = 0;
	/**
	 * 结束轮询
	 */
	public static final int TYPE_END = 1;
	/**
	 * 结束轮询，并延迟一段时间再开始下次的轮询
	 */
	public static final int TYPE_DELAY = 2;
	
	/**
	 * 开始轮询的请求码
	 */
	public static final int REQUEST_CODE_NIGHT_SCHEDULE_START = 2000;
	/**
	 * 结束轮询的请求码
	 */
	public static final int REQUEST_CODE_NIGHT_SCHEDULE_END = 3000;
	/**
	 * 结束轮询，再开间隔后继续轮询的请求码
	 */
	public static final int REQUEST_CODE_NIGHT_SCHEDULE_DELAY = 4000;
	
	
	
	/**
	 * Hours are stored as floats, so they can hold fractions of an hour. The delay and the two
	 * traffic values are stored as longs, and type should be one of the TYPE_ codes.
	 */
	public static Bundle formatSchedule(int type,float startHour, float endHour, long delayTime,  long trafficData, long trafficTime){
		final Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_NIGHT_SCHEDULE_TYPE, type);
		bundle.putFloat(EXTRA_NIGHT_SCHEDULE_START_HOUR, startHour);
		bundle.putFloat(EXTRA_NIGHT_SCHEDULE_END_HOUR, endHour);
		bundle.putLong(EXTRA_NIGHT_SCHEDULE_DELAY_TIME, delayTime);
		bundle.putLong(EXTRA_NIGHT_SCHEDULE_TRAFFIC_DATA, trafficData);
		bundle.putLong(EXTRA_NIGHT_SCHEDULE_TRAFFIC_TIME, trafficTime);
		return bundle;
	}
	
}
