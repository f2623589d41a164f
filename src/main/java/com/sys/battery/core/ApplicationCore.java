/*
 * Brings up the app-wide managers when the process starts by calling init on each one with the
 * application context. The static init is also called from BaseService.onCreate, so these init
 * methods run again whenever such a service is created.
 */
package com.sys.battery.core;

import android.app.Application;
import android.content.Context;

import com.battery.savior.utils.HomeIntentUtil;
import com.sys.battery.database.DataManager;
import com.sys.battery.database.DataProvider;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ExtremeSetting;
import com.sys.battery.manager.NotificationManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.StrategyLoader;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.manager.WIFIConnectManager;

public class ApplicationCore extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
	}

	/**
	 * Each call passes getApplicationContext() rather than the given context, so every manager
	 * gets a context that lasts as long as the process, not an Activity or Service that may be
	 * destroyed. AppRecorder relies on DataManager, so this must have run before any package
	 * broadcast is handled.
	 */
	public static void init(final Context context) {
		StrategyLoader.init(context.getApplicationContext());
		TrackManager.init(context.getApplicationContext());
		AggressiveSetting.init(context.getApplicationContext());
		AdvancedSetting.init(context.getApplicationContext());
		ExtremeSetting.init(context.getApplicationContext());
		DataProvider.init(context.getApplicationContext());
		DataManager.init(context.getApplicationContext());
		ConfigManager.init(context.getApplicationContext());
		ScheduleManager.init(context.getApplicationContext());
		StrategyManager.init(context.getApplicationContext());
		BrightnessManager.init(context.getApplicationContext());
		HomeIntentUtil.initHomePackages(context.getApplicationContext());
		NotificationManager.init(context.getApplicationContext());
		WIFIConnectManager.init(context.getApplicationContext());
	}

}
