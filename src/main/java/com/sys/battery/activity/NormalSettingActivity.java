/*
 * Shows the on/off items of one strategy's setting values, loaded for the strategy passed in the
 * launching intent, and lets the user apply that strategy or return to the optimization screen. A
 * toggle is not kept in place. onCheckChanged sets the item back and opens a dialog. On confirm,
 * handleChecked writes the toggled value into mSettingValues, and those values are then sent to
 * AdvancedSettingActivity. mDisplayType decides whether the footer buttons show, whether Back
 * opens the optimization screen, and whether this activity closes after the jump.
 */
package com.sys.battery.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.battery.savior.utils.ActivityJumpHelper;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.manager.Strategy;
import com.sys.battery.model.SettingValues;
import com.sys.battery.view.CustomAlertDialog;
import com.sys.battery.view.NormalSettingItemView;

public class NormalSettingActivity extends BaseActivity implements
		View.OnClickListener, NormalSettingItemView.OnNormalItemCheckedChangeListener {

	/**
	 * Container of the apply and cancel buttons; made visible only when mDisplayType is
	 * SET_DISPLAY_TYPE_SHOW_BOTTOM.
	 */
	private View mFooterBtns;
	private View mIncludeTitle;
	/**
	 * Strategy value from the intent; used for the title, for loading the values and, on apply,
	 * for changeMode.
	 */
	private int mStrategy;
	private NormalSettingItemView mScreenAction;
	private NormalSettingItemView mLowBattery;
	private NormalSettingItemView mTraffic;
	private NormalSettingItemView mWifi;
	private NormalSettingItemView mMobileData;
	private NormalSettingItemView mBluetooth;
	private NormalSettingItemView mAutoSync;
	private NormalSettingItemView mBrightness;
	private NormalSettingItemView mTimeOut;
	private NormalSettingItemView mBatterySavingBrightness;
	private NormalSettingItemView mSleepSchedule;
	private NormalSettingItemView mNightSchedule;
	/**
	 * Values loaded once in onCreate. Confirmed toggles are written here and the object is passed
	 * as an extra to the advanced settings screen; this class never saves it itself.
	 */
	private SettingValues mSettingValues;
	private int mDisplayType = 0;
	private TextView mTitle;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_setting);
		// Using MODE_VALUE_NONE as the default means a launch without this extra ends in finish().
		mStrategy = getIntent().getIntExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY, Strategy.MODE_VALUE_NONE);
		if (mStrategy == Strategy.MODE_VALUE_NONE) {
			finish();
		}
		// Without this extra the footer is shown, as when OptimizationActivity launches this
		// screen.
		mDisplayType = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		mSettingValues = SettingValues.loadSettingValues(Strategy.valueOf(mStrategy));
		setupView();
	}

	private void setupView() {
		mTitle = (TextView) findViewById(R.id.setting_title);
		mTitle.setText(Strategy.valueOf(mStrategy).getStrategyName());
		mIncludeTitle = findViewById(R.id.include_title);
		mFooterBtns = findViewById(R.id.bottom_btns);
		if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM) {
			showFooterView();
		}
		mScreenAction = (NormalSettingItemView)findViewById(R.id.screen_action);
		mLowBattery = (NormalSettingItemView)findViewById(R.id.low_battery);
		mTraffic = (NormalSettingItemView)findViewById(R.id.traffic);
		// Each item gets its stored state before this activity registers as its listener; the same
		// order is kept in every group below.
		mScreenAction.setChecked(mSettingValues.isGeneralScreenActionEnable());
		mLowBattery.setChecked(mSettingValues.isGeneralBatteryEnable());
		mTraffic.setChecked(mSettingValues.isGeneralTrafficEnable());
		mScreenAction.setCheckedChangeListener(this);
		mLowBattery.setCheckedChangeListener(this);
		mTraffic.setCheckedChangeListener(this);
		
		mWifi = (NormalSettingItemView)findViewById(R.id.wifi);
		mMobileData = (NormalSettingItemView)findViewById(R.id.mobile_data);
		mBluetooth = (NormalSettingItemView)findViewById(R.id.bluetooth);
		mAutoSync = (NormalSettingItemView)findViewById(R.id.auto_sync);
		mWifi.setChecked(mSettingValues.isNetworkWifiEnable());
		mMobileData.setChecked(mSettingValues.isNetworkMobileDataEnable());
		mBluetooth.setChecked(mSettingValues.isNetworkBluetoothEnable());
		mAutoSync.setChecked(mSettingValues.isNetworkAutoSyncEnable());
		mWifi.setCheckedChangeListener(this);
		mMobileData.setCheckedChangeListener(this);
		mBluetooth.setCheckedChangeListener(this);
		mAutoSync.setCheckedChangeListener(this);
		
		mBrightness = (NormalSettingItemView)findViewById(R.id.brightness);
		mTimeOut = (NormalSettingItemView)findViewById(R.id.time_out);
		mBatterySavingBrightness = (NormalSettingItemView)findViewById(R.id.battery_saving_brightness);
		mBrightness.setChecked(mSettingValues.isScreenBrightnessEnable());
		mTimeOut.setChecked(mSettingValues.isScreenTimeoutEnable());
		mBatterySavingBrightness.setChecked(mSettingValues.isScreenBatteryBrightnessEnable());
		mBrightness.setCheckedChangeListener(this);
		mTimeOut.setCheckedChangeListener(this);
		mBatterySavingBrightness.setCheckedChangeListener(this);
		
		mSleepSchedule = (NormalSettingItemView)findViewById(R.id.sleep_schedule);
		mNightSchedule = (NormalSettingItemView)findViewById(R.id.night_schedule);
		mSleepSchedule.setChecked(mSettingValues.isScheduleSleepEnable());
		mNightSchedule.setChecked(mSettingValues.isScheduleNightEnable());
		mSleepSchedule.setCheckedChangeListener(this);
		mNightSchedule.setCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Apply runs changeMode, which switches only when mStrategy differs from the current
		// strategy. It then opens the optimization screen and toasts the strategy name followed by
		// the applied text.
		case R.id.btn_apply: {
			OptimizationActivity.changeMode(getBaseContext(),mStrategy);
			ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
			String taostContent = new StringBuilder(getString(Strategy.valueOf(mStrategy).getStrategyName())).append(" ").append(getString(R.string.mode_applay_toast)).toString();
			Toast.makeText(getBaseContext(), taostContent, Toast.LENGTH_SHORT).show();
			finish();
		}
			break;
		// Cancel leaves the current strategy untouched and returns to the optimization screen.
		case R.id.btn_cancel: {
			ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only in hide-bottom mode, where it opens the optimization screen
		// without finishing this one; every other key, and Back in the other mode, goes to the
		// base class.
		boolean isHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
			ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	public void onCheckChanged(NormalSettingItemView item, boolean isChecked) {
		// Undo the user's toggle on screen; the new value is only recorded if the dialog is
		// confirmed.
		item.setChecked(!isChecked);
		showJumpToAdvancedSettingDialog(item, isChecked);
	}
	
	private void showJumpToAdvancedSettingDialog(final NormalSettingItemView item, final boolean isChecked) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(NormalSettingActivity.this);
		builder.setMessage(R.string.mode_change_dialog_content);
		builder.setTitle(R.string.mode_change_dialog_title);
		builder.setIcon(R.drawable.pop_list);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The toggled value must reach mSettingValues before it is put in the
						// intent, or the advanced screen would get the old state.
						handleChecked(item.getId(), isChecked);
						Intent intent = new Intent();
						intent.setClass(getBaseContext(), AdvancedSettingActivity.class);
						intent.putExtra(BaseIntent.EXTRA_ADVANCED_SET_VALUES, mSettingValues);
						intent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
						startActivity(intent);
						// In show-bottom mode this screen closes behind the advanced screen; in
						// hide-bottom mode it stays on the back stack.
						if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM) {
							finish();
						}
					}
				});
		// Cancel only dismisses the dialog: the item is already back to its old state and
		// mSettingValues is unchanged.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Maps an item's view id to the matching setter of mSettingValues; an id matching no case
	 * changes nothing.
	 */
	private void handleChecked(int id, boolean isChecked) {
		switch (id) {
			case R.id.low_battery:
				mSettingValues.setGeneralBatteryEnable(isChecked);
				break;
			case R.id.screen_action:
				mSettingValues.setGeneralScreenActionEnable(isChecked);
				break;
			case R.id.traffic:
				mSettingValues.setGeneralTrafficEnable(isChecked);
				break;
			case R.id.bluetooth:
				mSettingValues.setNetworkBluetoothEnable(isChecked);
				break;
			case R.id.wifi:
				mSettingValues.setNetworkWifiEnable(isChecked);
				break;
			case R.id.brightness:
				mSettingValues.setScreenBrightnessEnable(isChecked);
				break;
			case R.id.mobile_data:
				mSettingValues.setNetworkMobileDataEnable(isChecked);
				break;
			case R.id.auto_sync:
				mSettingValues.setNetworkAutoSyncEnable(isChecked);
				break;
			case R.id.sleep_schedule:
				mSettingValues.setScheduleSleepEnable(isChecked);
				break;
			case R.id.night_schedule:
				mSettingValues.setScheduleNightEnable(isChecked);
				break;
			case R.id.time_out:
				mSettingValues.setScreenTimeoutEnable(isChecked);
				break;
			case R.id.battery_saving_brightness:
				mSettingValues.setScreenBatteryBrightnessEnable(isChecked);
			default:
				break;
		}
		
	}

	/**
	 * Shows the apply/cancel footer buttons.
	 */
	public void showFooterView() {
		mFooterBtns.setVisibility(View.VISIBLE);
	}
}
