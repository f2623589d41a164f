/*
 * Arms schedules through ScheduleManager, fires the resulting alarms through the shadow alarm
 * manager and runs the services they start. It then checks radios, sync, backups, flags and the
 * posted notification. alarm picks the armed alarm for a service and night step, and fire chains
 * that with startServices. night writes a strategy whose night window is placed relative to the
 * current clock. Several checks idle or poll the main looper because results arrive only after
 * posted work runs.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.SettingBackup;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.TrafficThreshold;
import com.sys.battery.service.NightSchedulePauseService;
import com.sys.battery.service.NightScheduleService;
import com.sys.battery.service.NotificationService;
import com.sys.battery.service.ScheduleService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm-driven services and the mode notification, with the host firing the armed
 * alarms and starting the services they name.
 */
public class SchedulesTest extends AppHost {

	/** The armed alarm for that service (and, for the night schedule, that step type). */
	private ScheduledAlarm alarm(Class<?> service, int nightType) {
		// Alarms without a night bundle match on the service alone and ignore nightType; with a
		// bundle, the stored step type must match too. The first match in scheduling order is
		// returned.
		for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			Bundle night = i.getBundleExtra("night.schedule.data");
			if (i.getComponent().getClassName().equals(service.getName())
					&& (night == null || night.getInt("night.schedule.type") == nightType)) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + service.getSimpleName() + " " + nightType);
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Firing delivers the alarm's intent, and startServices then creates and runs whatever it
	 * started, returning those services.
	 */
	private List<Service> fire(Class<?> service, int nightType) throws Exception {
		shadowOf(alarmManager()).fireAlarm(alarm(service, nightType));
		return startServices();
	}

	private List<Notification> notifications() {
		return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private boolean wifiOn() {
		return ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/** Night window from now+start to now+end hours, a 1 s traffic window, as the settings save it. */
	private void night(Strategy strategy, float start, float end) {
		Calendar c = Calendar.getInstance();
		// Current time as fractional hours: 22:30 gives 22.5, so start -1 and end 2 become 21.5
		// and 0.5. Adding 24 before the modulo keeps 0:30 minus 1 at 23.5 rather than a negative
		// value.
		float now = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f;
		StrategyManager.getInstance().setStrategy(strategy.getValue());
		strategy.setNightScheduleStartHour((now + start + 24) % 24);
		strategy.setNightScheduleEndHour((now + end + 24) % 24);
		strategy.setTrafficThreshold(TrafficThreshold.parseThresholdObject(10240, 1000));
		// Commits the strategy so its settings are stored before any schedule is started.
		strategy.commit(app);
	}

	@Test
	public void notificationShowsModeAndLevelOnlyWhenTheSettingIsOn() throws Exception {
		ConfigManager.getInstance().setNotificationEnable(false);
		// Arms the notification alarm that fire() looks up; without it, alarm() throws.
		ScheduleManager.getInstance().refreshNotificationSchedule(null);
		fire(NotificationService.class, 0);
		// A battery broadcast follows the service run, yet nothing may be posted while the setting
		// is off.
		battery(42);
		assertTrue(notifications().isEmpty());

		ConfigManager.getInstance().setNotificationEnable(true);
		List<Service> started = fire(NotificationService.class, 0);
		battery(42);
		// The RemoteViews are applied to a real view so their texts can be read.
		View v = notifications().get(0).contentView.apply(app, null);
		assertEquals(app.getString(R.string.normal_mode), text(v, R.id.current_mode));
		assertEquals("42%", text(v, R.id.notification_battery_textview));
		assertEquals(app.getString(R.string.extend_battery_life_time, 1.0f), text(v, R.id.saving_time));
		// The notification service stops itself once it has posted.
		assertTrue(shadowOf(started.get(0)).isStoppedBySelf());
	}

	@Test
	public void sleepScheduleTurnsWifiOffWhenTrafficIsUnderTheThreshold() throws Exception {
		Strategy.GENERAL.setScheduleInterval(60000);
		Strategy.GENERAL.setScheduleDuration(1000);
		Strategy.GENERAL.setTrafficThreshold(TrafficThreshold.parseThresholdObject(10240, 1000));
		// Arms the ScheduleService alarm that fire() then triggers.
		ScheduleManager.getInstance().startBalancedSchedule();
		assertTrue(wifiOn());

		final Service service = fire(ScheduleService.class, 0).get(0);
		// The service finishes on its own later, so the loop polls until it has called stopSelf.
		runUntil(() -> shadowOf(service).isStoppedBySelf());

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(wifiOn());
	}

	@Test
	public void nightStartSavesAndSwitchesOffTheRadiosAndTheEndRestoresThem() throws Exception {
		// The window runs from an hour ago to two hours ahead, so now is inside it.
		night(Strategy.INTELLIGENT, -1, 2);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Bluetooth and sync start on, so switching them off, and saving their state, is visible.
		ContentResolver.setMasterSyncAutomatically(true);
		SettingBackup backup = SettingBackup.AggressiveNightScheduleSavedItem;

		ScheduleManager.getInstance().startAggressiveNightSchedule();
		startServices();
		// Two seconds of main-looper time let delayed steps of the night start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(wifiOn());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertTrue(ConfigManager.getInstance().isNightScheduleOn());
		assertTrue(backup.isBackupExist(app));

		// Step type 1 is the end step: it restores the saved radios and sync, clears the flag and
		// removes the backup.
		fire(NightScheduleService.class, 1);
		assertTrue(wifiOn());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertFalse(ConfigManager.getInstance().isNightScheduleOn());
		assertFalse(backup.isBackupExist(app));
	}

	@Test
	public void nightStartOutsideTheWindowRestoresInstead() throws Exception {
		// The window starts two hours ahead, so now is outside it. A backup saying wifi was on is
		// stored and wifi is turned off, and the night start must restore from it rather than
		// switch anything off.
		night(Strategy.INTELLIGENT, 2, 4);
		SettingBackup backup = SettingBackup.AggressiveNightScheduleSavedItem;
		backup.saveWifiPreState(true);
		backup.comit(app);
		DeviceControler.disableWifi(app);
		assertFalse(wifiOn());

		ScheduleManager.getInstance().startAggressiveNightSchedule();
		startServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(wifiOn());
		assertFalse(backup.isBackupExist(app));
	}

	@Test
	public void tappingTheNightNotificationEndsTheNightAndArmsTheDelayedStart() throws Exception {
		night(Strategy.ADVANCED, -1, 2);
		// The night flag is set so the saving_time view shows the night tip.
		ConfigManager.getInstance().setNightScheduleOn(true);
		fire(NotificationService.class, 0);
		battery(42);
		Notification n = notifications().get(0);
		assertEquals(app.getString(R.string.night_schedule_on_tips),
				text(n.contentView.apply(app, null), R.id.saving_time));

		// Sends the notification's PendingIntent; the services it causes come back in start order,
		// with the pause service first.
		n.contentIntent.send();
		List<Service> started = startServices();

		assertTrue(started.get(0) instanceof NightSchedulePauseService);
		assertTrue(started.get(1) instanceof NightScheduleService);
		assertFalse(ConfigManager.getInstance().isNightScheduleOn());
		assertEquals(app.getString(R.string.connecting_tips), ShadowToast.getTextOfLatestToast());
		ScheduledAlarm delayed = alarm(NightScheduleService.class, 2);
		// Measured from the real clock, so the window (59 min, 60 min] absorbs the time spent
		// since the alarm was set.
		long delay = delayed.triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 59 * 60 * 1000 && delay <= 60 * 60 * 1000);
		// The delayed start carries Advanced's traffic window, not Intelligent's 15 s.
		assertEquals(1000, shadowOf(delayed.operation).getSavedIntent()
				.getBundleExtra("night.schedule.data").getLong("night.schedule.traffic.time"));
	}
}
