/*
 * Runs the GENERAL strategy: on screen-off it starts the balanced schedule, and on unlock, or on
 * screen-on while already unlocked, it stops the sleep schedule and turns wifi and mobile data
 * back on. Unlike the intelligent strategy, it makes no battery-level checks and keeps no backup.
 * onStart initialises on the first start and re-initialises a running instance only when the
 * force-start extra is set.
 */
package com.sys.battery.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.utils.LogHelper;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.TrackManager;

public class BalancedService extends BatteryRefreshService {

	private ScheduleManager mScheduleManager;

	private boolean isServiceRunning;

	@Override
	public void onCreate() {
		mScheduleManager = ScheduleManager.getInstance();
		super.onCreate();
	}
	
	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager.getInstance().recordAction(
				"Screen [OFF]!");
		mScheduleManager.startBalancedSchedule();
	}
	
	/**
	 * Blocks a nested recovery while one is running; it is cleared at the end, so each later call
	 * runs in full.
	 */
	private boolean isRecoveringNetworkState = false;

	private void recoverNetworkState() {
		if (isRecoveringNetworkState) {
			return;
		}
		isRecoveringNetworkState = true;
		mScheduleManager.stopSleepSchedule();
		openNetwork(getBaseContext());
		isRecoveringNetworkState = false;
	}
	
	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction(
				"Screen [unlocked]!");
		recoverNetworkState();
	}
	
	@Override
	public void onScreenOn() {
		super.onScreenOn();
		boolean isLocked = DeviceControler.isScreenLocked(getBaseContext());
		// A locked screen is left alone here; recovery then waits for onScreenUnlocked.
		if (!isLocked) {
			TrackManager.getInstance().recordAction(
					"Screen [on],and [unlocked]!");
			recoverNetworkState();
		}
	}
	
	private void openNetwork(Context ctx) {
		DeviceControler.enableWifi(ctx);
		DeviceControler.enableMobileNetwork(ctx);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A repeat start re-initialises only when EXTRA_FORCE_START is true, and a repeat start
		// with a null intent stops the service.
		if (!isServiceRunning) {
			initService();
			isServiceRunning = true;
		} else {
			if (intent != null) {
				boolean forceStart = intent.getBooleanExtra(
						BaseIntent.EXTRA_FORCE_START, false);
				if (forceStart) {
					initService();
				}
			} else {
				stopSelf();
			}
		}
		super.onStart(intent, startId);
	}

	private void initService() {
		TrackManager.getInstance().recordAction(
				"Start [" + getString(Strategy.GENERAL.getStrategyName()) + "]!");
		int screenState = getScreenState();
		// States 0 and 2 reopen the network, state 1 starts the balanced schedule, and any other
		// value does nothing.
		switch (screenState) {
		case 0:
		case 2:
			openNetwork(getBaseContext());
			break;
		case 1:
			mScheduleManager.startBalancedSchedule();
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the sleep schedule is stopped, since this strategy starts no night schedule.
		mScheduleManager.stopSleepSchedule();
		if (LogHelper.isDebug()) {
			TrackManager.getInstance().recordAction(
					"Stop [" + getString(Strategy.GENERAL.getStrategyName()) + "]!");
		}
		isServiceRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * A running instance reads the flag in onStart; true makes it re-run initService.
	 */
	public static void startService(Context ctx, boolean forceStart) {
		Intent intent = new Intent(ctx, BalancedService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
		ctx.startService(intent);
	}
	
	public static void stopService(Context ctx) {
		Intent intent = new Intent(ctx, BalancedService.class);
		ctx.stopService(intent);
	}
}
