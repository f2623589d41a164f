/*
 * Keeps the user's chosen mode number in the default SharedPreferences and switches the running
 * service to match it. The class is a process-wide singleton: init must run once before
 * getInstance, which otherwise returns null. executeStragety reloads the chosen Strategy's
 * settings from its file, refreshes the notification schedule, stops the other mode services and
 * starts the one for that mode. It then saves the number so recoverStrategy can replay it later.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.utils.LogHelper;
import com.sys.battery.service.AdvancedService;
import com.sys.battery.service.AggressiveService;
import com.sys.battery.service.BalancedService;
import com.sys.battery.service.ExtremeService;
import com.sys.battery.service.NormalService;

public class StrategyManager {
    /**
     * Static but assigned in the constructor, so it is set once init has created the instance.
     */
    private static SharedPreferences mPreferences;

    private final Context mContext;

    private final String KEY_CURRENT_STRATEGY = "current_strategy";

    private static StrategyManager sInstance;

    private StrategyManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public synchronized static StrategyManager init(Context context) {
        if (sInstance == null) {
            sInstance = new StrategyManager(context);
        }
        return sInstance;
    }

    public synchronized static StrategyManager getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * get current user selected strategy
     * 
     * @return the stored strategy value, {@link Strategy#NORMAL} if none was saved
     */
    public int getStrategy() {
        return mPreferences.getInt(KEY_CURRENT_STRATEGY, Strategy.NORMAL.getValue());
    }

    /**
     * SharedPreferences.commit writes synchronously, so the value is stored by the time this
     * returns.
     */
    public void setStrategy(int strategy) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_CURRENT_STRATEGY, strategy);
        editor.commit();
    }

    /**
     * Stops the four non-normal mode services; NormalService is left running.
     */
    public void stopAllService() {
        AggressiveService.stopService(mContext);
        BalancedService.stopService(mContext);
        ExtremeService.stopService(mContext);
        AdvancedService.stopService(mContext);
        LogHelper.d("Manual", "charging stop all service");
    }

    /**
     * Replays the saved mode, NORMAL if none was saved, with forceStart set to true.
     */
    public void recoverStrategy() {
        int stragety = getStrategy();
        executeStragety(stragety, true);
        LogHelper.d("Manual", "recover stragety");
    }

    /**
     * Each branch loads its mode's file before starting the service, so the service sees the
     * settings committed since the last load; NORMAL has no file to load. A number that matches no
     * branch stops and starts nothing but is still saved by setStrategy: -1 would be stored, and
     * recoverStrategy would then do nothing.
     */
    public void executeStragety(int stragety, boolean forceStart) {
        Context context = mContext;
        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        if (stragety == Strategy.ADVANCED.getValue()) {
            Strategy.ADVANCED.loadStrategy(context);
            scheduleManager.refreshNotificationSchedule(null);
            NormalService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);
            AdvancedService.startService(mContext, forceStart);
        } else if (stragety == Strategy.INTELLIGENT.getValue()) {
            Strategy.INTELLIGENT.loadStrategy(context);
            scheduleManager.refreshNotificationSchedule(null);
            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);
            AggressiveService.startService(mContext, forceStart);
        } else if (stragety == Strategy.GENERAL.getValue()) {
            Strategy.GENERAL.loadStrategy(context);
            scheduleManager.refreshNotificationSchedule(null);
            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            ExtremeService.stopService(mContext);
            BalancedService.startService(mContext, forceStart);
        } else if (stragety == Strategy.SUPER.getValue()) {
            Strategy.SUPER.loadStrategy(context);
            scheduleManager.refreshNotificationSchedule(null);
            NormalService.stopService(mContext);
            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.startService(mContext, forceStart);
        } else if (stragety == Strategy.NORMAL.getValue()) {
            scheduleManager.refreshNotificationSchedule(null);
            AdvancedService.stopService(mContext);
            AggressiveService.stopService(mContext);
            BalancedService.stopService(mContext);
            ExtremeService.stopService(mContext);
            NormalService.startService(mContext, forceStart);
        }
        setStrategy(stragety);
    }
}
