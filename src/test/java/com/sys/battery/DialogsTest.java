/*
 * Drives three dialogs through their controls. It checks the low-battery dialog's stored flag and
 * the service started by its positive button. It checks the app-launch dialog's stored state per
 * button. It also checks that CustomAlertDialog shows without items or message and reports a
 * tapped list item.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.battery.activity.AppLaunchDialogActivity;
import com.sys.battery.activity.LowBatteryNitifyDialogActivity;
import com.sys.battery.activity.TestSettingActivity;
import com.sys.battery.control.R;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.AggressiveSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;
import com.sys.battery.view.CustomAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The low-battery dialog and the app-launch dialog, and the dialog the app's own
 * prompts are built with.
 */
public class DialogsTest extends AppHost {

	@Test
	public void lowBatteryDialogCheckBoxStopsDialogsAndPositiveButtonRestoresNetwork() throws Exception {
		// The strategy and level state 1 set up the state the pause service is expected to move to
		// 2.
		StrategyManager.getInstance().setStrategy(Strategy.INTELLIGENT.getValue());
		AggressiveSetting.getInstance().setBatteryLevelState(1);
		TestSettingActivity test = Robolectric.buildActivity(TestSettingActivity.class).setup().get();
		// The test screen's button only queues the dialog's intent, and the test then builds the
		// activity from it.
		test.findViewById(R.id.btn_show_low_battery_dialog).performClick();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(LowBatteryNitifyDialogActivity.class.getName(), shown.getComponent().getClassName());

		LowBatteryNitifyDialogActivity dialog = Robolectric
				.buildActivity(LowBatteryNitifyDialogActivity.class, shown).setup().get();
		// One click checks the box, which turns the show flag off.
		dialog.findViewById(R.id.checkBox).performClick();
		assertFalse(ConfigManager.getInstance().isShowLowBatteryDialog());
		// OK queues BatteryLowPauseService and finishes the dialog.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		// Runs the queued pause service, whose effects are the level state 2 and the connecting
		// toast.
		startServices();
		assertEquals(2, AggressiveSetting.getInstance().getBatteryLevelState());
		assertEquals(app.getString(R.string.connecting_tips), ShadowToast.getTextOfLatestToast());

		// A fresh dialog from the same intent tests the cancel button.
		LowBatteryNitifyDialogActivity closed = Robolectric
				.buildActivity(LowBatteryNitifyDialogActivity.class, shown).setup().get();
		closed.findViewById(R.id.btn_cancel).performClick();
		assertTrue(closed.isFinishing());
		// startServices drained the queue earlier, so null proves cancel queued nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void appLaunchDialogAllowStoresStateTwoAndIgnoreStoresStateOne() {
		ActivityController<AppLaunchDialogActivity> allow = launchDialogFor("org.example.browser");
		assertEquals("org.example.browser",
				((TextView) allow.get().findViewById(R.id.app_name)).getText().toString());
		// Allow is expected to store state 2 for the package.
		allow.get().findViewById(R.id.btn_allow).performClick();
		assertEquals(2, DataManager.getInstance().queryInternetAppByPkgName("org.example.browser")
				.getAppState());
		// The first dialog is torn down before the second is launched.
		allow.pause().stop().destroy();

		AppLaunchDialogActivity ignore = launchDialogFor("org.example.mail").get();
		// Ignore is expected to store state 1 and close the dialog.
		ignore.findViewById(R.id.btn_ignore).performClick();
		assertEquals(1, DataManager.getInstance().queryInternetAppByPkgName("org.example.mail")
				.getAppState());
		assertTrue(ignore.isFinishing());
	}

	@Test
	public void customDialogShowsWithoutItemsOrMessageAndReportsTheTappedItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAlertDialog.Builder plain = new CustomAlertDialog.Builder(activity);
		plain.setTitle("Title");
		plain.setPositiveButton(R.string.ok, null);
		// A builder given only a title and a positive button still shows.
		assertTrue(plain.show().isShowing());

		// The lambda writes into a one-element array because a captured local must be effectively
		// final.
		final int[] tapped = { -1 };
		CustomAlertDialog.Builder list = new CustomAlertDialog.Builder(activity);
		list.setItems(new CharSequence[] { "one", "two" }, (dialog, which) -> tapped[0] = which);
		// Below, the item is clicked at position 1 with id 1 and no view.
		AlertDialog shown = list.show();
		((ListView) shown.findViewById(R.id.list)).performItemClick(null, 1, 1);
		assertEquals(1, tapped[0]);
		// Tapping an item also dismisses the dialog.
		assertFalse(shown.isShowing());
	}

	/** A stored app in state 0 and the dialog started the way ExtremeService starts it. */
	private ActivityController<AppLaunchDialogActivity> launchDialogFor(String pkg) {
		InternetApp internetApp = new InternetApp(pkg);
		internetApp.setAppName(pkg);
		DataManager.getInstance().insertInternetApp(internetApp);
		// FLAG_ACTIVITY_NEW_TASK is set as for a start from a non-activity context, and the
		// package name and launch time ride as extras.
		Intent intent = new Intent(app, AppLaunchDialogActivity.class)
				.putExtra("extra_package_name", pkg)
				.putExtra("extra_launch_time", System.currentTimeMillis())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(AppLaunchDialogActivity.class, intent).setup();
	}
}
