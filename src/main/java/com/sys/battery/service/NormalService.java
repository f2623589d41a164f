/*
 * Battery-refresh service run under the NORMAL strategy that logs its start; the static helpers
 * start it with a force-start flag in the intent, and stop it.
 */
package com.sys.battery.service;

import android.content.Context;
import android.content.Intent;

import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.TrackManager;

public class NormalService extends BatteryRefreshService {

    @Override
    public void onStart(Intent intent, int startId) {
        // The base class handles the intent first; the log line then uses the strategy's name from
        // string resources.
        super.onStart(intent, startId);
        TrackManager.getInstance().recordAction(
                "Start [" + getString(Strategy.NORMAL.getStrategyName())
                        + " ]!");

    }

    public static void startService(Context context, boolean forceStart) {
        Intent intent = new Intent(context, NormalService.class);
        intent.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, NormalService.class);
        context.stopService(intent);
    }

}
