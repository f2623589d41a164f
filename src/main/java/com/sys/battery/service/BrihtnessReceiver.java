/*
 * Samples the ambient light sensor for a short window each time its broadcast arrives, then hands
 * the average to BrightnessManager and books the next sampling round. onReceive registers a
 * LightSensorEvent and posts MSG_TIME_OVER three seconds later. Readings land in the static datas
 * ring buffer through onSensorChanged. When the timeout message arrives, the handler unregisters
 * the listener and averages the buffer, then sets the next alarm. The static isRunning and
 * isCancel flags are shared by every instance. They keep rounds from overlapping and let
 * stopBrightAlarm end the alarm chain.
 */
package com.sys.battery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.google.utils.LogHelper;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.TrackManager;

import java.util.Calendar;

public class BrihtnessReceiver extends BroadcastReceiver {

	private Sensor mLightSensor;
	private SensorManager mSensorManager;
	private Handler mHandler;
	private final static int MSG_TIME_OVER = 0;
	public static final int BRIGHTNESS_CHANGE_STEP = 5;
	public static final int BRIGHTNESS_CYCLE_MIN = 5;
	private static final int BRIGHTNESS_COLLECT_DURATION = 3000;
	private static final int MAX_COLLECT_DATA_NUM = 10;
	private static boolean isCancel = false;
	public final static String BRIGHTNESS_ACTION = "com.battery.savior.brightness.action";
	private Integer mIndex = 0;
	private static boolean isRunning = false;
	/**
	 * Set once the ring buffer has wrapped, so processData averages all ten slots instead of only
	 * the first mIndex.
	 */
	private boolean isDataOver = false;//数据收集完成后，应该重0开始

	private LightSensorEvent mLightSensorEvent;

	/**
	 * Runs on the looper of the thread that called onReceive; it keeps the receiver's context so
	 * it can re-arm the alarm after a round.
	 */
	private class MyHandler extends Handler {
		private final Context mContext;

		MyHandler(Context context) {
			mContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_OVER:
				if (mLightSensorEvent != null) {
					mSensorManager.unregisterListener(mLightSensorEvent);
					mLightSensorEvent = null;
				}
				removeMessages(MSG_TIME_OVER);
				// A cancel that arrives during the three-second window discards the round and does
				// not book another alarm, which ends the chain.
				if (!isCancel) {
					processData();
					startBrightAlarm(mContext);
				}
				// Cleared last, so any broadcast that arrives before the round ends is only logged
				// by onReceive.
				isRunning = false;
				break;

			}

		}
	}

	private class LightSensorEvent implements SensorEventListener {

		public LightSensorEvent() {
			prepareCollect();
		}

		private void prepareCollect() {
			mIndex = 0;
			isDataOver = false;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (mIndex) {
				// The index wraps before the write, which keeps it in 0..9; e.g. the eleventh
				// reading resets mIndex to 0, sets isDataOver and overwrites slot 0.
				if (mIndex >= MAX_COLLECT_DATA_NUM) {
					mIndex = 0;
					isDataOver = true;
				}
				datas[mIndex++] = (int) event.values[0];
			}
			LogHelper.d("Brightness Manager", "datas[" + (mIndex - 1) + "]:"
					+ datas[mIndex - 1]);
			TrackManager.getInstance().recordAction("collect datas[" + (mIndex - 1) + "]:"	+ datas[mIndex - 1]);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only one round runs at a time; isCancel is reset here, so a new broadcast restarts
		// sampling after an earlier stopBrightAlarm.
		if (!isRunning) {
			isRunning = true;
			isCancel = false;
			mHandler = new MyHandler(context);
			collectData(context);
		} else {
			TrackManager.getInstance().recordAction("[Brightness Receiver is running or cancel!]");
		}
	}

	/**
	 * Static and never cleared; processData reads only the slots this round wrote, or all ten once
	 * the buffer has wrapped.
	 */
	private static int[] datas = new int[MAX_COLLECT_DATA_NUM];

	private void collectData(Context context) {
		// Drops any listener still registered from an earlier round so two listeners never write
		// into datas at once.
		if (mLightSensorEvent != null) {
			mSensorManager.unregisterListener(mLightSensorEvent);
			mLightSensorEvent = null;
		}
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		mLightSensorEvent = new LightSensorEvent();
		mSensorManager.registerListener(mLightSensorEvent, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		mHandler.sendEmptyMessageDelayed(MSG_TIME_OVER, BRIGHTNESS_COLLECT_DURATION);
	}

	private void processData() {
		// With no readings in the window (mIndex 0) nothing is sent and the division below is
		// never reached.
		if (mIndex != 0) {
			long sum = 0;
			if (isDataOver || mIndex > MAX_COLLECT_DATA_NUM) {
				mIndex = MAX_COLLECT_DATA_NUM;
			}
			// Example: readings 100, 120, 80, 100 give mIndex 4 and sum 400, so 100 is passed on;
			// after a wrap all ten slots are averaged.
			for (int i = 0; i < mIndex; i++) {
				sum += datas[i];
			}
			int value = (int) sum / mIndex;
			BrightnessManager.getInstance().processData(value);
		}
	}

	private static void startBrightAlarm(Context context) {
		ConfigManager configManager = ConfigManager.getInstance();
		TrackManager trackManager = TrackManager.getInstance();
		Intent intent = new Intent(context, BrihtnessReceiver.class);
		intent.setAction(BRIGHTNESS_ACTION);
		// Request code 0 and the same component and action as stopBrightAlarm, so both build an
		// equal PendingIntent and cancel can find this alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		Calendar calendar = Calendar.getInstance();
		// The interval from ConfigManager is in minutes, added to the current time; RTC fires at
		// that wall-clock time without waking the device.
		calendar.add(Calendar.MINUTE, configManager.getAutoBrightnessInterval());
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
				pendingIntent);
		trackManager.recordAction("brightness collect task will begin at:" + calendar.get(Calendar.HOUR_OF_DAY) +":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND));
	}

	public static void stopBrightAlarm(Context context) {
		// Set before cancelling so a round already sampling also skips rescheduling when its
		// timeout arrives.
		isCancel = true;
		Intent intent = new Intent(context, BrihtnessReceiver.class);
		intent.setAction(BRIGHTNESS_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		TrackManager.getInstance().recordAction("brightness collect task cancel");
	}

}
