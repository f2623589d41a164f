/*
 * Tests the three mode settings screens, all starting from the values the strategy files supply on
 * first run. Each test drives the screen's controls and then checks what persists and what starts.
 * That means the current strategy, the text written to strategy_advanced.txt or
 * strategy_extreme.txt, the stored app states, the service queued and the toast shown.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.utils.FileUtil;
import com.sys.battery.activity.AdvancedSettingActivity;
import com.sys.battery.activity.NormalSettingActivity;
import com.sys.battery.activity.SuperPowerActivity;
import com.sys.battery.activity.SuperPowerDetailsActivity;
import com.sys.battery.control.R;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;
import com.sys.battery.model.SettingValues;
import com.sys.battery.service.AdvancedService;
import com.sys.battery.service.BalancedService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens of General/Intelligent, Advanced and Super mode, with the
 * values the strategy files bring on first run.
 */
public class ModeSettingTest extends AppHost {

	@Test
	public void normalSettingApplyExecutesItsStrategy() {
		NormalSettingActivity general = normalSetting(Strategy.GENERAL);
		// The apply and cancel row is visible for display type 0.
		assertEquals(View.VISIBLE, general.findViewById(R.id.bottom_btns).getVisibility());

		// Apply is expected to set GENERAL, queue BalancedService, show the toast and close the
		// screen.
		general.findViewById(R.id.btn_apply).performClick();
		assertEquals(Strategy.GENERAL.getValue(), StrategyManager.getInstance().getStrategy());
		assertEquals(BalancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("General mode applied", ShadowToast.getTextOfLatestToast());
		assertTrue(general.isFinishing());
	}

	@Test
	public void normalSettingTogglePutsBackAndOffersAdvancedWithTheChange() {
		NormalSettingActivity general = normalSetting(Strategy.GENERAL);
		CheckBox wifi = check(general, R.id.wifi);
		// From the strategy files, wifi starts checked and bluetooth unchecked.
		assertTrue(wifi.isChecked());
		assertFalse(check(general, R.id.bluetooth).isChecked());

		// Clicking wifi leaves it checked and opens a dialog offering Advanced mode instead.
		wifi.performClick();
		assertTrue(wifi.isChecked());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.my_dailog_ok).performClick();

		// The started Advanced screen carries the requested change, wifi off, while mobile data
		// stays on.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AdvancedSettingActivity.class.getName(), next.getComponent().getClassName());
		SettingValues values = (SettingValues) next.getSerializableExtra("advanced.set.values");
		assertFalse(values.isNetworkWifiEnable());
		assertTrue(values.isNetworkMobileDataEnable());
		assertTrue(general.isFinishing());
	}

	@Test
	public void advancedApplyWritesBarAndTabValuesAndStartsAdvancedService() {
		AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class)
				.setup().get();
		// strategy_advanced.txt's traffic threshold selects its tab
		assertTrue(((ViewGroup) advanced.findViewById(R.id.traffic_threshold_tab)).getChildAt(1)
				.isSelected());

		SeekBar lowBattery = (SeekBar) advanced.findViewById(R.id.low_battery_seekbar);
		lowBattery.setProgress(30);
		// setProgress alone fires no stop-tracking callback, so the test calls it to commit the
		// value as a finished drag would.
		shadowOf(lowBattery).getOnSeekBarChangeListener().onStopTrackingTouch(lowBattery);
		// The tab click that follows selects timeout child 0, which is expected to be saved as
		// 15000.
		assertEquals("30%", text(advanced, R.id.battery_threshold_text));
		((ViewGroup) advanced.findViewById(R.id.timeout_tab)).getChildAt(0).performClick();

		// Apply writes both values as "key = value" lines and queues AdvancedService.
		advanced.findViewById(R.id.btn_apply).performClick();
		String saved = FileUtil.readFile(app.getFileStreamPath("strategy_advanced.txt"));
		assertTrue(saved, saved.contains("battery_threshold = 30\n"));
		assertTrue(saved, saved.contains("timeout_value = 15000\n"));
		assertEquals(AdvancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Advanced mode applied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryBrightnessSwitchIsRefusedWithoutLightSensor() {
		AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class)
				.setup().get();
		CheckBox batteryBrightness = check(advanced, R.id.batterybrightness);
		assertFalse(batteryBrightness.isChecked());

		// The click is undone at once, and the screen shows the toast asking to check the
		// brightness setting.
		batteryBrightness.performClick();
		assertFalse(batteryBrightness.isChecked());
		assertEquals(advanced.getString(R.string.toast_check_brightness),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void superBrightnessOffsetIsStoredInSuper() {
		ActivityController<SuperPowerActivity> controller = Robolectric
				.buildActivity(SuperPowerActivity.class).setup();
		SuperPowerActivity superPower = controller.get();
		// strategy_extreme.txt's offset
		assertEquals("-25%", text(superPower, R.id.batterybrightness_text));

		SeekBar offset = (SeekBar) superPower.findViewById(R.id.batterybrightness_seekbar);
		// Progress 150 is expected to store an offset of 0.5 in Strategy.SUPER.
		offset.setProgress(150);
		shadowOf(offset).getOnSeekBarChangeListener().onStopTrackingTouch(offset);
		assertEquals(0.5f, Strategy.SUPER.getBatteryBrightnessVaule(), 0f);
		// The file is written when the screen pauses, so pause comes before reading it back.
		controller.pause();
		String saved = FileUtil.readFile(app.getFileStreamPath("strategy_extreme.txt"));
		assertTrue(saved, saved.contains("battery_brightness_value = 0.5\n"));
	}

	@Test
	public void appsListShowsAllowedFirstAndApplyWritesToggledState() throws Exception {
		// Alpha is stored in state 0 and Beta in state 2.
		DataManager.getInstance().insertInternetApp(app("org.example.alpha", "Alpha", 0));
		DataManager.getInstance().insertInternetApp(app("org.example.beta", "Beta", 2));
		SuperPowerActivity superPower = Robolectric.buildActivity(SuperPowerActivity.class)
				.setup().get();
		// Enabling app launch control reveals the configure button, whose intent opens the details
		// screen.
		superPower.findViewById(R.id.super_applaunch).performClick();
		superPower.findViewById(R.id.btn_configigure_apps).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();

		final SuperPowerDetailsActivity details = Robolectric
				.buildActivity(SuperPowerDetailsActivity.class, next).setup().get();
		ListView list = (ListView) details.findViewById(R.id.configured_app);
		// Beta, which is allowed, is listed at position 1 before Alpha at 2.
		assertEquals("Beta", ((InternetApp) list.getItemAtPosition(1)).getAppName());
		assertEquals("Alpha", ((InternetApp) list.getItemAtPosition(2)).getAppName());

		// Clicking Alpha's row checks its box once the looper has run.
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.super_power_checkBox))
				.isChecked());
		// Apply saves in the background, so the test waits until the screen finishes before
		// reading Alpha's stored state 2.
		details.findViewById(R.id.btn_apply).performClick();
		runUntil(details::isFinishing);
		assertEquals(2, DataManager.getInstance().queryInternetAppByPkgName("org.example.alpha")
				.getAppState());
	}

	private NormalSettingActivity normalSetting(Strategy strategy) {
		// Opens the normal settings screen for the given strategy with display type 0.
		Intent intent = new Intent(app, NormalSettingActivity.class)
				.putExtra("normal.set.preference.strategy", strategy.getValue())
				.putExtra("setting.display.type", 0);
		return Robolectric.buildActivity(NormalSettingActivity.class, intent).setup().get();
	}

	private static InternetApp app(String packageName, String name, int state) {
		// Builds an app record with a given name and state, ready for insertion.
		InternetApp internetApp = new InternetApp(packageName);
		internetApp.setAppName(name);
		internetApp.setAppState(state);
		return internetApp;
	}

	private static CheckBox check(Activity activity, int row) {
		// Each settings row holds its check box under the id item_check.
		return (CheckBox) activity.findViewById(row).findViewById(R.id.item_check);
	}
}
