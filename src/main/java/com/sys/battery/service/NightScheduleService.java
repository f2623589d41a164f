/*
 * Runs one night-schedule step per start. The intent's bundle sets the window hours, delay,
 * traffic threshold and type, and onStart branches on the type. For a start or delayed start
 * inside the window, it takes a snapshot of received bytes and waits mTrafficTime on its handler,
 * then compares the bytes received meanwhile with mTrafficData. Heavy traffic books a TYPE_DELAY
 * alarm for a later retry; light traffic saves and then switches off Wi-Fi, mobile data, auto-sync
 * and Bluetooth. An end step, or a start outside the window, restores those from the backup picked
 * by the current strategy.
 */
package com.sys.battery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.battery.savior.utils.TimeUtils;
import com.telnotra.net.utils.TrafficStats;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.SettingBackup;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.NightSchedule;
import com.sys.battery.model.TrafficThreshold;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NightScheduleService extends Service {

    /**
     * Window bounds as fractional hours of the day, so 23.5 means 23:30; extraIntentData fills
     * both, with defaults 23.5 and 6.0 for missing keys.
     */
    private float mStartHour = 0;
    private float mEndHour = 0;
    /**
     * Wait before a retried start, in milliseconds (default one hour); delaySchedule adds it to
     * the current time.
     */
    private long mDelayDuration = 0;
    /**
     * Received-byte limit for one measuring window; anything above it postpones the start.
     */
    private long mTrafficData = 0;
    /**
     * Length of the measuring window in milliseconds, used both as the handler delay and as the
     * window named in log lines.
     */
    private long mTrafficTime = 0;
    private int mScheduleType = 0;


    /**
     * Byte snapshot taken when monitoring begins; getReceiveBytes returns the growth since it and
     * moves it forward.
     */
    private long mPreTrafficData = 0;

    /**
     * Both managers are fetched in onCreate, which runs before onStart, so they are set by the
     * time executeNightStartPlan uses them.
     */
    private ScheduleManager mScheduleManager;
    private ConfigManager mConfigManager;

    private static final int MSG_TRAFFIC_DETECTED = 10;
    /**
     * Created with the service, so the delayed traffic check runs on the thread that created it;
     * onDestroy removes a pending check.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRAFFIC_DETECTED:
                    executeNightStartPlan();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Used only to print alarm and night-end times in delaySchedule's log lines.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd,HH:mm:ss");

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        mConfigManager = ConfigManager.getInstance();
        mScheduleManager = ScheduleManager.getInstance();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        TrackManager trackManager = TrackManager.getInstance();
        trackManager.recordAction("Start [Night Schedule]");

        // When the bundle is present, each missing key takes a default; when the intent has no
        // bundle, the fields keep their earlier values.
        extraIntentData(intent);

        // type 0: night start, type 2: delayed (forced) night start, type 1: night end
        if (mScheduleType == NightSchedule.TYPE_START
                || mScheduleType == NightSchedule.TYPE_DELAY) {
            // night start schedule

            boolean isLegal = checkExcuteByTime();

            // Inside the window the radios are not touched yet; they are cut only after the
            // monitor finds the network quiet.
            if (isLegal) {

                trackManager.recordAction("start [Night Schedule] real begin");

                beginTrafficMonitor();
            } else {

                trackManager.recordAction("start [Night Schedule] canceled");

                // Outside the window, any state saved by an earlier start is restored, exactly as
                // at the night end.
                executeNightEndPlan(getBaseContext());
                stopSelf();
            }

        } else if (mScheduleType == NightSchedule.TYPE_END) {
            // night end schedule
            trackManager.recordAction("[Night Schedule] end");
            executeNightEndPlan(getBaseContext());
            stopSelf();
        } else {
            // An unknown type does nothing but stop.
            stopSelf();
        }
        super.onStart(intent, startId);
    }

    /**
     * Takes the byte snapshot, then posts MSG_TRAFFIC_DETECTED after mTrafficTime; with the
     * default 10000 ms the log says "in 10s" and the check runs ten seconds later.
     */
    private void beginTrafficMonitor() {

        mPreTrafficData = TrafficStats.getTotalRxBytesInSafeMode();

        TrackManager
                .getInstance()
                .recordAction(
                        "Disconnect [WIFI][Mobile Data][AutoSync][Bluetooth] in "
                                + mTrafficTime / 1000 + "s");

        mHandler.sendEmptyMessageDelayed(MSG_TRAFFIC_DETECTED, mTrafficTime);
    }

    /**
     * Returns the bytes received since the last snapshot and advances the snapshot, so consecutive
     * calls measure separate spans; e.g. snapshot 5000 and current 17000 return 12000, and 17000
     * becomes the new snapshot.
     */
    private long getReceiveBytes() {

        long currentTrafficData = TrafficStats.getTotalRxBytesInSafeMode();

        long receiveBytes = currentTrafficData - mPreTrafficData;

        mPreTrafficData = currentTrafficData;

        return receiveBytes;

    }

    /**
     * Decides whether now is inside the window, letting a start run up to 0.1 h (6 min) early.
     * When start > end the window wraps past midnight: with 23.5 and 6.0, 02:00 (2.0) passes,
     * while 12:00 (12.0) lies between 6.0 and 23.4 and fails. When start < end, e.g. 1.0 to 5.0,
     * only times from 0.9 to 5.0 pass. Equal bounds always fail.
     */
    private boolean checkExcuteByTime() {
        boolean isLegal = true;

        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMin = calendar.get(Calendar.MINUTE);

        // Minutes become a fraction of an hour, e.g. 23:45 gives 23.75.
        float fractionalNowHour = nowHour + (nowMin / 60.0f);

        if (mStartHour > mEndHour) {
            if (fractionalNowHour > mEndHour
                    && fractionalNowHour < (mStartHour - 0.1f)) {
                isLegal = false;
            }
        } else if (mStartHour < mEndHour) {
            // Same 0.1 h early margin at the start; a time exactly at the end hour still passes.
            if (fractionalNowHour < (mStartHour - 0.1f)
                    || fractionalNowHour > mEndHour) {
                isLegal = false;
            }
        } else {// in this case, startHour=endHour, it is illegal, thus
            // schedule won't excute
            isLegal = false;
        }
        TrackManager.getInstance().recordAction(
                "[Night Schedule]checkExcuteByTime: startHour=" + mStartHour
                        + ",endHour=" + mEndHour + ",nowTime=" + fractionalNowHour);
        return isLegal;
    }

    /**
     * Copies the schedule bundle into the fields, using defaults of 23.5 h, 6.0 h, one hour, 10
     * KiB, 10 s and TYPE_START for keys that are missing. A null intent or any exception while
     * reading asks the service to stop.
     */
    private void extraIntentData(Intent intent) {
        try {
            if (intent != null) {

                Bundle data = intent
                        .getBundleExtra(NightSchedule.EXTRA_NIGHT_SCHEDULE_DATA);

                if (data != null) {
                    mStartHour = data.getFloat(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_START_HOUR, 23.5f);

                    mEndHour = data.getFloat(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_END_HOUR, 6.0f);

                    mDelayDuration = data.getLong(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_DELAY_TIME, 60 * 60
                                    * 1000);

                    mTrafficData = data.getLong(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_TRAFFIC_DATA, 10 * 1024);

                    mTrafficTime = data.getLong(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_TRAFFIC_TIME, 10 * 1000);

                    mScheduleType = data.getInt(
                            NightSchedule.EXTRA_NIGHT_SCHEDULE_TYPE,
                            NightSchedule.TYPE_START);
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Runs from the handler once the measuring window ends. Traffic above mTrafficData leaves
     * everything on and asks delaySchedule for a retry. Otherwise, under the INTELLIGENT or
     * ADVANCED strategy it saves each device state before turning it off, commits the backup and
     * marks the schedule on. Every quiet case then calls stopSleepSchedule, and the service stops
     * itself in both branches.
     */
    private void executeNightStartPlan() {

        Context context = getBaseContext();

        long receiveBytes = getReceiveBytes();

        TrackManager trackManager = TrackManager.getInstance();

        // Strictly greater: exactly mTrafficData bytes still counts as quiet, e.g. 10240 bytes
        // against the default 10240 limit.
        if (receiveBytes > mTrafficData) {
            trackManager.recordAction("Detected [Traffic]="
                    + TrafficThreshold.formatThreshold(receiveBytes,
                            mTrafficTime)
                    + " > "
                    + TrafficThreshold.formatThreshold(mTrafficData,
                            mTrafficTime));
            delaySchedule();
        } else {
            trackManager.recordAction("Detected [Traffic]="
                    + TrafficThreshold.formatThreshold(receiveBytes,
                            mTrafficTime)
                    + " <= "
                    + TrafficThreshold.formatThreshold(mTrafficData,
                            mTrafficTime));

            boolean isWifiEnable = DeviceControler.isWifiEnable(context);
            SettingBackup saver = null;

            // Only these two strategies have a backup slot; under any other strategy nothing is
            // saved or switched off, and executeNightEndPlan likewise does nothing.
            int strategy = StrategyManager.getInstance().getStrategy();
            if (strategy == Strategy.INTELLIGENT.getValue()) {
                saver = SettingBackup.AggressiveNightScheduleSavedItem;
            } else if (strategy == Strategy.ADVANCED.getValue()) {
                saver = SettingBackup.AdvancedNightScheduleSavedItem;
            }

            if (saver != null) {

                // Each state is saved before its switch is turned off, so the end plan gets back
                // what the device had and not the off state.
                saver.saveWifiPreState(isWifiEnable);
                if (isWifiEnable) {
                    DeviceControler.disableWifi(context);
                }

                final boolean isMobileEnable = DeviceControler
                        .isMobileNetworkEnable(context);
                saver.saveMobilePreState(isMobileEnable);
                if (isMobileEnable) {
                    DeviceControler.disableMobileNetwork(context);
                }

                final boolean isAutoSyncEnable = DeviceControler
                        .isAutoSyncEnable();
                saver.saveAutoSyncPreState(isAutoSyncEnable);
                if (isAutoSyncEnable) {
                    DeviceControler.disableAutoSync();
                }

                boolean isBluetoothEnable = DeviceControler.isBluetoothEnable();
                saver.saveBluetoothPreState(isBluetoothEnable);
                if (isBluetoothEnable) {
                    DeviceControler.disableBluetooth();
                }

                // Writes the four saved states; executeNightEndPlan later loads them through the
                // same SettingBackup item.
                saver.comit(context);

                trackManager.recordAction("Save state of [WIFI]="
                        + isWifiEnable + ";[Mobile Data]=" + isMobileEnable
                        + ";[AutoSync]=" + isAutoSyncEnable + ";[Bluetooth]="
                        + isBluetoothEnable);

                // Marks the schedule active; executeNightEndPlan and startNightEndSchedule clear
                // this flag.
                mConfigManager.setNightScheduleOn(true);
            }

            mScheduleManager.stopSleepSchedule();
        }
        // The retry, if any, is an AlarmManager alarm rather than a handler message, so stopping
        // here does not cancel it.
        stopSelf();
    }

    /**
     * Static so stopService can run it without an instance. It picks the backup slot by the same
     * strategy rule as the start plan and sets each switch explicitly on or off to its saved
     * state. With no backup file it only logs. Under either of the two strategies the on flag is
     * cleared whether or not a backup was found.
     */
    private static void executeNightEndPlan(Context context) {
        SettingBackup saver = null;

        int strategy = StrategyManager.getInstance().getStrategy();

        if (strategy == Strategy.INTELLIGENT.getValue()) {
            saver = SettingBackup.AggressiveNightScheduleSavedItem;
        } else if (strategy == Strategy.ADVANCED.getValue()) {
            saver = SettingBackup.AdvancedNightScheduleSavedItem;
        }

        if (saver != null) {

            TrackManager trackManager = TrackManager.getInstance();

            if (saver.isBackupExist(context)) {

                saver.load(context);
                final boolean wifiPreState = saver.getWifiPreState();
                final boolean mobilePreState = saver.getMobilePreState();
                final boolean autoSyncPreState = saver.getAutoSyncPreState();
                final boolean bluetoothPreState = saver.getBluetoothPreState();

                trackManager.recordAction("Restore state of [WIFI]="
                        + wifiPreState + ";[Mobile Data]=" + mobilePreState
                        + ";[AutoSync]=" + autoSyncPreState + ";[Bluetooth]="
                        + bluetoothPreState);

                // Both directions are applied, so anything turned on during the night is turned
                // off again if it had been off before.
                if (wifiPreState) {
                    DeviceControler.enableWifi(context);
                } else {
                    DeviceControler.disableWifi(context);
                }

                if (mobilePreState) {
                    DeviceControler.enableMobileNetwork(context);
                } else {
                    DeviceControler.disableMobileNetwork(context);
                }

                if (autoSyncPreState) {
                    DeviceControler.enableAutoSync();
                } else {
                    DeviceControler.disableAutoSync();
                }

                if (bluetoothPreState) {
                    DeviceControler.enableBluetooth();
                } else {
                    DeviceControler.disableBluetooth();
                }

                // Deleting the backup turns a repeated end into a log line and a flag reset, with
                // no second restore.
                saver.deleteBackupFile(context);

            } else {
                trackManager
                        .recordAction("[Backup File] not exit,can not restore [WIFI][Mobile Data][AutoSync][Bluetooth]");
            }
            ConfigManager.getInstance().setNightScheduleOn(false);
        }
    }

    /**
     * Books a TYPE_DELAY retry mDelayDuration from now, carrying the same window and thresholds,
     * but only if it falls before the nightEndTime that TimeUtils gives for mEndHour. E.g. with
     * nightEndTime at 06:00, now 05:30 and a one-hour delay, 06:30 is not earlier, so nothing is
     * booked.
     */
    private void delaySchedule() {
        final long nightEndTime = TimeUtils
                .calculateFutureTime(mEndHour);

        long delayTriggleTime = System.currentTimeMillis() + mDelayDuration;

        TrackManager trackManager = TrackManager.getInstance();

        if (delayTriggleTime < nightEndTime) {

            trackManager.recordAction("[Night Schedule] will DELAY start at "
                    + mSimpleDateFormat.format(new Date(delayTriggleTime)));

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            Bundle delaySchedule = NightSchedule.formatSchedule(
                    NightSchedule.TYPE_DELAY, mStartHour,
                    mEndHour, mDelayDuration, mTrafficData, mTrafficTime);

            PendingIntent pendingIntent = ScheduleManager
                    .generateNightSchedulePendingIntent(getBaseContext(),
                            delaySchedule);

            // RTC uses wall-clock time and does not wake the device, so a retry that comes due
            // while the device sleeps fires when it next wakes.
            alarmManager.set(AlarmManager.RTC, delayTriggleTime,
                    pendingIntent);

        } else {

            trackManager.recordAction("[Night Schedule] will end at "
                    + mSimpleDateFormat.format(new Date(nightEndTime))
                    + ",won't delay this [Night Schedule]");
        }
    }

    /**
     * Restores saved state first and then stops any running instance, whose onDestroy drops a
     * pending traffic check.
     */
    public static void stopService(Context context) {
        executeNightEndPlan(context);
        Intent intent = new Intent(context, NightScheduleService.class);
        context.stopService(intent);
    }

    /**
     * Packs the arguments with NightSchedule.formatSchedule into the bundle that extraIntentData
     * reads back.
     */
    public static void startService(Context context, int scheduleType, float startHour,
            float endHour, long delayTime, long trafficData, long trafficTime) {

        Bundle data = NightSchedule.formatSchedule(scheduleType, startHour, endHour,
                delayTime, trafficData, trafficTime);

        Intent intent = new Intent(context, NightScheduleService.class);
        intent.putExtra(NightSchedule.EXTRA_NIGHT_SCHEDULE_DATA, data);
        context.startService(intent);
    }

    /**
     * Clears the on flag, then starts an end step with the strategy's window and delay. Without a
     * traffic threshold the traffic values go out as 0, which the end path never reads.
     */
    public static void startNightEndSchedule(Context context, Strategy strategy) {
        ConfigManager.getInstance().setNightScheduleOn(false);

        final float startHour = strategy.getNightScheduleStartHour();
        final float endHour = strategy.getNightScheduleEndHour();
        final long delayTime = strategy.getNightScheduleDelayTime();
        long trafficData = 0;
        long trafficTime = 0;
        TrafficThreshold trafficThreshold = strategy.getTrafficThreshold();
        if (trafficThreshold != null) {
            trafficData = trafficThreshold.mTraffic;
            trafficTime = trafficThreshold.mDuration;
        }

        NightScheduleService.startService(context,
                NightSchedule.TYPE_END, startHour, endHour,
                delayTime, trafficData, trafficTime);
    }

    @Override
    public void onDestroy() {
        // Removes a pending traffic check so executeNightStartPlan does not run for a destroyed
        // service.
        mHandler.removeMessages(MSG_TRAFFIC_DETECTED);

        TrackManager.getInstance().recordAction(
                "Stop [" + "Night Schedule" + "]!");

        super.onDestroy();
    }
}
