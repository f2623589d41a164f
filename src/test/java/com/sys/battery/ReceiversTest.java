/*
 * Feeds the app the broadcasts and sensor events a device would send. It then checks their effects
 * in system settings, the alarm manager, the started services and the app's database. alarmIntent
 * finds which armed alarm targets a class, and sendPackage delivers package broadcasts to the one
 * resolved receiver. Every test relies on the inherited app, send and startServices.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.sys.battery.database.DataManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.service.BalancedService;
import com.sys.battery.service.BrihtnessReceiver;
import com.sys.battery.service.NotificationService;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

/**
 * The light-sensor alarm and the manifest receivers, reached by the broadcasts a
 * device sends.
 */
public class ReceiversTest extends AppHost {

	/** The intent of the armed alarm that reaches that class. */
	private Intent alarmIntent(Class<?> target) {
		// Scans every scheduled alarm and returns the first whose wrapped intent targets the
		// class; if several match, the order of scheduling decides which one wins.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(target.getName())) {
				return i;
			}
		}
		throw new AssertionError("no alarm for " + target.getSimpleName());
	}

	@Test
	public void lightReadingsSetTheBrightnessAndReArmTheAlarm() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A light sensor is registered with the shadow sensor manager so the app finds one to
		// listen to.
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		// Brightness starts at 100, so the later 35 can only come from the readings.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		Strategy.SUPER.setBatteryBrightnessEnable(true);
		Strategy.SUPER.setBatteryBrightnessValue(0f);
		// The SUPER settings are committed before executeStragety is called with them.
		Strategy.SUPER.commit(app);
		StrategyManager.getInstance().executeStragety(Strategy.SUPER.getValue(), true);
		startServices();
		shadowOf(Looper.getMainLooper()).idle();

		// Two readings go to every registered listener before any time passes.
		for (float lux : new float[] { 150, 250 }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] { lux }).build());
		}
		// Advances the main looper four seconds so any work the readings posted with a delay gets
		// to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		// average 200 lux gives 35
		assertEquals(35, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// The brightness receiver's alarm must still be armed, carrying BRIGHTNESS_ACTION.
		assertEquals(BrihtnessReceiver.BRIGHTNESS_ACTION, alarmIntent(BrihtnessReceiver.class).getAction());
	}

	@Test
	public void bootReExecutesTheStrategyAndWifiOffRefreshesTheNotification() throws Exception {
		StrategyManager.getInstance().setStrategy(Strategy.GENERAL.getValue());
		// With GENERAL saved, the boot broadcast must execute it again, which shows up as
		// BalancedService being started.
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BalancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Wifi turning off is expected to arm a notification alarm whose action extra is
		// WIFIDisconnected.
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		assertEquals("WIFIDisconnected",
				alarmIntent(NotificationService.class).getStringExtra("extra.notification.action"));
	}

	/**
	 * Robolectric registers manifest receivers by action only, so a broadcast with package data
	 * is handed here to the receivers the package manager resolves for it, as the system does.
	 */
	private void sendPackage(String action) throws Exception {
		// The package: data is what lets receiver filters on the package scheme match.
		Intent intent = new Intent(action, Uri.parse("package:org.example.mail"));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must resolve, so the intent reaches a single class.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void packageBroadcastsAddUpdateAndDeleteTheAppRow() throws Exception {
		DataManager data = DataManager.getInstance();
		installInternetPackage("org.example.mail", "Mail");
		sendPackage(Intent.ACTION_PACKAGE_ADDED);
		assertEquals("Mail", data.queryInternetAppByPkgName("org.example.mail").getAppName().toString());

		// Reinstalling under the same package name with a new label lets the REPLACED broadcast be
		// seen updating the stored name.
		installInternetPackage("org.example.mail", "Mail 2");
		sendPackage(Intent.ACTION_PACKAGE_REPLACED);
		assertEquals("Mail 2", data.queryInternetAppByPkgName("org.example.mail").getAppName().toString());

		sendPackage(Intent.ACTION_PACKAGE_REMOVED);
		// After REMOVED the row is gone, and the query answers null.
		assertNull(data.queryInternetAppByPkgName("org.example.mail"));
	}
}
