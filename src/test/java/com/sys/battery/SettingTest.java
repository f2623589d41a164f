/*
 * Opens the preferences list, clicks rows by their preference key and checks what each one
 * changes. That covers the stored flags in ConfigManager, the notification alarm and posted
 * notification, the restore dialog's toast and the mail intent. A notification alarm and a live
 * notification are set up first, so turning the setting off can be seen removing both.
 */
package com.sys.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sys.battery.activity.SettingActivity;
import com.sys.battery.control.R;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The preferences screen opened from the menu.
 */
public class SettingTest extends AppHost {

	@Test
	public void preferencesStoreSwitchesRestoreNetworkAndContactUs() throws Exception {
		ScheduleManager.getInstance().refreshNotificationSchedule(null);
		assertEquals(1, notificationAlarms());
		// Runs the notification service directly with an empty action extra, then sends a battery
		// broadcast so there is a notification to remove.
		Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)
				.putExtra("extra.notification.action", "")).create().startCommand(0, 1);
		battery(60);
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				new Intent(app, SettingActivity.class).setAction(Intent.ACTION_VIEW)).setup().get();
		// Idles the main looper so work posted during setup has run before any row is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		click(setting, R.string.pref_key_show_notification);
		assertFalse(ConfigManager.getInstance().isNotificationEnable());
		// Turning notifications off must cancel the alarm and remove the posted notification, as
		// well as store the flag.
		assertEquals(0, notificationAlarms());
		assertEquals(0, shadowOf(notifications).size());
		click(setting, R.string.pref_key_show_notification);
		assertTrue(ConfigManager.getInstance().isNotificationEnable());
		// Turning it back on re-arms exactly one alarm.
		assertEquals(1, notificationAlarms());

		click(setting, R.string.pref_key_low_battery_notification);
		assertFalse(ConfigManager.getInstance().isShowLowBatteryDialog());

		click(setting, R.string.pref_key_restore_mobile_network);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.restore_tips), shadowOf(ask).getMessage().toString());
		// Confirms the restore; the toast arrives later, so the looper is polled until one exists.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());

		click(setting, R.string.pref_key_contact_us);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Contact us must address the mail to the crash report address only.
		assertArrayEquals(new String[] { app.getString(R.string.crash_report_email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** Clicks the preference's row in the list, as a tap does. */
	private static void click(SettingActivity setting, int keyId) {
		// Rows that are not Preference objects are skipped. The click passes a null view, and the
		// looper is idled so the click's posted work runs before the caller checks.
		ListView list = setting.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference
					&& setting.getString(keyId).equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + setting.getString(keyId));
	}

	/**
	 * Counts every armed alarm aimed at NotificationService, so duplicates show up as more than
	 * one.
	 */
	private int notificationAlarms() {
		int n = 0;
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent target = shadowOf(alarm.operation).getSavedIntent();
			if (NotificationService.class.getName().equals(target.getComponent().getClassName())) {
				n++;
			}
		}
		return n;
	}
}
