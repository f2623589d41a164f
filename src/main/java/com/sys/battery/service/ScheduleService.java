/*
 * Turns the network on briefly and off again once it goes quiet. onStart enables Wi-Fi (unless
 * already connected) and mobile data, then starts a one-second Timer that waits up to 30 seconds
 * for a link. After a connection, it measures received bytes over the longer of mDuration and
 * mTrafficTime. If that rate, scaled to mTrafficTime, exceeds mTrafficData, it measures again;
 * otherwise it turns both radios off and stops.
 */
package com.sys.battery.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telnotra.net.utils.TrafficStats;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.core.BaseService;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.Schedule;
import com.sys.battery.model.TrafficThreshold;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleService extends BaseService {

	private long mInterval;
	/**
	 * Minimum measuring span in milliseconds; getMaxDelayTime takes the longer of this and
	 * mTrafficTime.
	 */
	private long mDuration;
	/**
	 * Byte limit per mTrafficTime window; handleTrafficResult compares the scaled rate with it.
	 */
	private long mTrafficData;
	private long mTrafficTime;

	/**
	 * Null outside the waiting phase; cancelTimer cancels the timer and sets this back to null.
	 */
	private Timer mTimer;
	/**
	 * Start of the current measuring span, used to turn received bytes into a rate.
	 */
	private long mStatisticStartTime;
	private long mPreTrafficData;

	private static final int MSG_DISCONNECT_NETWORK = 0;
	private static final int MSG_NETWORK_CONNECTED = 1;
	private static final int MSG_DETECTED_TIMEOUT = 2;
	/**
	 * Wait limit for a connection in milliseconds, compared against the time since the timer task
	 * was created.
	 */
	private static final int MAX_DETECTED_TIME = 30 * 1000;

	/**
	 * Default Handler created with the service, so the Timer thread's results and
	 * MSG_DISCONNECT_NETWORK are handled on that thread. A result that comes once onDestroy or an
	 * earlier result has cancelled the timer is dropped.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISCONNECT_NETWORK:
				handleTrafficResult();
				break;
			case MSG_NETWORK_CONNECTED:
				if (mTimer != null) {
					cancelTimer();
					closeNetworkDelay();
				}
				break;
			case MSG_DETECTED_TIMEOUT:
				if (mTimer != null) {
					cancelTimer();
					// No link within 30 seconds: the service stops without measuring and without
					// switching the radios off.
					stopSelf();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer thread every second, with elapsed time counted from task creation. A radio
	 * that is merely enabled also counts as success, so the wait often ends on the first tick. The
	 * result is handed to mHandler.
	 */
	private class MyTimerTask extends TimerTask {
		public long mTaskStartTime = 0;

		public MyTimerTask() {
			mTaskStartTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			long eaplsedTime = System.currentTimeMillis() - mTaskStartTime;

			final TrackManager trackManager = TrackManager.getInstance();

			if (eaplsedTime < MAX_DETECTED_TIME) {
				if (DeviceControler.isWifiConnected(getBaseContext())
						|| DeviceControler.isMobileNetworkConnected(getBaseContext())
						|| DeviceControler.isWifiEnable(getBaseContext())
						|| DeviceControler.isMobileNetworkEnable(getBaseContext())) {
					// now connection success
					trackManager.recordAction("Connect [" + "Mobile Data" + "]or[" + "WIFI" + "] success!");
					mHandler.sendEmptyMessage(MSG_NETWORK_CONNECTED);
				}
			} else {
				// timed out, give up waiting for a connection
				trackManager.recordAction("Connect [" + "Mobile Data" + "]and[" + "WIFI" + "] fail!");
				mHandler.sendEmptyMessage(MSG_DETECTED_TIMEOUT);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Cancels any earlier timer first, so a repeated onStart restarts the 30-second wait instead
	 * of running two timers.
	 */
	private void startListenTimer() {
		cancelTimer();
		MyTimerTask myTimerTask = new MyTimerTask();
		mTimer = new Timer();
		// Delay 0 runs the first check at once, then every 1000 ms on the Timer's own thread.
		mTimer.schedule(myTimerTask, 0, 1000);
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// A repeated start drops a pending disconnect, so the new wait-and-measure cycle replaces
		// the old one.
		mHandler.removeMessages(MSG_DISCONNECT_NETWORK);

		TrackManager.getInstance().recordAction("Start [" + "Sleep Schedule" + "]!");

		extraIntent(intent);

		final Context context = getBaseContext();

		// Wi-Fi is enabled only when not connected, while mobile data is requested on every start.
		if (!DeviceControler.isWifiConnected(context)) {
			DeviceControler.enableWifi(context);
		}

		DeviceControler.enableMobileNetwork(context);

		startListenTimer();

		super.onStart(intent, startId);
	}

	/**
	 * Starts a measuring span: resets the byte snapshot and start time, then schedules
	 * handleTrafficResult after getMaxDelayTime, e.g. mDuration 15000 and mTrafficTime 10000 give
	 * a 15 s span.
	 */
	private void closeNetworkDelay() {
		// Removing first leaves a single pending disconnect when a busy result restarts the span.
		mHandler.removeMessages(MSG_DISCONNECT_NETWORK);

		mPreTrafficData = TrafficStats.getTotalRxBytesInSafeMode();
		mStatisticStartTime = System.currentTimeMillis();

		long delayTime = getMaxDelayTime();

		TrackManager.getInstance().recordAction(
				"Disconnect [" + "WIFI" + "][" + "Mobile Data" + "] in " + (delayTime / 1000) + "s");

		mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_NETWORK, delayTime);
	}

	/**
	 * Returns the bytes received since the snapshot and moves the snapshot to the current total.
	 */
	private long getReceiveBytes() {

		long currentTrafficData = TrafficStats.getTotalRxBytesInSafeMode();

		long receiveBytes = currentTrafficData - mPreTrafficData;

		mPreTrafficData = currentTrafficData;

		return receiveBytes;

	}

	/**
	 * startService sends an empty bundle, so the defaults below apply.
	 */
	private void extraIntent(Intent intent) {
		try {
			if (intent != null) {

				Bundle data = intent.getBundleExtra(Schedule.EXTRA_SLEEP_SCHEDULE_DATA);

				if (data != null) {
					mInterval = data.getLong(Schedule.EXTRA_SLEEP_SCHEDULE_INTERVAL, 15 * 60 * 1000);
					mDuration = data.getLong(Schedule.EXTRA_SLEEP_SCHEDULE_DURATION, 15 * 1000);
					mTrafficData = data.getLong(Schedule.EXTRA_SLEEP_SCHEDULE_TRAFFIC_DATA, 10 * 1024);
					mTrafficTime = data.getLong(Schedule.EXTRA_SLEEP_SCHEDULE_TRAFFIC_TIME, 10 * 1000);

					TrackManager trackManager = TrackManager.getInstance();
					trackManager
							.recordAction("[Interval]=" + (mInterval / 1000) + "s " + "[Duration]=" + (mDuration / 1000)
									+ "s " + "[TrafficThreshold]=" + TrafficThreshold.formatThreshold(mTrafficData,
											mTrafficTime));
				}
			} else {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}

	private long getMaxDelayTime() {
		return mDuration > mTrafficTime ? mDuration : mTrafficTime;
	}

	/**
	 * Scales the bytes received over the span to one mTrafficTime window: 30000 bytes in 15000 ms
	 * with a 10000 ms window give 20000, above the default 10240, so the radios stay on and
	 * another span starts; 6000 bytes would give 4000, and the radios go off.
	 */
	private void handleTrafficResult() {

		final long receiveBytes = getReceiveBytes();

		final long eplasedTime = (System.currentTimeMillis() - mStatisticStartTime);

		float receiveBytesPerTrafficTime = (float) receiveBytes / eplasedTime * mTrafficTime;

		if (receiveBytesPerTrafficTime > mTrafficData) {
			TrackManager.getInstance()
					.recordAction(
							"Detected [Traffic]="
									+ TrafficThreshold.formatThreshold((long) receiveBytesPerTrafficTime,
											mTrafficTime) + " > "
									+ TrafficThreshold.formatThreshold(mTrafficData, mTrafficTime));
			// A busy network keeps the radios on and is measured again, repeating until the scaled
			// rate drops to the limit.
			closeNetworkDelay();
		} else {
			TrackManager.getInstance()
					.recordAction(
							"Detected [Traffic]="
									+ TrafficThreshold.formatThreshold((long) receiveBytesPerTrafficTime,
											mTrafficTime) + " <= "
									+ TrafficThreshold.formatThreshold(mTrafficData, mTrafficTime));
			TrackManager.getInstance().recordAction(
					"Disconnect [" + "WIFI" + "] [" + "Mobile Data" + "] now!");
			DeviceControler.disableWifi(getBaseContext());
			DeviceControler.disableMobileNetwork(getBaseContext());
			stopSelf();
		}

	}

	@Override
	public void onDestroy() {

		TrackManager.getInstance().recordAction("Stop [" + "Sleep Schedule" + "]!");

		// Together with the timer cancel below, this keeps a queued disconnect or late timer
		// result from acting after destruction.
		mHandler.removeMessages(MSG_DISCONNECT_NETWORK);

		cancelTimer();

		super.onDestroy();
	}

	/**
	 * Reaching a running instance calls onStart again, which restarts its wait-and-measure cycle.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, ScheduleService.class);
		intent.putExtra(Schedule.EXTRA_SLEEP_SCHEDULE_DATA, new Bundle());
		context.startService(intent);
	}

	/**
	 * Stopping runs onDestroy, which clears the pending disconnect and the timer.
	 */
	public static void stopService(Context context) {
		Intent intent = new Intent(context, ScheduleService.class);
		context.stopService(intent);
	}

}
