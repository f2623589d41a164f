/*
 * Builds and posts one ongoing status-bar notification that shows the current strategy name, the
 * battery percentage, connectivity, sync and Bluetooth icons, and a tip line chosen by an Action.
 * The class is a process-wide singleton: init(Context) must run before getInstance() returns
 * anything but null. showModeNotification checks the config switch and the battery level, then
 * generateNotification assembles a RemoteViews layout through the helper methods and picks the tap
 * target. cancelModeNotification removes the notification by the same ID, and
 * ScheduleManager.stopNotificationSchedule calls it for that.
 */
package com.sys.battery.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.sys.battery.activity.LoadingActivity;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseService;
import com.sys.battery.model.Action;
import com.sys.battery.model.SavingCalculator;
import com.sys.battery.service.NightSchedulePauseService;

public class NotificationManager {
    /**
     * One fixed ID means each showModeNotification call replaces the previous notification instead
     * of stacking a new one, and cancel removes that same entry.
     */
    private static final int MODE_NOTIFICATION_ID = 9900;
    private static final int REQUEST_CODE_NIGHT_SCHEDULE_PAUSE_SERVICE = 3501;
    private static final int REQUEST_CODE_HOME_PAGE_ACTIVITY = 3503;
    private static final int REQUEST_CODE_WIFI_SETTING = 3500;
    private static final int REQUEST_CODE_BATTERY_LOW_PAUSE_SERVICE = 3502;
    
    /**
     * Values for Notification.iconLevel, which picks a level of the small icon's drawable: 0 when
     * some network is connected, 1 when none is.
     */
    private static final int ICON_LEVEL_NETWORK_CONNECTED = 0;
    private static final int ICON_LEVEL_NETWORK_DISCONNECTED = 1;
    
    private final Context mContext;
    private android.app.NotificationManager mNotificationManager;
    /**
     * Single shared instance; null until init runs.
     */
    private static NotificationManager sIntance;
    
    /**
     * Creates the instance only on the first call. Later calls ignore their context and return the
     * first instance, whose context is used for every later notification.
     */
    public static NotificationManager init(Context context) {
        if (sIntance == null) {
            sIntance = new NotificationManager(context);
        }
        return sIntance;
    }
    
    public static NotificationManager getInstance() {
        return sIntance;
    }
    
    private NotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mContext = context;
    }
    
    /**
     * Does nothing when notifications are switched off in ConfigManager, or when BaseService
     * reports a battery level of 0 or less. Any Throwable from building or posting is caught and
     * printed, so callers never see a failure. For example, a level of 57 posts a notification
     * whose bar reads 57 of 100 and whose text reads 57%.
     */
    public void showModeNotification(Strategy strategy, Action action) {
        ConfigManager configManager = ConfigManager.getInstance();
        if (!configManager.isNotificationEnable()) {
            return;
        }
        
        try {
            if (mNotificationManager != null) {
                
                int batteryLevel = BaseService.getBatteryLevel();
                if (batteryLevel > 0) {
                    mNotificationManager.notify(MODE_NOTIFICATION_ID, generateNotification(mContext, strategy, batteryLevel, action));
                }
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    public void cancelModeNotification() {
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(MODE_NOTIFICATION_ID);
            }
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns 1 only when neither Wi-Fi nor mobile data is connected. With either one up, for
     * example Wi-Fi off and mobile on, it returns 0.
     */
    private int getMiniIconLevel(Context context) {
        int iconLevel = ICON_LEVEL_NETWORK_CONNECTED;
        boolean isWiFiConnected = DeviceControler.isWifiConnected(context);
        boolean isMobileConnected = DeviceControler.isMobileNetworkConnected(context);
        if (isWiFiConnected || isMobileConnected) {
            iconLevel = ICON_LEVEL_NETWORK_CONNECTED;
        } else if (!isWiFiConnected && !isMobileConnected){
            iconLevel = ICON_LEVEL_NETWORK_DISCONNECTED;
        }
        return iconLevel;
    }
    
    /**
     * Each action gets its own request code, so the PendingIntents stay distinct even though two
     * of them open the same activity. FLAG_UPDATE_CURRENT reuses an existing one and refreshes its
     * extras. A Wi-Fi failure opens the system Wi-Fi settings instead; while the night schedule is
     * on, a tap starts NightSchedulePauseService.
     */
    private PendingIntent getNotificationPendingIntent(Context context, Action action) {
        PendingIntent intent;
        if (action == Action.WIFIConnectFail) {
            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = PendingIntent.getActivity(context, REQUEST_CODE_WIFI_SETTING, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action == Action.NightScheduleOn) {
            Intent pauseIntent = new Intent(context, NightSchedulePauseService.class);
            intent = PendingIntent.getService(context, REQUEST_CODE_NIGHT_SCHEDULE_PAUSE_SERVICE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (action == Action.BatteryLow) {
            Intent homeIntent = new Intent(context, LoadingActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = PendingIntent.getActivity(context, REQUEST_CODE_BATTERY_LOW_PAUSE_SERVICE, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent homeIntent = new Intent(context, LoadingActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent = PendingIntent.getActivity(context, REQUEST_CODE_HOME_PAGE_ACTIVITY, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        return intent;
    }
    
    /**
     * Uses the legacy public Notification fields rather than a builder. FLAG_ONGOING_EVENT keeps
     * the user from clearing the notification. The tap target and the tip text both come from the
     * same action, so they always agree.
     */
    private Notification generateNotification(Context context, Strategy strategy, int batteryLevel, Action action) {
        Notification notification = new Notification();
        notification.icon = R.drawable.notification_mini_icon;
        notification.when = System.currentTimeMillis();
        notification.iconLevel = getMiniIconLevel(context);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.ledARGB = Color.BLUE;
        
        // getStrategyName yields a string resource ID, which is resolved here to the display name.
        String modeName = context.getString(strategy.getStrategyName());
        String leftTimeText = formatNotificationMessage(context, strategy, batteryLevel, action);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        notification.contentView = remoteViews;
        notification.contentIntent = getNotificationPendingIntent(context, action);
        setBatteryPercent(context, remoteViews, batteryLevel);
        setIconState(context, remoteViews);
        remoteViews.setTextViewText(R.id.current_mode, modeName);
        remoteViews.setTextViewText(R.id.saving_time, leftTimeText);
        return notification;
    }
    
    /**
     * Night schedule and low battery each show a fixed tip. Every other action, including null,
     * shows the saving estimate from SavingCalculator for this strategy and battery level,
     * formatted into the extend_battery_life_time string.
     */
    private String formatNotificationMessage(Context context, Strategy strategy, int batteryLevel, Action action) {
        String text = "";
        if (action == Action.NightScheduleOn) {
            text = context.getString(R.string.night_schedule_on_tips);
        } else if (action == Action.BatteryLow) {
            text = context.getString(R.string.battery_low_tips);
        } else {
            text = context.getString(R.string.extend_battery_life_time, SavingCalculator.getBatterySavingPercent(strategy, batteryLevel));
        }
        return text;
    }
    
    private void setBatteryPercent(Context context, RemoteViews remoteView, int batteryLevel) {
        // The maximum is 100, so the level is drawn as a percentage; false makes the bar
        // determinate.
        remoteView.setProgressBar(R.id.notification_battery_bar, 100, batteryLevel, false);
        remoteView.setTextViewText(R.id.notification_battery_textview, new StringBuilder(String.valueOf(batteryLevel)).append("%").toString());
    }
    
    /**
     * Sets each status icon's image level through RemoteViews, which calls setImageLevel on the
     * view by name: 1 means on or connected, 0 means off. Wi-Fi wins over mobile, so with both
     * connected the mobile icon still shows 0. Example: Wi-Fi off, mobile on, sync on and
     * Bluetooth off give wifi 0, mobile 1, autosync 1, bluetooth 0 and network 0.
     */
    private void setIconState(Context context, RemoteViews remoteViews) {
        boolean isWiFiConnected = DeviceControler.isWifiConnected(context);
        boolean isMobileConnected = DeviceControler.isMobileNetworkConnected(context);
        if (isWiFiConnected) {
            remoteViews.setInt(R.id.icon_wifi_state, "setImageLevel", 1);
            remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 0);
        } else {
            remoteViews.setInt(R.id.icon_wifi_state, "setImageLevel", 0);
            if (isMobileConnected) {
                remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 1);
            } else {
                remoteViews.setInt(R.id.icon_mobile_state, "setImageLevel", 0);
            }
        }
        
        boolean isAutoSyncEnable = DeviceControler.isAutoSyncEnable();
        if (isAutoSyncEnable) {
            remoteViews.setInt(R.id.icon_autosync_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_autosync_state, "setImageLevel", 0);
        }
        
        boolean isBluetoothEnable = DeviceControler.isBluetoothEnable();
        if (isBluetoothEnable) {
            remoteViews.setInt(R.id.icon_bluetooth_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_bluetooth_state, "setImageLevel", 0);
        }
        
        // The network icon runs the other way from the rest: level 1 marks no connection at all,
        // which matches getMiniIconLevel.
        if (!isWiFiConnected && !isMobileConnected) {
            remoteViews.setInt(R.id.icon_network_state, "setImageLevel", 1);
        } else {
            remoteViews.setInt(R.id.icon_network_state, "setImageLevel", 0);
        }
    }

}
