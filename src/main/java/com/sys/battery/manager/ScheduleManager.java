/*
 * Registers and cancels AlarmManager alarms that start three services. ScheduleService handles a
 * repeating sleep schedule, NotificationService handles a five-minute notification refresh, and
 * NightScheduleService handles a daily pair of night-schedule start and end alarms. Schedule
 * parameters come from a Strategy constant, are packed into Bundles by Schedule and NightSchedule,
 * and travel as Intent extras. Each schedule kind has its own request code, so alarms of different
 * kinds coexist, while registering the same kind again rebuilds the same PendingIntent.
 * init(Context) must create the singleton before getInstance() is used.
 */
package com.sys.battery.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.battery.savior.utils.TimeUtils;
import com.google.utils.LogHelper;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.model.Action;
import com.sys.battery.model.NightSchedule;
import com.sys.battery.model.Schedule;
import com.sys.battery.model.TrafficThreshold;
import com.sys.battery.service.NightScheduleService;
import com.sys.battery.service.NotificationService;
import com.sys.battery.service.ScheduleService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleManager {
	private final String TAG = ScheduleManager.class.getSimpleName();
	private final AlarmManager mAlarmManager;
	private final Context mContext;
	/**
	 * Formats logged alarm times as year-month-day,hour:minute:second; the constructor sets it to
	 * the device's default time zone.
	 */
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
	private static final int REQUEST_CODE_NOTIFICATION = 7878;
	/**
	 * 1000 ms times 60 times 5 gives 300,000 ms, so the notification service runs every five
	 * minutes.
	 */
	private static final long NOTIFICATION_INTERVAL = 1000 * 60 * 5;
    private static ScheduleManager sInstance;
    
    private ScheduleManager(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
        mSimpleDateFormat.setTimeZone(TimeZone.getDefault());
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return it
     * and ignore their context.
     */
    public static synchronized ScheduleManager init(Context context) {
        if (sInstance == null) {
            sInstance = new ScheduleManager(context);
        }
        return sInstance;
    }
    
    public static synchronized ScheduleManager getInstance() {
        return sInstance;
    }
    
    /**
     * Fires ScheduleService right away and then every interval milliseconds. RTC alarms use
     * wall-clock time and do not wake a sleeping device; they are delivered when it next wakes.
     * Nothing happens when the alarm service is unavailable.
     */
    public void startSleepSchedule(long interval, long connectTime, long trafficData, long trafficTime) {
        if (mAlarmManager != null) {
            Bundle bundle = Schedule.formatSleepSchedule(interval, connectTime, trafficData, trafficTime);
            PendingIntent pendingIntent = generateSleepSchedulePendingIntent(bundle);
            mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
        }
    }
    
    /**
     * Stops the running service first, then cancels the alarm with a PendingIntent rebuilt for the
     * same service and request code. The -1 values only fill the bundle.
     */
    public void stopSleepSchedule() {
        ScheduleService.stopService(mContext);
        if (mAlarmManager != null) {
            Bundle bundle = Schedule.formatSleepSchedule(-1, -1, -1, -1);
            PendingIntent pendingIntent = generateSleepSchedulePendingIntent(bundle);
            mAlarmManager.cancel(pendingIntent);
        }
    }
    
    /**
     * Reuses request code 7878 with FLAG_UPDATE_CURRENT, so a new call updates the action extra on
     * the one existing PendingIntent. setRepeating with a matching PendingIntent replaces the
     * earlier alarm instead of adding a second one.
     */
    public void refreshNotificationSchedule(Action notificationAction) {
        if (mAlarmManager != null) {
            PendingIntent pendingIntent = generateNotificationPendingIntent(mContext, notificationAction);
            mAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), NOTIFICATION_INTERVAL, pendingIntent);
        }
    }
    
    /**
     * Passing null only sets the extra to an empty string; the request code and target service
     * still match the scheduled alarm. The visible notification is removed too, which needs
     * NotificationManager.init to have run.
     */
    public void stopNotificationSchedule() {
        if (mAlarmManager != null) {
            PendingIntent pendingIntent = generateNotificationPendingIntent(mContext, null);
            mAlarmManager.cancel(pendingIntent);
            NotificationManager.getInstance().cancelModeNotification();
        }
    }
    
    /**
     * A null action becomes an empty-string extra, so NotificationService always receives the key.
     */
    private PendingIntent generateNotificationPendingIntent(Context context, Action action) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        String actionText = "";
        if (action != null) {
            actionText = action.toString();
        }
        serviceIntent.putExtra(BaseIntent.EXTRA_NOTIFICATION_ACTION, actionText);
        LogHelper.d(TAG, "Schedule Notification at Action: " + action);
        return PendingIntent.getService(context, REQUEST_CODE_NOTIFICATION, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Reads the interval, the connect duration and the optional traffic threshold from
     * Strategy.GENERAL; with no threshold, both traffic values stay 0.
     */
    public void startBalancedSchedule() {
        long interval = Strategy.GENERAL.getScheduleInterval();
        long connectTime = Strategy.GENERAL.getScheduleDuration();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold threshold = Strategy.GENERAL.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficTime = threshold.mDuration;
        }
        startSleepSchedule(interval, connectTime, trafficData, trafficTime);
    }

    /**
     * Same as startBalancedSchedule, but reads Strategy.INTELLIGENT.
     */
    public void startAggressiveSchedule() {
        long interval = Strategy.INTELLIGENT.getScheduleInterval();
        long connectTime = Strategy.INTELLIGENT.getScheduleDuration();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold threshold = Strategy.INTELLIGENT.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficTime = threshold.mDuration;
        }
        startSleepSchedule(interval, connectTime, trafficData, trafficTime);
    }
    
    /**
     * Schedules only when the ADVANCED strategy has its schedule enabled; otherwise it returns
     * without touching any existing alarm. The traffic values stay 0 unless traffic checking is
     * enabled there.
     */
    public void startAdvancedSchedule() {
        if (Strategy.ADVANCED.isScheduleEnable()) {
            long interval = Strategy.ADVANCED.getScheduleInterval();
            long connectTime = Strategy.ADVANCED.getScheduleDuration();
            long trafficData = 0;
            long trafficTime = 0;
            if (Strategy.ADVANCED.isTrafficEnable()) {
                TrafficThreshold threshold = Strategy.ADVANCED.getTrafficThreshold();
                trafficData = threshold.mTraffic;
                trafficTime = threshold.mDuration;
            }
            startSleepSchedule(interval, connectTime, trafficData, trafficTime);
        }
    }
    
    private PendingIntent generateSleepSchedulePendingIntent(Bundle bundle) {
        Intent intent = new Intent(mContext, ScheduleService.class);
        intent.putExtra(Schedule.EXTRA_SLEEP_SCHEDULE_DATA, bundle);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with this request code and target
        // before making a new one. Each call therefore carries a fresh bundle, and the previous
        // PendingIntent can no longer be sent.
        return PendingIntent.getService(mContext, Schedule.REQUEST_CODE_SCHEDULE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    /**
     * Sets two repeating alarms, one at the start trigger and one at the end trigger. Each first
     * fires at the time TimeUtils.calculateFutureTime returns and then every interval ms; callers
     * pass AlarmManager.INTERVAL_DAY, which is 86,400,000 ms. Both bundles carry the same values
     * and differ only in type, which generateNightSchedulePendingIntent maps to separate request
     * codes, so neither alarm replaces the other. The planned times are logged through
     * TrackManager.
     */
    private void startNightSchedule(float startTigger, float endTigger, long interval, long delayTime, long trafficData, long trafficTime) {
        if (mAlarmManager != null) {
            long startTime = TimeUtils.calculateFutureTime(startTigger);
            TrackManager trackManager = TrackManager.getInstance();
            trackManager.recordAction("[Night Schedule] will start at " + mSimpleDateFormat.format(new Date(startTime)));
            
            long endTime = TimeUtils.calculateFutureTime(endTigger);
            trackManager.recordAction("[Night Schedule] will end at " + mSimpleDateFormat.format(new Date(endTime)));
            Bundle bundleStart = NightSchedule.formatSchedule(NightSchedule.TYPE_START, startTigger, endTigger, delayTime, trafficData, trafficTime);
            Bundle bundleEnd = NightSchedule.formatSchedule(NightSchedule.TYPE_END, startTigger, endTigger, delayTime, trafficData, trafficTime);
            PendingIntent pendingStartIntent = generateNightSchedulePendingIntent(mContext, bundleStart);
            PendingIntent pendingEndIntent = generateNightSchedulePendingIntent(mContext, bundleEnd);
            
            mAlarmManager.setRepeating(AlarmManager.RTC, startTime, interval, pendingStartIntent);
            mAlarmManager.setRepeating(AlarmManager.RTC, endTime, interval, pendingEndIntent);
        }
    }
    
    /**
     * Clears the night-schedule flag and registers the daily alarms from Strategy.INTELLIGENT. It
     * then starts NightScheduleService at once through recoverNightSchedule rather than waiting
     * for the first start alarm.
     */
    public void startAggressiveNightSchedule() {
        ConfigManager.getInstance().setNightScheduleOn(false);
        float startTigger = Strategy.INTELLIGENT.getNightScheduleStartHour();
        float endTigger = Strategy.INTELLIGENT.getNightScheduleEndHour();
        long delayTime = Strategy.INTELLIGENT.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold threshold = Strategy.INTELLIGENT.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficTime = threshold.mDuration;
        }
        startNightSchedule(startTigger, endTigger, AlarmManager.INTERVAL_DAY , delayTime, trafficData, trafficTime);
        recoverNightSchedule(mContext, Strategy.INTELLIGENT);
    }
    
    /**
     * Cancels all night alarms and stops the service before registering new ones from
     * Strategy.ADVANCED. The alarms are registered even when its night schedule is disabled. Only
     * the immediate service start depends on isNightScheduleEnable; when that is false, the
     * disabled state is just logged.
     */
    public void startAdvancedNightSchedule() {
        stopNightSchedule();
        ConfigManager.getInstance().setNightScheduleOn(false);
        float startTigger = Strategy.ADVANCED.getNightScheduleStartHour();
        float endTigger = Strategy.ADVANCED.getNightScheduleEndHour();
        long delayTime = Strategy.ADVANCED.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficTime = 0;
        if (Strategy.ADVANCED.isTrafficEnable()) {
            TrafficThreshold threshold = Strategy.ADVANCED.getTrafficThreshold();
            trafficData = threshold.mTraffic;
            trafficTime = threshold.mDuration;
        }
        startNightSchedule(startTigger, endTigger, AlarmManager.INTERVAL_DAY , delayTime, trafficData, trafficTime);
        if (Strategy.ADVANCED.isNightScheduleEnable()) {
            recoverNightSchedule(mContext, Strategy.ADVANCED);
        } else {
            TrackManager.getInstance().recordAction("Night Schedule disable");
        }
    }
    
    /**
     * Static, so it can be called without the singleton. Resets the night-schedule flag and sends
     * a TYPE_START request straight to NightScheduleService with the strategy's hours, delay and
     * traffic threshold. It uses the threshold whenever one exists, without checking
     * isTrafficEnable.
     */
    public static void recoverNightSchedule(Context context, Strategy strategy) {
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.setNightScheduleOn(false);
        float startHour = strategy.getNightScheduleStartHour();
        float endHour = strategy.getNightScheduleEndHour();
        long delayTime = strategy.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold threshold = strategy.getTrafficThreshold();
        if (threshold != null) {
            trafficData = threshold.mTraffic;
            trafficTime = threshold.mDuration;
        }
        NightScheduleService.startService(context, NightSchedule.TYPE_START, startHour, endHour, delayTime, trafficData, trafficTime);
    }
    
    /**
     * Cancels the start, end and delay alarms, each by its own request code, then stops the
     * service and clears the flag. The service stop and the flag reset run even when the alarm
     * service is unavailable.
     */
    public void stopNightSchedule() {
        if (mAlarmManager != null) {
            Bundle bundleStart = NightSchedule.formatSchedule(NightSchedule.TYPE_START, -1, -1, -1, -1, -1);
            Bundle bundleEnd = NightSchedule.formatSchedule(NightSchedule.TYPE_END, -1, -1, -1, -1, -1);
            Bundle bundleDelay = NightSchedule.formatSchedule(NightSchedule.TYPE_DELAY, -1, -1, -1, -1, -1);
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleStart));
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleEnd));
            mAlarmManager.cancel(generateNightSchedulePendingIntent(mContext, bundleDelay));
        }
        NightScheduleService.stopService(mContext);
        ConfigManager.getInstance().setNightScheduleOn(false);
    }
    
    /**
     * Returns null for a null bundle or for a type other than start, end or delay; a bundle
     * without a type is treated as start. Every PendingIntent targets NightScheduleService and
     * differs only by request code, so the type alone decides which alarm slot a call creates or
     * cancels.
     */
    public static PendingIntent generateNightSchedulePendingIntent(Context context, Bundle bundle) {
        PendingIntent pendingIntent = null;
        if (bundle != null) {
            Intent intent = new Intent(context, NightScheduleService.class);
            int nightScheduleType = bundle.getInt(NightSchedule.EXTRA_NIGHT_SCHEDULE_TYPE, NightSchedule.TYPE_START);
            intent.putExtra(NightSchedule.EXTRA_NIGHT_SCHEDULE_DATA, bundle);
            // 0: start, 1: end, 2: delay
            switch (nightScheduleType) {
                case NightSchedule.TYPE_START:
                    pendingIntent = PendingIntent.getService(context, NightSchedule.REQUEST_CODE_NIGHT_SCHEDULE_START, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
                case NightSchedule.TYPE_END:
                    pendingIntent = PendingIntent.getService(context, NightSchedule.REQUEST_CODE_NIGHT_SCHEDULE_END, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
                case NightSchedule.TYPE_DELAY:
                    pendingIntent = PendingIntent.getService(context, NightSchedule.REQUEST_CODE_NIGHT_SCHEDULE_DELAY, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    break;
            }
        }
        return pendingIntent;
    }

}
