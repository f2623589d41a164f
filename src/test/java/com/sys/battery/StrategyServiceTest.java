/*
 * Covers each strategy's service as it reacts to device broadcasts: screen off and unlock, battery
 * level, foreground apps and the brightness server. The start helper executes a strategy through
 * StrategyManager and pops the service intent it recorded. It then builds that service itself with
 * Robolectric, because a service that is only started is not created. The other helpers read and
 * seed device state through the shadows: Wi-Fi, Bluetooth, system settings, alarms, running tasks
 * and started activities. Strategy values are committed before start, so the service reads them
 * when it is created.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.utils.FileUtil;
import com.sys.battery.activity.AppLaunchDialogActivity;
import com.sys.battery.activity.LowBatteryNitifyDialogActivity;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.SettingBackup;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;
import com.sys.battery.model.TrafficThreshold;
import com.sys.battery.service.AdvancedService;
import com.sys.battery.service.BalancedService;
import com.sys.battery.service.NormalService;
import com.sys.battery.service.ScheduleService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * The strategy services, started from the intent StrategyManager records and driven by the
 * broadcasts a device sends to BaseService's DeviceStateReceiver.
 */
public class StrategyServiceTest extends AppHost {
	/**
	 * This is a field because the runUntil lambda assigns it, which a local cannot be.
	 */
	private Intent mNext;

	/**
	 * Executes the strategy as the app does and starts only the service it asked for (the night
	 * schedule it may start in turn depends on the clock and belongs to the schedules).
	 */
	private ServiceController<? extends Service> start(Strategy strategy) throws Exception {
		// Any other services started by later code stay queued in the shadow; only this first one
		// is built.
		StrategyManager.getInstance().executeStragety(strategy.getValue(), false);
		// Popping the intent also means later getNextStartedService checks see only services
		// started after this.
		Intent intent = shadowOf(app).getNextStartedService();
		@SuppressWarnings("unchecked")
		Class<? extends Service> c = (Class<? extends Service>) Class
				.forName(intent.getComponent().getClassName());
		// The service is created and then given one start command with flags 0 and start id 1, as
		// the system would do.
		return Robolectric.buildService(c, intent).create().startCommand(0, 1);
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * This is static because it reads the default adapter and not the app context.
	 */
	private static boolean bluetooth() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/**
	 * Settings.System.getInt without a default throws SettingNotFoundException for an unset name,
	 * which is why the method declares Exception.
	 */
	private int setting(String name) throws Exception {
		return Settings.System.getInt(app.getContentResolver(), name);
	}

	/** Bluetooth on, a 60 s timeout and brightness 200: what the low-battery rules save. */
	private void userSettings() {
		// These are the values the restore assertions later expect back: Bluetooth on, 60000 ms
		// and 200.
		BluetoothAdapter.getDefaultAdapter().enable();
		ContentResolver resolver = app.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
	}

	private String nextStartedActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The shadow's queue is popped, so a second call returns only launches made since the
		// first; null means no new activity.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private ScheduledAlarm sleepAlarm() {
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The ScheduleService alarm is found by the component of the PendingIntent it carries;
		// null means none is set or it was cancelled.
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (ScheduleService.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void balancedArmsSleepScheduleOnScreenOffAndStopsItOnUnlock() throws Exception {
		start(Strategy.GENERAL);
		// Every state the platform sends is read, DISCONNECTING too.
		send(new Intent("android.intent.action.ANY_DATA_STATE").putExtra("state", "DISCONNECTING"));
		// Screen off with the GENERAL strategy is expected to schedule the ScheduleService alarm.
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNotNull(sleepAlarm());

		// The schedule left the radios off: unlock asks for both again.
		ConfigManager config = ConfigManager.getInstance();
		// Wi-Fi is turned off and both manual-off flags are cleared, so the radios read as turned
		// off by the schedule and not by the user.
		wifi().setWifiEnabled(false);
		config.setWifiManualOff(false);
		config.setMobileManualOff(false);
		send(new Intent(Intent.ACTION_USER_PRESENT));

		assertNull(sleepAlarm());
		assertTrue(wifi().isWifiEnabled());
		// The mobile side is checked through ConfigManager's flag, which the unlock path is
		// expected to set to true.
		assertTrue(config.isMobileManualOff());
	}

	@Test
	public void aggressiveSavesAndCutsUnderThresholdAndRestoresAtIt() throws Exception {
		// With a threshold of 20, the level 19 below is the first one under it and 20 is the level
		// at which settings are restored.
		Strategy.INTELLIGENT.setBatteryThreshold(20);
		Strategy.INTELLIGENT.commit(app);
		userSettings();
		start(Strategy.INTELLIGENT);
		SettingBackup backup = SettingBackup.AggressiveBatterySavedItem;

		// A first change during the night schedule leaves the stored-state rules for the next one.
		ConfigManager.getInstance().setNightScheduleOn(true);
		battery(50);
		ConfigManager.getInstance().setNightScheduleOn(false);
		battery(19);
		// The backup file holds one "key = value" line per saved setting, which is what the
		// contains checks match.
		String saved = FileUtil.readFile(backup.getBackupFile(app));
		assertTrue(saved, saved.contains(SettingBackup.KEY.KEY_WIFI_PRE_STATE + " = true"));
		assertTrue(saved, saved.contains(SettingBackup.KEY.KEY_BLUETOOTH_PRE_STATE + " = true"));
		assertTrue(saved, saved.contains(SettingBackup.KEY.KEY_SCREEN_TIMEOUT_PRE_STATE + " = 60000"));
		assertTrue(saved, saved.contains(SettingBackup.KEY.KEY_BRIGHTNESS_PRE_STATE + " = 200"));
		assertFalse(wifi().isWifiEnabled());
		assertFalse(bluetooth());
		assertEquals(Strategy.INTELLIGENT.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));
		// The strategy's brightness is a percentage scaled to 0 to 255 with integer division; for
		// example, 40 gives 40 * 255 / 100 = 102.
		assertEquals(Strategy.INTELLIGENT.getScreenBrightnessValue() * 255 / 100,
				setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(AggressiveSetting.BATTERY_LEVEL_LOW, AggressiveSetting.getInstance().getBatteryLevelState());
		assertEquals(LowBatteryNitifyDialogActivity.class.getName(), nextStartedActivity());
		// A further drop while the state is already LOW must not launch the dialog again.
		battery(18);
		assertNull(nextStartedActivity());

		// Reaching the threshold exactly restores every saved value, and the backup file is then
		// deleted.
		battery(20);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(bluetooth());
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(AggressiveSetting.BATTERY_LEVEL_NORMAL, AggressiveSetting.getInstance().getBatteryLevelState());
		assertFalse(backup.isBackupExist(app));
	}

	private void installInternetApp(String pkg, int appState) {
		// The record is built from the installed package's info and given the state the test wants
		// before it is stored.
		InternetApp internetApp = InternetApp.createLocalAppInfo(installInternetPackage(pkg, null));
		internetApp.setAppState(appState);
		DataManager.getInstance().insertInternetApp(internetApp);
	}

	/** What the app collector reads as the foreground app. */
	private void foreground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Each call replaces the whole task list, so only the latest package reads as foreground.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Test
	public void extremeAsksOnLaunchTellsIgnoredAppAndDisconnectsAfterScreenOff() throws Exception {
		// The 15000 here matches the 15 s the looper is advanced after screen off, before Wi-Fi is
		// found off.
		Strategy.SUPER.setTrafficThreshold(TrafficThreshold.parseThresholdObject(10240, 15000));
		Strategy.SUPER.commit(app);
		installInternetApp("org.example.browser", InternetApp.STATE_NEED_CONFIRM);
		installInternetApp("org.example.mail", InternetApp.STATE_IGNORE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network reads as available but not connected.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		// Stopped and started again: the shared collector keeps one set of actions.
		start(Strategy.SUPER).destroy();
		ServiceController<? extends Service> extreme = start(Strategy.SUPER);
		// The collector's first look, 1 s after the start, finds no task at all; the next is 3 s on.
		Thread.sleep(1500);
		foreground("org.example.browser");

		// Up to three rounds of runUntil span more than one 3 s look; the loop stops as soon as an
		// activity has been captured.
		for (int i = 0; i < 3 && mNext == null; i++) {
			runUntil(() -> (mNext = shadowOf(app).getNextStartedActivity()) != null);
		}
		assertEquals(AppLaunchDialogActivity.class.getName(), mNext.getComponent().getClassName());
		assertEquals("org.example.browser", mNext.getStringExtra("extra_package_name"));
		// The NEED_CONFIRM app must have started exactly one dialog.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The collector looks every 3 s; one runUntil waits about 2 s.
		foreground("org.example.mail");
		for (int i = 0; i < 3 && ShadowToast.getTextOfLatestToast() == null; i++) {
			runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		// An app in the IGNORE state gets a toast that names its package instead of a dialog.
		assertEquals(app.getString(com.sys.battery.control.R.string.ignore_tips, "org.example.mail"),
				ShadowToast.getTextOfLatestToast());

		send(new Intent(Intent.ACTION_SCREEN_OFF));
		// Wi-Fi is still on right after screen off; the disconnect waits on the main looper.
		assertTrue(wifi().isWifiEnabled());
		// Moving the main looper's clock forward by 15 s runs the delayed disconnect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		assertFalse(wifi().isWifiEnabled());
		extreme.destroy();
	}

	@Test
	public void advancedBatteryRulesFollowItsSwitches() throws Exception {
		Strategy.ADVANCED.setBatteryThreshold(20);
		// Bluetooth and brightness control are off, so at 19 only Wi-Fi and the screen timeout
		// change, while Bluetooth stays on and brightness stays at 200.
		Strategy.ADVANCED.setBluetoothControlEnable(false);
		Strategy.ADVANCED.setScreenBrightnessControlEnable(false);
		Strategy.ADVANCED.commit(app);
		userSettings();
		start(Strategy.ADVANCED);

		battery(50);
		battery(19);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(bluetooth());
		assertEquals(Strategy.ADVANCED.getScreenTimeoutValue(), setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(AdvancedSetting.BATTERY_LEVEL_LOW, AdvancedSetting.getInstance().getBatteryLevelState());
		assertEquals(LowBatteryNitifyDialogActivity.class.getName(), nextStartedActivity());

		// Level 21, above the threshold of 20, restores Wi-Fi and the timeout and removes the
		// backup.
		battery(21);
		assertTrue(wifi().isWifiEnabled());
		assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(AdvancedSetting.BATTERY_LEVEL_NORMAL, AdvancedSetting.getInstance().getBatteryLevelState());
		assertFalse(SettingBackup.AdvancedBatterySavedItem.isBackupExist(app));
	}

	@Test
	public void advancedBroadcastsStartAndStopBrightnessServer() throws Exception {
		// A light sensor is registered with the shadow SensorManager before the service starts.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		// Battery brightness starts disabled, so the reloads below show that the start and stop
		// broadcasts store the flag.
		Strategy.ADVANCED.setBatteryBrightnessEnable(false);
		Strategy.ADVANCED.commit(app);
		start(Strategy.ADVANCED);
		final int serverOn = 2;

		// The radio-enable broadcast turns the mode on with EXTRA_ENABLE true and off with false.
		send(new Intent(AdvancedService.ACTION_RADIO_ENABLE).putExtra(AdvancedService.EXTRA_ENABLE, true));
		assertEquals(serverOn, BrightnessManager.getScreenBrightneeMode(app));
		send(new Intent(AdvancedService.ACTION_RADIO_ENABLE).putExtra(AdvancedService.EXTRA_ENABLE, false));
		assertNotEquals(serverOn, BrightnessManager.getScreenBrightneeMode(app));

		send(new Intent(AdvancedService.ACTION_START_BRIGHTNESS_SERVER));
		assertEquals(serverOn, BrightnessManager.getScreenBrightneeMode(app));
		// The strategy is reloaded from storage so the check reads the persisted flag, not the
		// in-memory one.
		Strategy.ADVANCED.loadStrategy(app);
		assertTrue(Strategy.ADVANCED.isBatteryBrightnessEnable());
		send(new Intent(AdvancedService.ACTION_STOP_BRIGHTNESS_SERVER));
		assertNotEquals(serverOn, BrightnessManager.getScreenBrightneeMode(app));
		Strategy.ADVANCED.loadStrategy(app);
		assertFalse(Strategy.ADVANCED.isBatteryBrightnessEnable());
	}

	@Test
	public void normalServiceStartsWithItsStrategyAndSwitchingStopsIt() throws Exception {
		assertTrue(start(Strategy.NORMAL).get() instanceof NormalService);
		// The stopped-service queue is drained first, so only stops caused by the switch below are
		// looked at.
		while (shadowOf(app).getNextStoppedService() != null) {
		}

		StrategyManager.getInstance().executeStragety(Strategy.GENERAL.getValue(), false);
		boolean normalStopped = false;
		Intent stopped;
		// A switch may stop several services, so every stop is read; the OR keeps the result true
		// once NormalService has been seen.
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			normalStopped |= NormalService.class.getName().equals(stopped.getComponent().getClassName());
		}
		assertTrue(normalStopped);
		assertEquals(BalancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
