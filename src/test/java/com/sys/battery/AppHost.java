/*
 * Base for the Robolectric tests. Before each test it clears the listed singletons' statics and
 * runs ApplicationCore.init again, so no state leaks between tests. Its helpers deliver broadcasts
 * and drain the main looper, install fake packages, and read TextViews. Because Robolectric only
 * records start requests, a test triggers an action, lets the looper run through send or runUntil,
 * and then calls startServices to actually run any service the app asked for.
 */
package com.sys.battery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.sys.battery.collectors.AppCollector;
import com.sys.battery.core.ApplicationCore;
import com.sys.battery.core.BaseService;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ChargeSetting;
import com.sys.battery.manager.Config;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ExtremeSetting;
import com.sys.battery.manager.NotificationManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.manager.WIFIConnectManager;
import com.sys.battery.service.BrihtnessReceiver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part shared by the tests: a fresh application per test, the main looper run until a
 * background task is done, and the services the app asked for started as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * Every static, non-final, non-array field of these classes is cleared; state held in any
	 * other class survives into the next test.
	 */
	private static final Class<?>[] SINGLETONS = { DataManager.class, ConfigManager.class,
			StrategyManager.class, TrackManager.class, ChargeSetting.class, AggressiveSetting.class,
			ScheduleManager.class, ExtremeSetting.class, WIFIConnectManager.class,
			NotificationManager.class, BrightnessManager.class, Config.class, AdvancedSetting.class,
			AppCollector.class, BaseService.class, BrihtnessReceiver.class };

	protected Application app;

	/**
	 * Robolectric keeps the app's statics from one test to the next, so the managers' singletons
	 * are set back to zero and ApplicationCore sets them up again on this test's application.
	 */
	@Before
	public void newApplication() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Final fields cannot be reset this way, and array fields are skipped, so
				// constants and static tables keep their values.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isArray()) {
					f.setAccessible(true);
					// A one-element array of the field's type holds that type's default, so an
					// object field gets null, an int gets 0 and a boolean gets false.
					f.set(null, Array.get(Array.newInstance(f.getType(), 1), 0));
				}
			}
		}
		// Runs after the reset, so init rebuilds the singletons on this test's application.
		ApplicationCore.init(app);
	}

	/**
	 * Runs the main looper in steps of 100 ms, giving background tasks time, until done holds.
	 */
	protected static void runUntil(BooleanSupplier done) throws InterruptedException {
		// There are at most 100 rounds, about 2 s of real sleep and 10 s of looper time. The loop
		// returns silently if done never holds, so the caller's next assertion is what fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			// The real sleep gives background threads time to finish before their posted results
			// are run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Sends a broadcast as the device would and runs what it triggers on the main looper.
	 */
	protected void send(Intent intent) {
		app.sendBroadcast(intent);
		// idle runs only tasks that are due now; delayed ones need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void battery(int level) {
		// Only the level extra is set, so status and the other extras are absent.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
	}

	/**
	 * Installs a package that asks for the INTERNET permission.
	 */
	protected PackageInfo installInternetPackage(String packageName, CharSequence label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// The package requests only INTERNET, and nonLocalizedLabel is what loading its label
		// returns.
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		return info;
	}

	protected static String text(Activity activity, int id) {
		// The view must exist in the activity and be a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Creates and starts every service the app has asked for so far, in order.
	 */
	protected List<Service> startServices() throws Exception {
		List<Service> services = new ArrayList<Service>();
		Intent intent;
		// Each call removes the intent from the queue, so the loop drains it and also picks up
		// services that these starts queue in turn.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class
					.forName(intent.getComponent().getClassName());
			// Each queued intent must name a component class. The service is created and then
			// started with flags 0 and start id 1.
			services.add(Robolectric.buildService(c, intent).create().startCommand(0, 1).get());
		}
		return services;
	}
}
