/*
 * One-shot started service: each start enables wifi and mobile data, shows a long toast, and sets
 * NORMAL in the settings of whichever of the INTELLIGENT or ADVANCED strategies is active. It then
 * stops itself.
 */
package com.sys.battery.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseService;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;

/**
 * Turns the network back on and resets the current strategy's battery level state.
 */
public class BatteryLowPauseService extends BaseService {

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		forceConnectNetwork(this);
		// change strategy battery level state
		int strategy = StrategyManager.getInstance().getStrategy();
		// Other strategies keep their state. With NORMAL stored, AggressiveService no longer sees
		// LOW, so a later recharge skips its restore path, while a further drop below the
		// threshold can run the low path again.
		if (strategy == Strategy.INTELLIGENT.getValue()) {
			AggressiveSetting aggressiveSetting = AggressiveSetting.getInstance();
			aggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_NORMAL);
		} else if (strategy == Strategy.ADVANCED.getValue()) {
			AdvancedSetting advancedSetting = AdvancedSetting.getInstance();
			advancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_NORMAL);
		}
		// The work is synchronous, so the service stops as soon as the start is handled.
		stopSelf();
	}
	
	private void forceConnectNetwork(Context ctx) {
		DeviceControler.enableWifi(ctx);
		DeviceControler.enableMobileNetwork(ctx);
		Toast.makeText(ctx, R.string.connecting_tips, Toast.LENGTH_LONG).show();
	}
}
