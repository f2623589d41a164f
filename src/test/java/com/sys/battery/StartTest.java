/*
 * Runs the app's start in Robolectric and checks what it leaves behind. LoadingActivity is built
 * and the main looper is driven until it starts its next activity. By then the internet-app scan
 * has filled DataManager, the saved strategy's service has been started, and HomePageActivity is
 * the activity that opens. One test drives LocalAppScaner directly and checks its listener order
 * and thread. Another seeds a pre-upgrade SUPER strategy and a previous version code, then checks
 * the migration once loading has finished.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.activity.LoadingActivity;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.LocalAppScaner;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;
import com.sys.battery.service.BalancedService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, from LoadingActivity to HomePageActivity, with its app scan and migrations.
 */
public class StartTest extends AppHost {
	/**
	 * This is a field and not a local because the lambda given to runUntil assigns it, and a Java
	 * lambda cannot assign a local variable.
	 */
	private Intent mNext;

	@Test
	public void startScansInternetAppsExecutesSavedStrategyAndOpensHome() throws Exception {
		installInternetPackage("org.example.browser", null);
		// The GENERAL strategy is saved here; the start must execute it, and the check below
		// expects BalancedService for it.
		StrategyManager.getInstance().setStrategy(Strategy.GENERAL.getValue());

		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// getNextStartedActivity pops the shadow's queue, so the intent is captured in the same
		// call that finds it.
		runUntil(() -> (mNext = shadowOf(loading).getNextStartedActivity()) != null);

		assertNotNull(DataManager.getInstance().queryInternetAppByPkgName("org.example.browser"));
		// Services are started on the application context, so the application's shadow is read and
		// not the activity's.
		assertEquals(BalancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(HomePageActivity.class.getName(), mNext.getComponent().getClassName());
	}

	@Test
	public void scanReportsEachInternetAppOnceOnTheMainThread() throws Exception {
		installInternetPackage("org.example.browser", null);
		installInternetPackage("org.example.mail", null);
		final List<String> reports = new ArrayList<String>();
		final List<InternetApp> scanned = new ArrayList<InternetApp>();
		LocalAppScaner scaner = new LocalAppScaner(app);
		scaner.setScanListener(new LocalAppScaner.LocalAppScanListener() {
			@Override
			public void onScanBegin() {
			}

			@Override
			public void onScanningApp(InternetApp info, int current, int total) {
				// Each report is "current/total", and a call that arrives off the main looper gets
				// a visible suffix that makes the assertion fail.
				reports.add(current + "/" + total + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
			}

			@Override
			public void onScanComplete(List<InternetApp> infos) {
				scanned.addAll(infos);
			}
		});
		scaner.scanInstalledApp();
		runUntil(() -> !scanned.isEmpty());
		// With two packages, each one must be reported once and in order, counting from 1: "1/2"
		// and then "2/2".
		assertEquals(Arrays.asList("1/2", "2/2"), reports);
	}

	@Test
	public void upgradeKeepsSuperModesOwnValuesAndMovesItsOldBrightnessKey() throws Exception {
		Strategy.SUPER.setBatteryBrightnessValue(0.5f);
		// The current key is removed and the old "brightness_radio" key is written, as stored data
		// from before the upgrade would look.
		Strategy.SUPER.getParametersMap().remove(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS);
		Strategy.SUPER.getParametersMap().put("brightness_radio", "false");
		Strategy.SUPER.commit(app);
		// A previous version code of 20 makes the loading run treat the start as an upgrade, so
		// the migration runs.
		ConfigManager.getInstance().setPreVersionCode(20);

		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		runUntil(() -> shadowOf(loading).getNextStartedActivity() != null);

		// The strategy is reloaded so that the assertions read what the migration stored, not the
		// values still in memory.
		Strategy.SUPER.loadStrategy(app);
		assertEquals(0.5f, Strategy.SUPER.getBatteryBrightnessVaule(), 0);
		assertEquals("false", Strategy.SUPER.getParametersMap().get(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS));
	}
}
