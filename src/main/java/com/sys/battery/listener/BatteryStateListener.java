/*
 * Carries the battery status code and the level extra of each battery change.
 */
package com.sys.battery.listener;

/**
 * Battery status and raw level from each ACTION_BATTERY_CHANGED broadcast.
 */
public interface BatteryStateListener {
	void onBatteryLevelChange(int status, int level);
}
