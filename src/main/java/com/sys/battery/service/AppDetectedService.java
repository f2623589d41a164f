/*
 * Abstract base for services that react to app launches and closes: it registers launch and close
 * actions on the shared AppCollector, whose listeners forward each package name and time to the
 * subclass hooks. Collection starts on every onStart and screen-on, skipping collectors already
 * running, and is cancelled on screen-off and destroy. On destroy the actions are also removed
 * from the collector.
 */
package com.sys.battery.service;

import android.content.Intent;
import android.os.IBinder;

import com.google.utils.LogHelper;
import com.sys.battery.collectors.AbstractCollector;
import com.sys.battery.collectors.AppActionListener;
import com.sys.battery.collectors.AppCloseAction;
import com.sys.battery.collectors.AppCollector;
import com.sys.battery.collectors.AppLaunchAction;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;

import java.util.ArrayList;

public abstract class AppDetectedService extends BatteryRefreshService {

	private final ArrayList<AbstractCollector> mCollectors = new ArrayList<AbstractCollector>();

	/**
	 * Kept as fields so that the same listener instances are wrapped by the actions added in
	 * initAppCollector.
	 */
	private final AppActionListener mAppLaunchActionListener = new AppActionListener() {

		@Override
		public void onActionHappen(String pkg, long time) {
			onAppLaunch(pkg, time);
		}
	};

	private final AppActionListener mAppCloseActionListener = new AppActionListener() {

		@Override
		public void onActionHappen(String pkg, long time) {
			onAppClose(pkg, time);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ensureCollectors();
	}

	private void ensureCollectors() {
		// Called once per onCreate, so the list holds exactly one collector.
		mCollectors.add(initAppCollector());
	}

	private AppCollector initAppCollector() {
		AppCollector collector = AppCollector
				.getInstance(getApplicationContext());
		collector.addAction(new AppLaunchAction(mAppLaunchActionListener));
		collector.addAction(new AppCloseAction(mAppCloseActionListener));
		return collector;
	}

	private void startCollectors() {
		LogHelper.d(BaseIntent.TAG, "startCollectors");
		for (AbstractCollector collector : mCollectors) {
			// Skipping running collectors keeps repeated onStart and screen-on calls from calling
			// collect twice.
			if (!collector.isRunning()) {
				collector.collect();
			}
		}
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		stopCollectors();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		startCollectors();
	}

	private void stopCollectors() {
		LogHelper.d(BaseIntent.TAG, "stopCollectors");
		for (AbstractCollector collector : mCollectors) {
			// Cancels every collector, whether or not it is running.
			collector.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCollectors();
		// The collector is shared and outlives this service, so the actions holding its listeners
		// go with it.
		AppCollector.getInstance(getApplicationContext()).removeAllAction();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startCollectors();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Receives the package name and time passed through the launch listener.
	 */
	public abstract void onAppLaunch(String pkg, long time);

	public abstract void onAppClose(String pkg, long time);
}
