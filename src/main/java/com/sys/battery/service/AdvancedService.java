/*
 * Runs the advanced power-saving mode as a service driven by the screen and battery callbacks of
 * BatteryRefreshService. Each start records the mode, starts or stops the night schedule, sets the
 * network from the screen state unless low power is marked, and may start the shared
 * BrightnessManager. When the battery crosses below the configured threshold, handleLowBattery
 * saves current device settings to a backup and turns them down; crossing back up lets
 * handleNormalBattery restore them from that backup. Screen-off starts the sleep schedule and
 * stops brightness control, while screen-on or unlock reopens the network and restarts brightness
 * control. isLowPower, isBatteryLevelFirstChange and the level state stored in AdvancedSetting
 * decide which of these steps run.
 */
package com.sys.battery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.utils.LogHelper;
import com.sys.battery.activity.LowBatteryNitifyDialogActivity;
import com.sys.battery.activity.MonitoringActivity;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.SettingBackup;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.Brightness;

/**
 * Support the follow function on demand:
 *         1.open or close sync,bluetooth,haptic feed back,screen timeout delay, brightness value
 *         2.control brightness value on specified battery level
 *         3.control wifi, mobiledata on specified battery level
 *         4.auto detect battery level
 *         5.auto control wifi, mobile data.when screen locked/unlocked
 *         6.auto control brightness based on environment
 */
public class AdvancedService extends BatteryRefreshService {
    public static final String ACTION_MODE_CHANGE = "com.battery.advanced.mode_change";
    public static final String ACTION_RADIO_ENABLE = "com.battery.advanced.radio_enable";
    /**
     * Read by the ACTION_RADIO_ENABLE branch; a broadcast without this extra counts as true and
     * starts the brightness server.
     */
    public static final String EXTRA_ENABLE = "radio_enable";
    public static final String EXTRA_MODE = "mode";

    /**
     * These two actions act only while isServiceRunning is set, and they also persist the
     * brightness flag in Strategy.ADVANCED, so later unlocks and restarts follow the new choice.
     */
    public static final String ACTION_START_BRIGHTNESS_SERVER = "com.battery.advanced.outer_start";
    public static final String ACTION_STOP_BRIGHTNESS_SERVER = "com.battery.advanced.outer_stop";

    /* update the screen brightness */
    private static final int MSG_UPDATE_BRIGHTNESS = 0;

    private AdvancedSetting mAdvancedSetting;

    private ScheduleManager mScheduleManager;
    private ConfigManager mConfigManager;
    private BrightnessManager mBrightnessManager;

    /**
     * Set after the first onStart runs initService; later onStart calls of the same instance take
     * the force-start path instead.
     */
    private boolean isServiceRunning;
    /**
     * While true, the next handleBatteryChange compares the level with the stored state instead of
     * with the direction of change; a force start sets it back to true.
     */
    private boolean isBatteryLevelFirstChange = true;

    /**
     * Set by handleLowBattery and cleared by handleNormalBattery or by a force start at or above
     * the threshold; while set, initService skips network setup and screen-on and unlock do not
     * start brightness control.
     */
    private boolean isLowPower = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only sees broadcasts while the
     * service exists.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_RADIO_ENABLE.equals(action)) {
                final boolean isAutoBrightnessEnable = intent.getBooleanExtra(EXTRA_ENABLE, true);
                if (isAutoBrightnessEnable) {
                    AdvancedService.this.turnOnBrightness();
                } else {
                    mBrightnessManager.stopBrightnessServer();
                }
            }

            // outer broadcast
            else if (ACTION_START_BRIGHTNESS_SERVER.equals(action)) {
                // Before the first onStart nothing is initialised, so the broadcast is ignored and
                // the stored flag is left unchanged.
                if (isServiceRunning) {
                    Strategy.ADVANCED.setBatteryBrightnessEnable(true);
                    Strategy.ADVANCED.commit(getBaseContext());
                    AdvancedService.this.turnOnBrightness();
                }
            }

            // outer broadcast
            else if (ACTION_STOP_BRIGHTNESS_SERVER.equals(action)) {
                if (isServiceRunning) {
                    Strategy.ADVANCED.setBatteryBrightnessEnable(false);
                    Strategy.ADVANCED.commit(getBaseContext());
                    mBrightnessManager.stopBrightnessServer();
                }
            }
        }

    };

    /**
     * Passed to every startBrightnessServer call; brightness values are not applied here but
     * posted to mHandler.
     */
    private final BrightnessManager.BrightnessListener mBrightnessListener = new BrightnessManager.BrightnessListener() {

        @Override
        public void onUpdateBrightness(int value) {
            // Posting moves DeviceControler.setBrightness onto the thread whose looper the handler
            // was created with, the main thread for a service.
            Message message = mHandler.obtainMessage(MSG_UPDATE_BRIGHTNESS);
            Bundle data = new Bundle();
            data.putInt(BaseIntent.EXTRA_BRIGHTNESS, value);
            message.setData(data);
            mHandler.sendMessage(message);
        }

        @Override
        public void onBrightnessOff() {
            LogHelper.d("Brightness Manager", "brightness control off");
            TrackManager.getInstance().recordAction("brightness control off");
        }

        @Override
        public void onBrightnessOn() {
            LogHelper.d("Brightness Manager", "brightness control on");
            TrackManager.getInstance().recordAction("brightness control on");
        }

        @Override
        public void onLightSensorNotAvaiable() {
            LogHelper.d("Brightness Manager", "light sensor not available.");
            TrackManager.getInstance().recordAction("light sensor not available.");
        }

    };

    /**
     * Guard against re-entering recoverNetworkState while it is still running; it is cleared at
     * the end of that method.
     */
    private boolean isRecoveringNetworkState = false;
    private boolean isShowingLowbatteryDialog = false;

    /* apply brightness updates */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_BRIGHTNESS:
                Bundle data = msg.getData();
                if (data != null) {
                    // A message without the extra would set brightness 0.
                    int brightness = data.getInt(BaseIntent.EXTRA_BRIGHTNESS, 0);
                    DeviceControler.setBrightness(AdvancedService.this.getBaseContext(),
                            brightness);
                }

                break;

            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        mAdvancedSetting = AdvancedSetting.getInstance();
        mScheduleManager = ScheduleManager.getInstance();
        mConfigManager = ConfigManager.getInstance();
        mBrightnessManager = BrightnessManager.getInstance();
        // BrightnessManager is a shared instance, so a server left running is stopped before this
        // service decides whether to start one.
        mBrightnessManager.stopBrightnessServer();

        registerReceiver();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // start first time
        if (!isServiceRunning) {
            initService();
            isServiceRunning = true;
        }
        // start twice
        else {
            if (intent != null) {
                //mode change request
                boolean forceStart = intent.getBooleanExtra(BaseIntent.EXTRA_FORCE_START, false);
                if (forceStart) {
                    // Makes the handleBatteryChange call below compare with the stored state, so a
                    // mode change re-evaluates the level even if it did not move.
                    isBatteryLevelFirstChange = true;

                    // clear low power mark after exit low power
                    if (getBatteryLevel() >= Strategy.ADVANCED.getBatteryThreshold()) {
                        isLowPower = false;
                    }
                    initService();
                    handleBatteryChange(getBatteryLevel(), getOldBatteryLevel(), getBaseContext());
                }
            } else {
                // A later start with a null intent stops the service; super.onStart still runs
                // afterwards.
                stopSelf();
            }
        }
        super.onStart(intent, startId);
    }

    /**
     * Called on the first start and on each force start, so everything here must tolerate running
     * again: the night schedule is started or stopped again and the brightness server is started
     * again if enabled.
     */
    private void initService() {
        TrackManager trackManager = TrackManager.getInstance();
        trackManager.recordAction("Start [" + getString(Strategy.ADVANCED.getStrategyName())
                + "]!");
        if (Strategy.ADVANCED.isNightScheduleEnable()) {
            mScheduleManager.startAdvancedNightSchedule();
        } else {
            trackManager.recordAction("[Advacned mode] init mode, night schedule is disable, stop previous night schedule");
            mScheduleManager.stopNightSchedule();
        }

        // While low power is marked, wifi and mobile data stay as handleLowBattery left them.
        if (!isLowPower) {
            initNetworkByScreenState(getBaseContext());
        }
        checkTurnOnAutoBrightnessService();
    }
    
    /**
     * Same start as turnOnBrightness, but only when the strategy has battery brightness enabled.
     */
    private void checkTurnOnAutoBrightnessService() {
        boolean isAutoBrightnessTurnOn = Strategy.ADVANCED.isBatteryBrightnessEnable();
        if (isAutoBrightnessTurnOn) {
            float percent = Strategy.ADVANCED.getBatteryBrightnessVaule();
            mBrightnessManager.startBrightnessServer(percent, mBrightnessListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both schedules and both backup files are removed, so a later start finds no backup and
        // handleNormalBattery logs instead of restoring.
        mScheduleManager.stopSleepSchedule();
        mScheduleManager.stopNightSchedule();

        SettingBackup.AdvancedBatterySavedItem.deleteBackupFile(getBaseContext());
        SettingBackup.AdvancedNightScheduleSavedItem.deleteBackupFile(getBaseContext());
        // The stop is recorded only in debug builds, unlike the start recorded in initService.
        if (LogHelper.isDebug()) {
            TrackManager.getInstance().recordAction("Stop [" + getString(Strategy.ADVANCED.getStrategyName())
                    + "]!");
        }
        unRegisterReceiver();
        mBrightnessManager.stopBrightnessServer();
    }

    /**
     * Starts the server without checking the enable flag; callers that need that check do it
     * first.
     */
    private void turnOnBrightness() {
        float percent = Strategy.ADVANCED.getBatteryBrightnessVaule();
        mBrightnessManager.startBrightnessServer(percent, mBrightnessListener);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_MODE_CHANGE);
        filter.addAction(ACTION_RADIO_ENABLE);
        filter.addAction(ACTION_START_BRIGHTNESS_SERVER);
        filter.addAction(ACTION_STOP_BRIGHTNESS_SERVER);
        // Each action added here reaches mReceiver; only the three handled in onReceive cause any
        // change.
        this.registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        TrackManager trackManager = TrackManager.getInstance();
        trackManager.recordAction("Screen [OFF]!");
        if (!mConfigManager.isNightScheduleOn()) {
            // when screen off start sleep mode schedule
            boolean isScreenActionEnable = Strategy.ADVANCED.isScreenActionEnable();
            if (isScreenActionEnable) {
                boolean isBatteryControlEnable = Strategy.ADVANCED.isBatteryControlEnable();
                if (isBatteryControlEnable) {
                    int batteryThreshold = Strategy.ADVANCED.getBatteryThreshold();
                    // only start up when battery level is OK
                    if (getBatteryLevel() >= batteryThreshold) {
                        mScheduleManager.startAdvancedSchedule();
                    } else {
                        trackManager.recordAction("[Battery Level] < " + batteryThreshold
                                + "%,won't start [Sleep Schedule]");
                    }
                } else {
                    mScheduleManager.startAdvancedSchedule();
                }
            }
        } else {
            trackManager.recordAction("[Night Schedule] is ON,do nothing!");
        }

        mBrightnessManager.stopBrightnessServer();

    }

    @Override
    public void onScreenUnlocked() {
        // Network recovery runs even in low power, where recoverNetworkState's threshold check
        // keeps the radios off if battery control is enabled.
        super.onScreenUnlocked();
        TrackManager.getInstance().recordAction("Screen [unlocked]!");
        recoverNetworkState();
        boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
        // Brightness control resumes only outside low power, matching handleLowBattery, which
        // stopped it.
        if (!isLowPower && isAutoBrightnessEnable) {
            turnOnBrightness();
        }
    }

    /**
     * The sleep schedule is stopped before anything else, and then the network is opened under the
     * same night-schedule, screen-action and threshold conditions that onScreenOff uses for the
     * schedule.
     */
    private void recoverNetworkState() {
        if (!isRecoveringNetworkState) {
            isRecoveringNetworkState = true;
            // must stop sleep schedule firstly
            mScheduleManager.stopSleepSchedule();

            TrackManager trackManager = TrackManager.getInstance();

            if (!mConfigManager.isNightScheduleOn()) {
                boolean isScreenActionEnable = Strategy.ADVANCED.isScreenActionEnable();
                if (isScreenActionEnable) {
                    boolean isBatteryMonitorEnable = Strategy.ADVANCED.isBatteryControlEnable();
                    if (isBatteryMonitorEnable) {
                        int batteryThreshold = Strategy.ADVANCED.getBatteryThreshold();
                        // only start up when battery level is OK
                        if (getBatteryLevel() >= batteryThreshold) {
                            // open network
                            openNetwork(getBaseContext());
                        } else {
                            trackManager.recordAction("[Battery Level] < " + batteryThreshold
                                    + "%,won't connect [WIFI] and [Mobile data]");
                        }
                    } else {
                        // open network
                        openNetwork(getBaseContext());
                    }
                }
            } else {
                trackManager.recordAction("[Night Schedule] is ON,do nothing!");
            }
            // Cleared only after the whole check, so a call made during recovery returns without
            // doing anything.
            isRecoveringNetworkState = false;
        }
    }

    /**
     * The dialog is shown at most once per low-battery episode: the ConfigManager shown flag is
     * set here and cleared by handleBatteryChange once the level is above the threshold.
     */
    private void showLowBatteryDialog() {
        if (!isShowingLowbatteryDialog) {
            ConfigManager configManager = ConfigManager.getInstance();
            // Popup notify dialog only one per-time
            if (configManager.isShowLowBatteryDialog() && !configManager.isLowBatteryDialogShowed()) {
                configManager.setIsLowBatteryDialogShowed(true);
                Intent i = new Intent(getBaseContext(), LowBatteryNitifyDialogActivity.class);
                // Needed because the activity is started from a service context, not from an
                // activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            isShowingLowbatteryDialog = false;
        }
    }

    @Override
    public void onScreenOn() {
        super.onScreenOn();
        if (!DeviceControler.isScreenLocked(getBaseContext())) {
            TrackManager.getInstance().recordAction("Screen [on],and [unlocked]!");

            recoverNetworkState();
            boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
            if (!isLowPower && isAutoBrightnessEnable) {
                turnOnBrightness();
            }
        }
    }

    /**
     * Turns both radios on without looking at their earlier state or at the backup.
     */
    private void openNetwork(Context context) {
        DeviceControler.enableWifi(context);
        DeviceControler.enableMobileNetwork(context);
    }

    @Override
    public void onBatteryLevelChange(int newStatus, int newBatteryLevel) {
        super.onBatteryLevelChange(newStatus, newBatteryLevel);
        // The old level comes from the base class, so the later-change rules can tell a drop from
        // a rise.
        handleBatteryChange(newBatteryLevel, getOldBatteryLevel(), getBaseContext());
    }

    /**
     * Order matters: each setting is read and saved to the backup before it is changed, so the
     * backup holds the values from before low power. isLowPower is set before the brightness
     * server stops, so screen-on and unlock do not restart it.
     */
    private void handleLowBattery(Context context, int batteryThreshold) {
        TrackManager.getInstance().recordAction(
                "Detected [Battery Level] < " + batteryThreshold + "%");
        showLowBatteryDialog();
        isLowPower = true;
        mBrightnessManager.stopBrightnessServer();
        mScheduleManager.stopSleepSchedule();
        // save the currently state for backup
        SettingBackup settingBackup = SettingBackup.AdvancedBatterySavedItem;
        settingBackup.load(context);
        settingBackup.saveWifiPreState(DeviceControler.isWifiEnable(context));
        DeviceControler.disableWifi(context);

        settingBackup.saveMobilePreState(DeviceControler.isMobileNetworkEnable(context));
        DeviceControler.disableMobileNetwork(context);

        settingBackup.saveAutoSyncPreState(DeviceControler.isAutoSyncEnable());
        DeviceControler.disableAutoSync();

        settingBackup.saveBluetoothPreState(DeviceControler.isBluetoothEnable());
        DeviceControler.disableBluetooth();
        settingBackup.saveHapticFeedbackPreState(DeviceControler.isHapticFeedbackEnable(context));
        DeviceControler.disableHapticFeedback(context);

        settingBackup.saveScreenTimeoutPreValue(DeviceControler.getScreenOffTimeout(context));
        DeviceControler.setScreenOffTimeout(context, Strategy.ADVANCED.getScreenTimeoutValue());

        // Brightness is always saved, since the restore always sets it, and is changed only when
        // screen brightness control is enabled.
        settingBackup.saveBrightnessPreValue(DeviceControler.getScreenBrightness(context));
        if (Strategy.ADVANCED.isScreenBrightnessControlEnable()) {
            int brightnessPercent = Strategy.ADVANCED.getScreenBrightnessValue();
            // persent number to real number
            int brightness = brightnessPercent * Brightness.BRIGHTNESS_MAX_VALUE / 100;
            DeviceControler.setBrightness(context, brightness);
        }

        TrackManager.getInstance().recordAction("Save [Backup File]");
        // Writes the saved values; handleNormalBattery reads them back only if this backup still
        // exists.
        settingBackup.comit(context);

        // 1 = low battery state
        mAdvancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_LOW);
    }

    private void initNetworkByScreenState(Context context) {
        // Any state other than 0, 1 or 2 changes nothing.
        int screenState = getScreenState();
        // states 0 and 2 open the network, state 1 starts the sleep schedule
        if (screenState == 0 || screenState == 2) {
            openNetwork(context);
        } else if (screenState == 1) {
            mScheduleManager.startAdvancedSchedule();
        }

    }

    /**
     * On the first handled change the network was already set by initService, which every start
     * path runs before battery handling, so it is only set here for later changes.
     */
    private void handleNormalBattery(Context context, boolean isFirstIn, int batteryThreshold,
            int batteryLevelState) {
        // init network here only on later battery changes
        if (!isFirstIn) {
            initNetworkByScreenState(context);
        }

        isLowPower = false;

        // recover to pre state
        if (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW) {
            boolean isAutoBrightnessEnable = Strategy.ADVANCED.isBatteryBrightnessEnable();
            if (isAutoBrightnessEnable) {
                turnOnBrightness();
            }
            TrackManager trackManager = TrackManager.getInstance();
            // The backup may be missing, for example after onDestroy deleted it; then only a log
            // line is written.
            boolean isBackupFileExit = SettingBackup.AdvancedBatterySavedItem.isBackupExist(context);
            if (isBackupFileExit) {
                SettingBackup settingBackup = SettingBackup.AdvancedBatterySavedItem;
                settingBackup.load(context);
                boolean autoSyncPreState = settingBackup.getAutoSyncPreState();
                boolean hapticFeedbackPreState = settingBackup.getHapticFeedbackPreState();
                boolean bluetoothPreState = settingBackup.getBluetoothPreState();
                int screenTimeoutPreValue = settingBackup.getScreenTimeoutPreValue();
                int brightnessPreValue = settingBackup.getBrightnessPreValue();

                if (autoSyncPreState) {
                    DeviceControler.enableAutoSync();
                } else {
                    DeviceControler.disableAutoSync();
                }

                if (hapticFeedbackPreState) {
                    DeviceControler.enableHapticFeedback(context);
                } else {
                    DeviceControler.disableHapticFeedback(context);
                }

                if (bluetoothPreState) {
                    DeviceControler.enableBluetooth();
                } else {
                    DeviceControler.disableBluetooth();
                }

                // Wifi and mobile data are not read back from the backup here; they follow the
                // screen state through initNetworkByScreenState or the screen-on path.
                DeviceControler.setScreenOffTimeout(context, screenTimeoutPreValue);
                DeviceControler.setBrightness(context, brightnessPreValue);
                trackManager
                        .recordAction("[Battery Level] recover to "
                                + batteryThreshold
                                + "%,restore [WIFI][Mobile Data],[AutoSync]="
                                + autoSyncPreState
                                + ";[HapticFeedback]="
                                + hapticFeedbackPreState
                                + ";[Bluetooth]="
                                + bluetoothPreState
                                + ";[Timeout]="
                                + screenTimeoutPreValue
                                + ";[Brightness]="
                                + brightnessPreValue
                                );

                // delete backup file after restore
                settingBackup.deleteBackupFile(context);
                // Tells MonitoringActivity that brightness changed, since the restore above sets
                // it directly.
                sendBroadcast(new Intent(MonitoringActivity.ACTION_BRIGHTNESS_CHANGED));
            } else {
                trackManager
                        .recordAction("[Backup File] not exit,can not restore [WIFI][Mobile Data][AutoSync][HapticFeedback][Bluetooth][Timeout][Brightness]");
            }
        }
        // 2 = normal battery state
        mAdvancedSetting.setBatteryLevelState(AdvancedSetting.BATTERY_LEVEL_NORMAL);
    }

    /**
     * The first handled change compares the level with the stored state; later changes also need
     * movement in the matching direction. Example with threshold 20: stored NORMAL, old 21, new 19
     * gives low; then old 19, new 20 with LOW gives normal; staying at 20 repeats neither. After a
     * force start at level 15 with a stored LOW state, neither branch runs.
     */
    private void handleBatteryChange(int newBatteryLevel, int oldBatteryLevel, Context context) {
        // Strictly above the threshold and based on the current level; at exactly the threshold
        // the dialog-shown mark is kept.
        if (getBatteryLevel() > Strategy.ADVANCED.getBatteryThreshold()) {
            // after low power,reset the mark which is showed dialog.
            // when the power next goto low, we can popup it
            ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
        }

        if (!mConfigManager.isNightScheduleOn()) {
            if (Strategy.ADVANCED.isBatteryControlEnable()) {
                int batteryThreshold = Strategy.ADVANCED.getBatteryThreshold();
                // 0 = unknown, 1 = low, 2 = normal
                int batteryLevelState = mAdvancedSetting.getBatteryLevelState();
                if (isBatteryLevelFirstChange) {
                    if ((newBatteryLevel < batteryThreshold)
                            && (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_NORMAL || batteryLevelState == AdvancedSetting.BATTERY_LEVEL_NONE)) {
                        handleLowBattery(context, batteryThreshold);
                    } else if ((newBatteryLevel >= batteryThreshold)
                            && (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW || batteryLevelState == AdvancedSetting.BATTERY_LEVEL_NONE)) {
                        handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreshold,
                                batteryLevelState);
                    }
                } else {
                    if ((newBatteryLevel < batteryThreshold)
                            && (newBatteryLevel < oldBatteryLevel)
                            && batteryLevelState == AdvancedSetting.BATTERY_LEVEL_NORMAL) {
                        handleLowBattery(context, batteryThreshold);
                    } else if ((newBatteryLevel >= batteryThreshold)
                            && (newBatteryLevel > oldBatteryLevel)
                            && (batteryLevelState == AdvancedSetting.BATTERY_LEVEL_LOW)) {

                        handleNormalBattery(context, isBatteryLevelFirstChange, batteryThreshold,
                                batteryLevelState);
                    }
                }

            }
            // This is cleared even when battery control skipped the work, but not while the night
            // schedule is on. Only the first call handled here uses the stored-state rules.
            isBatteryLevelFirstChange = false;
        } else {
            TrackManager.getInstance().recordAction("[Night Schedule] is ON,do nothing on battery change!");
        }
    }

    /**
     * forceStart is read only when the service is already running; it makes onStart re-run
     * initService and the battery check.
     */
    public static void startService(Context context, boolean forceStart) {
        Intent i = new Intent(context, AdvancedService.class);
        i.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
        context.startService(i);
    }

    /**
     * Ends up in onDestroy, which stops the schedules and brightness control and deletes the
     * backup files.
     */
    public static void stopService(Context context) {
        Intent i = new Intent(context, AdvancedService.class);
        context.stopService(i);
    }
}
