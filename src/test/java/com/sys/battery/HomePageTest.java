/*
 * Tests HomePageActivity from several angles. It covers the first-run guide and notice overlays
 * and whether they persist across a restart. It covers how the embedded battery info tab reacts to
 * battery and plug broadcasts. It covers the rating prompt on the fifth start.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.manager.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The first-run guide and the battery info tab, inside the home screen.
 */
public class HomePageTest extends AppHost {

	@Test
	public void guideShowsOnFirstRunNoticeOkHidesItForGoodAndBackClosesIt() {
		ActivityController<HomePageActivity> first = Robolectric.buildActivity(HomePageActivity.class)
				.setup();
		// The guide appears on delayed work, so a second of looper time is run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(HomePageActivity.isIndicatorLayotVisible());

		ViewGroup indicator = (ViewGroup) first.get().findViewById(R.id.indicator_layout);
		// Clicking the indicator layout's last child opens the notice.
		indicator.getChildAt(indicator.getChildCount() - 1).performClick();
		assertTrue(HomePageActivity.isNoticeLayoutVisible());
		// OK hides both overlays and stores that the guide was seen.
		first.get().findViewById(R.id.btn_ok).performClick();
		assertFalse(HomePageActivity.isIndicatorLayotVisible());
		assertFalse(HomePageActivity.isNoticeLayoutVisible());

		first.pause().stop().destroy();
		HomePageActivity second = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// After a restart and two seconds of looper time the guide stays hidden, proving the
		// choice was stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(HomePageActivity.isIndicatorLayotVisible());

		// Back closes an open overlay before anything else.
		HomePageActivity.showNoticeLayout(second);
		// true means the key was consumed by closing the overlay instead of leaving the screen.
		assertTrue(second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertFalse(HomePageActivity.isNoticeLayoutVisible());
		assertFalse(second.isFinishing());
	}

	@Test
	public void batteryBroadcastFillsLevelTimesAndStageAndPlugFlipsToChargeView() {
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		// The battery tab is an embedded activity, fetched by its tag from the local activity
		// manager.
		Activity battery = home.get().getLocalActivityManager()
				.getActivity(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_BATTERY_INFO]);
		// Level 40 while charging should give the texts below.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

		assertEquals("40%", text(battery, R.id.battryCapacity));
		assertEquals("2.4 hours", text(battery, R.id.callTime));
		assertEquals("1.6 hours", text(battery, R.id.internetTime));
		assertEquals("Ongoing", text(battery, R.id.fast_charge_state));
		assertEquals("Waiting", text(battery, R.id.trickle_charge_state));

		ViewFlipper flipper = (ViewFlipper) battery.findViewById(R.id.monitoring_flipper_view);
		// Child 0 shows before the charger is connected and child 1 after.
		assertEquals(0, flipper.getDisplayedChild());
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(1, flipper.getDisplayedChild());

		// The charge animation steps the bar each second, and stops with the screen.
		ProgressBar bar = (ProgressBar) battery.findViewById(R.id.battery_progress_state);
		home.pause().stop().destroy();
		// The progress is read after the screen is destroyed, and three seconds would step the bar
		// three times if the animation still ran.
		int shown = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, bar.getProgress());
	}

	@Test
	public void fifthStartAsksForARatingWhoseOkIsStoredAndOpensTheMarket() {
		// Four launches raise the start count without any prompt.
		for (int i = 0; i < 4; i++) {
			Robolectric.buildActivity(HomePageActivity.class).setup();
		}
		assertNull(ShadowDialog.getLatestDialog());

		// The fifth launch is expected to show the rating dialog.
		HomePageActivity fifth = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		TextView title = (TextView) rate.findViewById(R.id.title);
		assertEquals(app.getString(R.string.rate_dialog_title), title.getText().toString());
		// OK stores the rated flag and opens the market page for this package.
		rate.findViewById(R.id.my_dailog_ok).performClick();
		assertTrue(Config.getInstance().isRate());
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(fifth).getNextStartedActivity().getDataString());
	}
}
