/*
 * Debug screen that shows the tuning values of the GENERAL and INTELLIGENT strategies, the charge
 * timings and the auto-brightness interval as editable numbers, and writes them back on save.
 * onCreate inflates the layout, binds the views, then fills them from Strategy, ChargeSetting and
 * ConfigManager. The views must be bound first because fillData writes straight into the fields.
 * Stored millisecond values are shown divided by 1000 and traffic amounts divided by 1024, and
 * saveData multiplies by the same factors, so a value comes back unchanged only when it is a whole
 * multiple of that factor. The save button runs saveData and closes the screen; cancel closes
 * without writing.
 */
package com.sys.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.manager.ChargeSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ExtremeSetting;
import com.sys.battery.manager.Strategy;
import com.sys.battery.model.TrafficThreshold;

/**
 * Buttons are handled in onClick by view id.
 */
public class TestSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * GENERAL strategy values: schedule interval and duration in seconds, traffic threshold amount
	 * divided by 1024, and its time window in seconds.
	 */
	private TextView mGeneralInterval;
	private TextView mGeneralDuration;
	private TextView mGeneralTrafficData;
	private TextView mGeneralTrafficTime;

	/**
	 * INTELLIGENT strategy values: the same four as GENERAL, plus the night schedule start and end
	 * hours, night delay in seconds, battery threshold, screen brightness and screen timeout in
	 * seconds.
	 */
	private TextView mIntelligentInterval;
	private TextView mIntelligentDuration;
	private TextView mIntelligentTrafficData;
	private TextView mIntelligentTrafficTime;
	private TextView mIntelligentStartHour;
	private TextView mIntelligentEndHour;
	private TextView mIntelligentDelayTime;
	private TextView mIntelligentBatteryLevel;
	private TextView mIntelligentBrightness;
	private TextView mIntelligentTimeout;

	/**
	 * Charge continuous and trickle times from ChargeSetting, shown in seconds.
	 */
	private TextView mContinuousTime;
	private TextView mTrickleTime;

	/**
	 * Auto-brightness interval. It is shown as read from ConfigManager with no scaling, but on
	 * save it is also sent to ExtremeSetting multiplied by 1000.
	 */
	private EditText mBrightnessInterval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_setting);

		initContentView();
		fillData();
	}

	/**
	 * Must run after setContentView, or findViewById returns null and fillData fails on the first
	 * setText.
	 */
	private void initContentView() {
		mGeneralInterval = (TextView) findViewById(R.id.general_interval);
		mGeneralDuration = (TextView) findViewById(R.id.general_duation);
		mGeneralTrafficData = (TextView) findViewById(R.id.general_traffic_data);
		mGeneralTrafficTime = (TextView) findViewById(R.id.general_traffic_time);

		mIntelligentInterval = (TextView) findViewById(R.id.intelligent_interval);
		mIntelligentDuration = (TextView) findViewById(R.id.intelligent_duration);
		mIntelligentTrafficData = (TextView) findViewById(R.id.intelligent_traffic_data);
		mIntelligentTrafficTime = (TextView) findViewById(R.id.intelligent_traffic_time);
		mIntelligentStartHour = (TextView) findViewById(R.id.intelligent_night_start_hour);
		mIntelligentEndHour = (TextView) findViewById(R.id.intelligent_night_end_hour);
		mIntelligentDelayTime = (TextView) findViewById(R.id.intelligent_night_delay_time);
		mIntelligentBatteryLevel = (TextView) findViewById(R.id.intelligent_battery_level);
		mIntelligentBrightness = (TextView) findViewById(R.id.intelligent_brightness);
		mIntelligentTimeout = (TextView) findViewById(R.id.intelligent_screen_timeout);

		mContinuousTime = (TextView) findViewById(R.id.charge_conutious_time);
		mTrickleTime = (TextView) findViewById(R.id.charge_trickle_time);

		mBrightnessInterval = (EditText) findViewById(R.id.brightness_interval);

	}

	private void fillData() {
		// Integer division drops the remainder: a stored interval of 1500 ms shows as 1, and
		// saving writes it back as 1000.
		mGeneralInterval.setText(String.valueOf(Strategy.GENERAL
				.getScheduleInterval() / 1000));
		mGeneralDuration.setText(String.valueOf(Strategy.GENERAL
				.getScheduleDuration() / 1000));
		TrafficThreshold generalThreshold = Strategy.GENERAL
				.getTrafficThreshold();
		// The traffic amount is shown as mTraffic / 1024, so 5120 shows as 5. The time window is
		// divided by SECOND_IN_MILLIS, which is 1000, like the other fields.
		mGeneralTrafficData.setText(String.valueOf(generalThreshold.mTraffic
				/ 1024L));
		mGeneralTrafficTime.setText(String.valueOf(generalThreshold.mDuration
				/ DateUtils.SECOND_IN_MILLIS));

		mIntelligentInterval.setText(String.valueOf(Strategy.INTELLIGENT
				.getScheduleInterval() / 1000));
		mIntelligentDuration.setText(String.valueOf(Strategy.INTELLIGENT
				.getScheduleDuration() / 1000));
		TrafficThreshold intelligentThreshold = Strategy.INTELLIGENT
				.getTrafficThreshold();
		mIntelligentTrafficData.setText(String.valueOf(intelligentThreshold.mTraffic
				/ 1024L));
		mIntelligentTrafficTime.setText(String
				.valueOf(intelligentThreshold.mDuration / 1000));
		// Night hours are shown as returned, with no scaling; saveData reads them back as floats.
		mIntelligentStartHour.setText(String.valueOf(Strategy.INTELLIGENT
				.getNightScheduleStartHour()));
		mIntelligentEndHour.setText(String.valueOf(Strategy.INTELLIGENT
				.getNightScheduleEndHour()));
		mIntelligentDelayTime.setText(String.valueOf(Strategy.INTELLIGENT
				.getNightScheduleDelayTime() / 1000));
		mIntelligentBatteryLevel.setText(String.valueOf(Strategy.INTELLIGENT
				.getBatteryThreshold()));
		mIntelligentBrightness.setText(String.valueOf(Strategy.INTELLIGENT
				.getScreenBrightnessValue()));
		mIntelligentTimeout.setText(String.valueOf(Strategy.INTELLIGENT
				.getScreenTimeoutValue() / 1000));
		// ChargeSetting is fetched with this activity as context, while the strategies are static
		// fields and ConfigManager takes no context.
		ChargeSetting chargeSetting = ChargeSetting.getInstance(this);
		mContinuousTime.setText(String.valueOf(chargeSetting
				.getContinuousTime() / 1000));
		mTrickleTime.setText(String.valueOf(chargeSetting.getTrickleTime() / 1000));
		ConfigManager configManager = ConfigManager.getInstance();
		mBrightnessInterval.setText(String.valueOf(configManager
				.getAutoBrightnessInterval()));
	}

	/**
	 * Each field is parsed without checking, so an empty or non-numeric entry throws
	 * NumberFormatException and stops the save at that point. Settings set before the failing
	 * field keep their new values; onClick catches the exception and keeps the screen open.
	 */
	private void saveData() {
		// GENERAL is committed before any INTELLIGENT field is parsed. A parse failure in the
		// INTELLIGENT block therefore leaves the new GENERAL values already committed.
		Strategy.GENERAL.setScheduleInterval(Long.parseLong(mGeneralInterval
				.getText().toString()) * 1000);
		Strategy.GENERAL.setScheduleDuration(Long.parseLong(mGeneralDuration
				.getText().toString()) * 1000);
		// The amount is multiplied by 1024 and the window by 1000 before parseThresholdObject,
		// which reverses the scaling done in fillData.
		Strategy.GENERAL.setTrafficThreshold(TrafficThreshold.parseThresholdObject(
				Long.parseLong(mGeneralTrafficData.getText().toString()) * 1024L,
				Long.parseLong(mGeneralTrafficTime.getText().toString()) * DateUtils.SECOND_IN_MILLIS));
		Strategy.GENERAL.commit(getBaseContext());

		Strategy.INTELLIGENT.setScheduleInterval(Long.parseLong(mIntelligentInterval
				.getText().toString()) * 1000);
		Strategy.INTELLIGENT.setScheduleDuration(Long.parseLong(mIntelligentDuration
				.getText().toString()) * 1000);
		Strategy.INTELLIGENT.setTrafficThreshold(TrafficThreshold.parseThresholdObject(
				Long.parseLong(mIntelligentTrafficData.getText().toString()) * 1024L,
				Long.parseLong(mIntelligentTrafficTime.getText().toString()) * DateUtils.SECOND_IN_MILLIS));
		// Hours are parsed as floats, so fractional entries such as 22.5 are accepted.
		Strategy.INTELLIGENT.setNightScheduleEndHour(Float
				.parseFloat(mIntelligentEndHour.getText().toString()));
		Strategy.INTELLIGENT.setNightScheduleStartHour(Float
				.parseFloat(mIntelligentStartHour.getText().toString()));
		Strategy.INTELLIGENT.setNightScheduleDelayTime(Long
				.parseLong(mIntelligentDelayTime.getText().toString()) * 1000);
		Strategy.INTELLIGENT.setBatteryThreshold(Integer
				.parseInt(mIntelligentBatteryLevel.getText().toString()));
		Strategy.INTELLIGENT.setScreenBrightnessValue(Integer
				.parseInt(mIntelligentBrightness.getText().toString()));
		Strategy.INTELLIGENT.setScreenTimeoutValue(Integer
				.parseInt(mIntelligentTimeout.getText().toString()) * 1000);
		Strategy.INTELLIGENT.commit(getBaseContext());

		// The brightness interval text is parsed twice: unscaled for ConfigManager, and multiplied
		// by 1000 for ExtremeSetting further down.
		ConfigManager configManager = ConfigManager.getInstance();
		configManager.setAutoBirghtnessInterval(Integer
				.parseInt(mBrightnessInterval.getText().toString()));

		// set charge param
		ChargeSetting chargeSetting = ChargeSetting.getInstance(this);
		chargeSetting.setContinuousTime(Long.parseLong(mContinuousTime
				.getText().toString()) * 1000);
		chargeSetting.setTrickleTime(Long.parseLong(mTrickleTime.getText()
				.toString()) * 1000);
		
		// set brightness control interval
		ExtremeSetting extremeSetting = ExtremeSetting.getInstance();
		extremeSetting.setBrightnessControlInterval(Long.parseLong(mBrightnessInterval.getText()
				.toString()) * 1000);
	}

	/**
	 * Ids not listed fall to the default branch and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			try {
				saveData();
				// Reached only when every field parsed and saveData returned.
				finish();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_show_low_battery_dialog:
			// The dialog activity is started from the base context with FLAG_ACTIVITY_NEW_TASK,
			// which Android requires when an activity is started from a context that is not an
			// Activity.
			Intent intent = new Intent(getBaseContext(),
					LowBatteryNitifyDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
