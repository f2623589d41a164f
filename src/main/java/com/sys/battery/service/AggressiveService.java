/*
 * Runs the INTELLIGENT strategy from the battery and screen callbacks that BatteryRefreshService
 * supplies. When the level drops below the strategy threshold, it saves wifi, mobile data,
 * auto-sync, haptic feedback, bluetooth, screen timeout and brightness into a SettingBackup. It
 * then switches these off or to the strategy's values and stores the LOW state in the
 * AggressiveSetting singleton. When the level climbs back while that state is LOW, it restores the
 * saved values and deletes the backup. Screen-off starts the aggressive schedule and screen-on or
 * unlock reopens the network, both only at or above the threshold; with the night schedule on,
 * these steps are skipped and logged.
 */
package com.sys.battery.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.utils.LogHelper;
import com.sys.battery.activity.LowBatteryNitifyDialogActivity;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.BatteryRefreshService;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.SettingBackup;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.Brightness;

public class AggressiveService extends BatteryRefreshService {

	/**
	 * Shared singleton holding the LOW/NORMAL/NONE battery level state, which outlives this
	 * service and is also reset by BatteryLowPauseService.
	 */
	private AggressiveSetting mAggressiveSetting;

	private ScheduleManager mScheduleManager;
	private ConfigManager mConfigManager;

	/**
	 * True until the first battery change handled while the night schedule is off. That first
	 * change is judged only by threshold and stored state; later changes also need the level to
	 * move in the matching direction.
	 */
	private boolean isBatteryLevelFirstChange = true;

	/**
	 * Separates the first onStart of this instance, which always initialises, from repeat starts,
	 * which initialise only when forced.
	 */
	private boolean isServiceRunning;

	@Override
	public void onCreate() {

		// The callbacks below use these fields without null checks, so they are fetched before the
		// base class finishes its own setup.
		mScheduleManager = ScheduleManager.getInstance();
		mAggressiveSetting = AggressiveSetting.getInstance();
		mConfigManager = ConfigManager.getInstance();

		super.onCreate();
	}

	@Override
	public void onBatteryLevelChange(int status, int batteryLevel) {
		super.onBatteryLevelChange(status, batteryLevel);
		// Passes the new level together with the base class's previous level, so
		// handleBatteryChange can tell draining from charging.
		handleBatteryChange(batteryLevel, getOldBatteryLevel(), getBaseContext());
	}

	private void handleLowBattery(Context ctx, int strategyThreshold) {
		TrackManager.getInstance().recordAction("Detected [Battery Level] < " + strategyThreshold + "%");
		// Each setting below is read into the backup before it is changed, so the backup holds the
		// user's own values rather than the strategy's.
		mScheduleManager.stopSleepSchedule();
		// save wifi status
		SettingBackup settingBackup = SettingBackup.AggressiveBatterySavedItem;
		settingBackup.saveWifiPreState(DeviceControler.isWifiEnable(ctx));
		DeviceControler.disableWifi(ctx); // disable wifi
		// save mobile data status
		settingBackup.saveMobilePreState(DeviceControler
				.isMobileNetworkEnable(ctx));
		DeviceControler.disableMobileNetwork(ctx); // disable mobile data
		// save autosync status
		settingBackup.saveAutoSyncPreState(DeviceControler
				.isAutoSyncEnable());
		DeviceControler.disableAutoSync(); // disable autosync
		// save hapticfeedback
		settingBackup.saveHapticFeedbackPreState(DeviceControler
				.isHapticFeedbackEnable(ctx));
		DeviceControler.disableHapticFeedback(ctx); // disable hapticfeedback
		// save bluetooth status
		settingBackup.saveBluetoothPreState(DeviceControler.isBluetoothEnable());
		DeviceControler.disableBluetooth(); // disable bluetooth
		// save screen timeout
		settingBackup.saveScreenTimeoutPreValue(DeviceControler
				.getScreenOffTimeout(ctx));
		DeviceControler.setScreenOffTimeout(ctx, Strategy.INTELLIGENT.getScreenTimeoutValue()); // set new timeout
		// save screen brightness
		settingBackup.saveBrightnessPreValue(DeviceControler
				.getScreenBrightness(ctx));
		// The strategy gives brightness as a percent. Multiplying before dividing keeps precision:
		// with a maximum of 255, 40% gives 40 * 255 / 100 = 102, whereas dividing first would give
		// 0 for any percent under 100.
		int brightness = Strategy.INTELLIGENT.getScreenBrightnessValue();
		// percent to 0-255 range
		brightness = brightness * Brightness.BRIGHTNESS_MAX_VALUE / 100;
		DeviceControler.setBrightness(ctx, brightness); // set new brightess
		// The backup is committed to disk before the state becomes LOW, because
		// handleNormalBattery only looks for a backup once it sees LOW.
		TrackManager.getInstance().recordAction("Save [Backup File]");
		// save new backup file to disk
		settingBackup.comit(ctx);
		// change battery level state to low
		mAggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_LOW);
	}

	/**
	 * The boolean parameter shadows the field of the same name and carries its value at the time
	 * of the call.
	 */
	private void handleNormalBattery(Context ctx, boolean isBatteryLevelFirstChange,
			int strategyThreshold, int batteryLevelState) {
		// Skipped on the first change because initService already applies the same screen-state
		// network setup when the level is at or above the threshold.
		if (!isBatteryLevelFirstChange) {
			initNetworkByScreenState(ctx);
		}
		// With state NONE, nothing is restored and only the NORMAL state is recorded.
		if (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
			// load backup file
			SettingBackup settingBackup = SettingBackup.AggressiveBatterySavedItem;
			// Without a backup, the settings are left as they are and only a log entry is written,
			// though the state still becomes NORMAL.
			boolean backupFileExist = settingBackup.isBackupExist(ctx);
			TrackManager trackManager = TrackManager.getInstance();
			if (backupFileExist) {
				// backup file exist,load backup file
				settingBackup.load(ctx);

				// Wifi and mobile data are not read from the backup; they follow the screen state
				// through initNetworkByScreenState instead.
				boolean autoSyncPre = settingBackup
						.getAutoSyncPreState();
				boolean hapticFeedbackPre = settingBackup
						.getHapticFeedbackPreState();
				boolean bluetoothPre = settingBackup
						.getBluetoothPreState();
				int timeoutPre = settingBackup
						.getScreenTimeoutPreValue();
				int brightnessPre = settingBackup
						.getBrightnessPreValue();

				if (autoSyncPre) {
					DeviceControler.enableAutoSync();
				} else {
					DeviceControler.disableAutoSync();
				}
				if (hapticFeedbackPre) {
					DeviceControler.enableHapticFeedback(ctx);
				} else {
					DeviceControler.disableHapticFeedback(ctx);
				}
				if (bluetoothPre) {
					DeviceControler.enableBluetooth();
				} else {
					DeviceControler.disableBluetooth();
				}
				DeviceControler.setScreenOffTimeout(ctx, timeoutPre);
				// The saved brightness is the raw value read before the percent conversion, so it
				// is written back without scaling.
				DeviceControler.setBrightness(ctx, brightnessPre);
				trackManager.recordAction("[Battery Level] recover to "
						+ strategyThreshold + "%," + "restore [WIFI][Mobile Data],"
						+ "[AutoSync]="
						+ autoSyncPre + ";" + "[HapticFeedback]="
						+ hapticFeedbackPre + ";" + "[Bluetooth]="
						+ bluetoothPre + ";" + "[Timeout]=" + timeoutPre
						+ ";" + "[Brightness]=" + brightnessPre);
				// delete backup file
				settingBackup.deleteBackupFile(ctx);
			} else {
				// backup file not exit,do nothing
				trackManager
						.recordAction("[Backup File] not exit,"
								+ "can not restore [WIFI][Mobile Data]" +
										"[AutoSync][HapticFeedback][Bluetooth][Timeout][Brightness]");
			}
		}
		// change battery state to normal
		mAggressiveSetting.setBatteryLevelState(AggressiveSetting.BATTERY_LEVEL_NORMAL);
	}

	private void handleBatteryChange(int batteryLevel, int oldBatteryLevel,
			Context ctx) {

		// Below the threshold, the dialog may be shown once; at or above it, the shown flag is
		// cleared so that the next drop can show it again.
		if (getBatteryLevel() < Strategy.INTELLIGENT.getBatteryThreshold()) {
			showLowBatteryDialog();
		} else {
			ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
		}
		
		// check night schedule status
		if (!mConfigManager.isNightScheduleOn()) {
			int strategyThreshold = Strategy.INTELLIGENT.getBatteryThreshold();
			// 0 = unknown, 1 = low, 2 = normal
			int batteryLevelState = mAggressiveSetting.getBatteryLevelState();
			// With a threshold of 20: on the first change, level 15 with state NONE runs the low
			// path. Later, a drop from 21 to 19 with state NORMAL runs the low path, 19 to 19 does
			// nothing, and a rise from 19 to 20 with state LOW restores the settings.
			if (isBatteryLevelFirstChange) {
				// check battery level first
				if (batteryLevel < strategyThreshold
						&& (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NORMAL || batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NONE)) {
					// battery level low
					handleLowBattery(ctx, strategyThreshold);
				} else if (batteryLevel >= strategyThreshold
						&& (batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW || batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NONE)) {
					// battery level low before,restore network
					handleNormalBattery(ctx, isBatteryLevelFirstChange,
							strategyThreshold, batteryLevelState);
				}
			} else {
				// not first time
				if (batteryLevel < strategyThreshold
						&& batteryLevel < oldBatteryLevel
						&& batteryLevelState == AggressiveSetting.BATTERY_LEVEL_NORMAL) {
					// start drain,check battery level and last battery level
					handleLowBattery(ctx, strategyThreshold);
				} else if (batteryLevel >= strategyThreshold
						&& batteryLevel > oldBatteryLevel
						&& batteryLevelState == AggressiveSetting.BATTERY_LEVEL_LOW) {
					// start charge,check batter level and last battery level
					handleNormalBattery(ctx, isBatteryLevelFirstChange,
							strategyThreshold, batteryLevelState);
				}
			}
			// Cleared only once a change was handled here, so a first change that comes during the
			// night schedule leaves the first-change branch for the next one.
			isBatteryLevelFirstChange = false;
		} else {
			// The first-change flag stays set here, as noted above.
			TrackManager.getInstance().recordAction(
					"[Night Schedule] is ON,do nothing on battery change!");
		}
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Screen [OFF]!");
		// check night schedule status
		if (!mConfigManager.isNightScheduleOn()) {
			// check battery level state and start sleep schedule
			if (getBatteryLevel() >= Strategy.INTELLIGENT.getBatteryThreshold()) {
				mScheduleManager.startAggressiveSchedule();
			} else {
				trackManager.recordAction("[Battery Level] < "
						+ Strategy.INTELLIGENT.getBatteryThreshold()
						+ "%,won't start [Sleep Schedule]");
			}
		} else {
			trackManager
					.recordAction("[Night Schedule] is ON,do nothing!");
		}
	}

	/**
	 * Blocks a nested call while a recovery is running; it is reset at the end, so successive
	 * calls each run in full.
	 */
	private boolean isRecoveringNetworkState = false;

	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction("Screen [unlocked]!");
		recoverNetworkState();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		// A screen that is on but still locked is left alone here; recovery then waits for
		// onScreenUnlocked.
		boolean isLocked = DeviceControler.isScreenLocked(getBaseContext());
		if (!isLocked) {
			TrackManager.getInstance().recordAction(
					"Screen [on],and [unlocked]!");
			recoverNetworkState();
		}
	}

	private void recoverNetworkState() {
		if (isRecoveringNetworkState) {
			return;
		}
		isRecoveringNetworkState = true;
		// The sleep schedule is stopped even when the night schedule is on or the level is low;
		// only the network reopening is conditional.
		mScheduleManager.stopSleepSchedule();
		TrackManager trackManager = TrackManager.getInstance();
		if (!mConfigManager.isNightScheduleOn()) {
			if (getBatteryLevel() >= Strategy.INTELLIGENT.getBatteryThreshold()) {
				openNetwork(getBaseContext());
			} else {
				trackManager.recordAction("[Battery Level] < "
						+ Strategy.INTELLIGENT.getBatteryThreshold()
						+ "%,won't connect [WIFI][Mobile data]");
			}
		} else {
			trackManager
					.recordAction("[Night Schedule] is ON,do nothing!");
		}
		isRecoveringNetworkState = false;
	}

	private boolean isShowingLowbatteryDialog = false;

	private void showLowBatteryDialog() {
		if (isShowingLowbatteryDialog) {
			return;
		}
		ConfigManager configManager = ConfigManager.getInstance();
		// Shown only when the user setting allows it and it has not been shown since the level was
		// last at or above the threshold; the flag is set before launching.
		if (configManager.isShowLowBatteryDialog()
				&& !configManager.isLowBatteryDialogShowed()) {
			configManager.setIsLowBatteryDialogShowed(true);
			Intent intent = new Intent(getBaseContext(), LowBatteryNitifyDialogActivity.class);
			// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a service context,
			// which has no task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		isShowingLowbatteryDialog = false;
	}

	private void openNetwork(Context ctx) {
		DeviceControler.enableWifi(ctx);
		DeviceControler.enableMobileNetwork(ctx);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A repeat start re-initialises only when EXTRA_FORCE_START is true, and a repeat start
		// with a null intent stops the service.
		if (!isServiceRunning) {
			initService();
			isServiceRunning = true;
		} else {
			if (intent != null) {
				boolean forceStart = intent.getBooleanExtra(
						BaseIntent.EXTRA_FORCE_START, false);
				if (forceStart) {
					initService();
				}
			} else {
				stopSelf();
			}
		}
		super.onStart(intent, startId);
	}

	private void initService() {
		TrackManager trackManager = TrackManager.getInstance();
		trackManager.recordAction("Start ["
				+ getString(Strategy.INTELLIGENT.getStrategyName()) + "]!");
		// The night schedule is started on every initialisation, whatever the battery level.
		mScheduleManager.startAggressiveNightSchedule();
		// initbatterylevel
		int batteryLevel = getBatteryLevel();
		// Below the threshold the network is not touched; it is left as the low path or the user
		// set it.
		if (batteryLevel >= Strategy.INTELLIGENT.getBatteryThreshold()) {
			initNetworkByScreenState(getBaseContext());
		}
	}

	private void initNetworkByScreenState(Context ctx) {
		int screenState = getScreenState();
		// States 0 and 2 reopen the network, state 1 starts the aggressive schedule, and any other
		// value does nothing.
		switch (screenState) {
		case 0:
		case 2:
			openNetwork(getBaseContext());
			break;
		case 1:
			mScheduleManager.startAggressiveSchedule();
			break;

		}
	}

	@Override
	public void onDestroy() {
		mScheduleManager.stopNightSchedule();
		mScheduleManager.stopSleepSchedule();
		// Both backups are deleted, so any settings still held by the low path are not restored
		// after a later start.
		SettingBackup.AggressiveBatterySavedItem.deleteBackupFile(getBaseContext());
		SettingBackup.AggressiveNightScheduleSavedItem.deleteBackupFile(getBaseContext());
		
		if (LogHelper.isDebug()) {
			TrackManager.getInstance().recordAction("Stop ["
					+ getString(Strategy.INTELLIGENT.getStrategyName()) + "]!");
		}
		isServiceRunning = false;
		super.onDestroy();
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is driven only through startService and stopService.
		return null;
	}

	/**
	 * A running instance reads the flag in onStart; true makes it re-run initService.
	 */
	public static void startService(Context ctx, boolean forceStart) {
		Intent intent = new Intent(ctx, AggressiveService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, forceStart);
		ctx.startService(intent);
	}

	public static void stopService(Context ctx) {
		Intent intent = new Intent(ctx, AggressiveService.class);
		ctx.stopService(intent);
	}
}
