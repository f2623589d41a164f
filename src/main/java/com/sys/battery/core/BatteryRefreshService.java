/*
 * Keeps the battery mode notification in step with the battery level by reacting to the base
 * service's screen-on and level-change callbacks. Both callbacks lead to showNotification, which
 * reads the current strategy, asks descideAction for a matching action and hands both to the
 * notification manager. onCreate must run before either callback, because it sets the notification
 * manager field that showNotification uses.
 */
package com.sys.battery.core;

import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.NotificationManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.Action;

public abstract class BatteryRefreshService extends BaseService{
	protected NotificationManager mNotificationManager;
	protected boolean mNoRefreshInScreenOff;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = NotificationManager.getInstance();
		// While this flag is set, a level change updates the notification only when the screen is
		// not off. Turning the screen on redraws it.
		mNoRefreshInScreenOff = true;
	}

	
	@Override
	public void onScreenOn() {
		super.onScreenOn();
		if (mNoRefreshInScreenOff) {
			// Changes skipped while the screen was off are caught up here by redrawing with the
			// last stored level.
			showNotification(getBatteryLevel());
		}
	}
	
	@Override
	public void onBatteryLevelChange(int newStatus, int newBatteryLevel) {
		super.onBatteryLevelChange(newStatus, newBatteryLevel);
		if (mNoRefreshInScreenOff) {
			int screenState = getScreenState();
			// Screen state 1 means the screen is off
			if (screenState != 1) {
				showNotification(newBatteryLevel);
			}
		} else {
			showNotification(newBatteryLevel);
		}
	}
	
	/**
	 * Show the mode notification for the given battery level
	 */
	protected void showNotification(int currentBatteryLevel) {
		int strategyValue = StrategyManager.getInstance().getStrategy();
		Strategy strategy = Strategy.valueOf(strategyValue);
		mNotificationManager.showModeNotification(strategy,
				descideAction(strategy, currentBatteryLevel));
	}

	/**
	 * The night schedule check comes first and overrides any strategy. The result is null when
	 * nothing matches, for example the intelligent strategy with a state other than low, or any
	 * strategy besides intelligent and advanced, and that null is still passed to
	 * showModeNotification.
	 */
	protected Action descideAction(Strategy stategy, int currentBatteryLevel) {
		Action action = null;
		ConfigManager configManager = ConfigManager.getInstance();
		if (configManager.isNightScheduleOn()) {
			action = Action.NightScheduleOn;
		} else if (stategy == Strategy.INTELLIGENT) {
			AggressiveSetting aggressiveSetting = AggressiveSetting.getInstance();
			int batteryLevelState = aggressiveSetting.getBatteryLevelState();
			// Battery level state 1 means low battery
			if (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
				action = Action.BatteryLow;
			}
		} else if (stategy == Strategy.ADVANCED) {
			AdvancedSetting advancedSetting = AdvancedSetting.getInstance();
			int batteryLevelState = advancedSetting.getBatteryLevelState();
			if (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW) {
				action = Action.BatteryLow;
			}
		}
		return action;
	}

}
