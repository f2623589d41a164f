/*
 * Checks the debug settings screen against the stored strategy values in both directions. Values
 * committed before launch appear in the fields in coarser units: 600000 ms shows as "600", and a
 * traffic threshold of 2048 and 15000 shows as "2" and "15". An emptied field makes Save refuse
 * and leaves the activity open. Valid edits are written back, where "900" becomes 900000 ms, "120"
 * becomes a 120000 trickle time, and the fractional hour "22.5" is kept. The brightness interval
 * of "30" is stored unscaled.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sys.battery.activity.TestSettingActivity;
import com.sys.battery.control.R;
import com.sys.battery.manager.ChargeSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.model.TrafficThreshold;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The debug screen shows the stored values and Save writes edited ones back.
 */
public class TestSettingTest extends AppHost {

	@Test
	public void showsStoredValuesAndSaveWritesEditedOnes() {
		Strategy.GENERAL.setScheduleInterval(600000);
		Strategy.GENERAL.setTrafficThreshold(TrafficThreshold.parseThresholdObject(2048, 15000));
		Strategy.GENERAL.commit(app);
		TestSettingActivity test = Robolectric.buildActivity(TestSettingActivity.class,
				new Intent(app, TestSettingActivity.class).setAction(Intent.ACTION_VIEW)).setup().get();
		assertEquals("600", text(test, R.id.general_interval));
		assertEquals("2", text(test, R.id.general_traffic_data));
		assertEquals("15", text(test, R.id.general_traffic_time));
		assertEquals("5", text(test, R.id.brightness_interval));

		// An emptied field stops the save, and the screen stays open to mend it.
		((TextView) test.findViewById(R.id.intelligent_screen_timeout)).setText("");
		// Save is clicked with the timeout field empty, and the activity must not finish.
		test.findViewById(R.id.btn_save).performClick();
		assertFalse(test.isFinishing());

		((TextView) test.findViewById(R.id.intelligent_screen_timeout)).setText("30");
		((TextView) test.findViewById(R.id.general_interval)).setText("900");
		((TextView) test.findViewById(R.id.intelligent_night_start_hour)).setText("22.5");
		((TextView) test.findViewById(R.id.charge_trickle_time)).setText("120");
		((TextView) test.findViewById(R.id.brightness_interval)).setText("30");
		// The screen finishes only once every field parses.
		test.findViewById(R.id.btn_save).performClick();

		assertTrue(test.isFinishing());
		// Each strategy is reloaded so the checks read what Save stored.
		Strategy.GENERAL.loadStrategy(app);
		assertEquals(900000, Strategy.GENERAL.getScheduleInterval());
		Strategy.INTELLIGENT.loadStrategy(app);
		assertEquals(22.5f, Strategy.INTELLIGENT.getNightScheduleStartHour(), 0);
		assertEquals(120000, ChargeSetting.getInstance(app).getTrickleTime());
		assertEquals(30, ConfigManager.getInstance().getAutoBrightnessInterval());
	}
}
