/*
 * Ends the current night schedule, then reconnects the network and books a delayed resumption of
 * night mode. On each start command it runs the night-end step of NightScheduleService for the
 * INTELLIGENT or ADVANCED strategy. It then turns Wi-Fi and mobile data on and computes whether a
 * delayed restart still fits before the night's end hour. If so, an RTC alarm carrying a
 * TYPE_DELAY schedule is set. Finally the night schedule flag in ConfigManager is cleared.
 */
package com.sys.battery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.battery.savior.utils.TimeUtils;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseService;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.NightSchedule;
import com.sys.battery.model.TrafficThreshold;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NightSchedulePauseService extends BaseService {

	private StrategyManager mStrategyManager;
	private ScheduleManager mScheduleManager;
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd,HH:mm:ss");

	@Override
	public void onCreate() {
		super.onCreate();
		mStrategyManager = StrategyManager.getInstance();
		mScheduleManager = ScheduleManager.getInstance();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		int strategy = mStrategyManager.getStrategy();
		// Strategies other than INTELLIGENT and ADVANCED skip the night-end step, but still
		// reconnect and may get a delay alarm.
		executeNightEndSchedule(this, strategy);
		forceConnectNetwork(this);
		scheduleNext(this, strategy);
		//mark night schedule as off
		ConfigManager.getInstance().setNightScheduleOn(false);
	}

	private void executeNightEndSchedule(Context context, int strategy) {
		if (strategy == Strategy.INTELLIGENT.getValue()) {
			NightScheduleService.startNightEndSchedule(context,
					Strategy.INTELLIGENT);
		} else if (strategy == Strategy.ADVANCED.getValue()) {
			NightScheduleService.startNightEndSchedule(context,
					Strategy.ADVANCED);
		}

	}

	private void forceConnectNetwork(Context context) {
		DeviceControler.enableWifi(context);
		DeviceControler.enableMobileNetwork(context);
		Toast.makeText(context, R.string.connecting_tips, Toast.LENGTH_LONG)
				.show();
	}

	private void scheduleNext(Context context, int strategy) {
		// An unknown strategy value gives null, and then no delay alarm is set.
		Strategy userStrategy = Strategy.valueOf(strategy);
		if (userStrategy != null) {
			float startHour = userStrategy.getNightScheduleStartHour();
			float endHour = userStrategy.getNightScheduleEndHour();
			long delayTime = userStrategy.getNightScheduleDelayTime();
			// Stay 0 when the strategy has no traffic threshold; they are still packed into the
			// schedule bundle.
			long traffic = 0;
			long duration = 0;
			TrafficThreshold threshold = userStrategy.getTrafficThreshold();
			if (threshold != null) {
				traffic = threshold.mTraffic;
				duration = threshold.mDuration;
			}
			long endTime = TimeUtils.calculateFutureTime(endHour);
			long delayTriggleTime = System.currentTimeMillis() + delayTime;
			TrackManager trackManager = TrackManager.getInstance();
			// Example: a delay of 30 minutes at 02:00 with an end time of 06:00 sets the alarm for
			// 02:30; the same pause at 05:45 would land at 06:15, so it is only logged.
			if (delayTriggleTime < endTime) {
				trackManager.recordAction("[Night Schedule] will DELAY start at "
								+ mSimpleDateFormat.format(new Date(
										delayTriggleTime)));
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				Bundle scheduleData = NightSchedule.formatSchedule(
						NightSchedule.TYPE_DELAY, startHour, endHour, delayTime,
						traffic, duration);
				PendingIntent pendingIntent = ScheduleManager
						.generateNightSchedulePendingIntent(context,
								scheduleData);
				// RTC fires at the wall-clock trigger time and does not wake a sleeping device to
				// deliver it.
				alarmManager.set(AlarmManager.RTC, delayTriggleTime,
						pendingIntent);
			} else {
				trackManager.recordAction("[Night Schedule] will end at "
								+ mSimpleDateFormat.format(new Date(endTime))+",won't delay this [Night Schedule]");
			}
		}
	}
}
