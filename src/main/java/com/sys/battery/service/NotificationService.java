/*
 * Battery-refresh service that takes a fallback action name from its intent, lets the base class
 * decide the action, and stops itself after the first battery-level change. When the base decision
 * is null, the stored name is turned into an Action constant.
 */
package com.sys.battery.service;

import android.content.Intent;
import android.text.TextUtils;

import com.google.utils.LogHelper;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;
import com.sys.battery.manager.Strategy;
import com.sys.battery.model.Action;

public class NotificationService extends BatteryRefreshService {

    private static final String TAG = NotificationService.class
            .getSimpleName();

    /**
     * Starts empty; getStringExtra returns null when the intent lacks the extra.
     */
    private String mActionName = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            mActionName = intent
                    .getStringExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION);
        } else {
            stopSelf();
        }
        LogHelper.d(TAG, "mActionName=" + mActionName + ",show notification!");

        super.onStart(intent, startId);
    }

    @Override
    public void onBatteryLevelChange(int newStatus, int newBatteryLevel) {
        LogHelper.d(TAG, "onBatteryLevelChange,newStatus=" + newStatus
                + ";newBatteryLevel=" + newBatteryLevel);
        super.onBatteryLevelChange(newStatus, newBatteryLevel);
        // Stops only after the base class has handled this first level change.
        stopSelf();
    }

    @Override
    protected Action descideAction(Strategy stategy, int batteryLevel) {
        // The stored name is used only when the base decision is null; an unknown name makes
        // valueOf throw, which is logged and leaves the action null.
        Action action = super.descideAction(stategy, batteryLevel);
        if (action == null) {
            if (!TextUtils.isEmpty(mActionName)) {
                Action tmpAction = null;
                try {
                    tmpAction = Action.valueOf(mActionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                action = tmpAction;
            }
        }
        return action;
    }

}
