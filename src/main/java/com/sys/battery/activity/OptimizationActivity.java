/*
 * Hosts the mode chooser. On each resume it reads the current strategy from the StrategyManager
 * singleton and marks the matching item in OptimizationView. Tapping a mode that is not current
 * opens a screen where it can be set up and applied. General and intelligent go to
 * NormalSettingActivity, the others to their own screens. Tapping the current mode opens its
 * settings instead. Normal mode is confirmed in a dialog and switched at once. Every switch path
 * re-enables wifi and mobile data before executing the new strategy.
 */
package com.sys.battery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.battery.savior.utils.ActivityJumpHelper;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.CustomTitleActivity;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.SettingValues;
import com.sys.battery.view.CustomAlertDialog;
import com.sys.battery.view.OptimizationView;

public class OptimizationActivity extends CustomTitleActivity implements OptimizationView.OnOptimizationItemClickListener {
	
	/**
	 * Broadcast action the mode-changed receiver filters on; MODE_CHANGED_EXTRA below is the key
	 * of the new strategy value.
	 */
	public static final String MODE_CHANGED_ACTION = "com.battery.savior.mode.changed";
	public static final String MODE_CHANGED_EXTRA = "strategy_value";
	private OptimizationView mOptimizationView;
	/**
	 * Shared singleton that holds and executes the current strategy.
	 */
	private StrategyManager mStragetyManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStragetyManager = StrategyManager.getInstance();
		setContentView(R.layout.optimization);
		setCustomTitle(R.string.title_optimization);
	}
	
	@Override
	protected void onResume() {
		// Rebuilt on every resume so the marked mode follows strategy changes made in other
		// screens, such as apply in NormalSettingActivity.
		setupView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Deprecated
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MODE_CHANGED_ACTION);
		registerReceiver(mModeChangedReceiver, intentFilter);
	}
	
	@Deprecated
	private void unRegisterReceiver() {
		unregisterReceiver(mModeChangedReceiver);
	}
	
	private void setupView() {
		mOptimizationView = (OptimizationView)findViewById(R.id.optimizationView);
		// When the strategy matches no branch below, initView is not called, but the click
		// listener is still set.
		int currentStategy = mStragetyManager.getStrategy();
		// view positions: 0 normal, 1 general, 2 intelligent, 3 super, 4 advanced
		if(currentStategy == Strategy.ADVANCED.getValue()) {
			mOptimizationView.initView(OptimizationView.ADVANCED_MODE);
		} else if(currentStategy == Strategy.INTELLIGENT.getValue()) {
			mOptimizationView.initView(OptimizationView.INTELLIGENT_MODE);
		} else if (currentStategy == Strategy.GENERAL.getValue()) {
			mOptimizationView.initView(OptimizationView.GENERAL_MODE);
		} else if (currentStategy == Strategy.SUPER.getValue()) {
			mOptimizationView.initView(OptimizationView.SUPER_MODE);
		} else if (currentStategy == Strategy.NORMAL.getValue()) {
		    mOptimizationView.initView(OptimizationView.NORMAL_MODE);
        }
		mOptimizationView.setOnOptimizationItemClickListener(this);
	}

	@Override
	public void onOptimizationItemClick(int index) {
		// Read on each click, since the strategy may have changed since the view was set up.
		// Example: current is INTELLIGENT; tapping GENERAL opens NormalSettingActivity for
		// GENERAL, while tapping INTELLIGENT opens its settings screen.
		int currentStategy = mStragetyManager.getStrategy();
		switch (index) {
		case OptimizationView.GENERAL_MODE:
			if(currentStategy != Strategy.GENERAL.getValue()) {
				changeModeNormal(Strategy.GENERAL.getValue());
			} else {
				ActivityJumpHelper.showSelectedActivity(getBaseContext(),BaseIntent.ActivityViewIntent.ACTION_SHOW_GENERALMODE_SETTING);
			}
			break;
		case OptimizationView.INTELLIGENT_MODE:
			if(currentStategy != Strategy.INTELLIGENT.getValue()) {
				changeModeNormal(Strategy.INTELLIGENT.getValue());
			} else {
				ActivityJumpHelper.showSelectedActivity(getBaseContext(),BaseIntent.ActivityViewIntent.ACTION_SHOW_INTELLIGENT_SETTING);
			}
			break;
		case OptimizationView.SUPER_MODE:
			if(currentStategy != Strategy.SUPER.getValue()) {
				changeModeSuper();
			} else {
				ActivityJumpHelper.showSelectedActivity(getBaseContext(),BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER);
			}
			break;
		case OptimizationView.ADVANCED_MODE:
			if(currentStategy != Strategy.ADVANCED.getValue()) {
				changeModeAdvanced();
			} else {
				ActivityJumpHelper.showSelectedActivity(getBaseContext(), BaseIntent.ActivityViewIntent.ACTION_SHOW_ADVANCED_SETTING);
			}
			break;
	    // Normal mode always goes through the dialog, even when it is already current; the dialog
	    // then does nothing.
	    case OptimizationView.NORMAL_MODE:
                showNormalModeDialog();
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Shared by general and intelligent; settingValue decides which strategy's values
	 * NormalSettingActivity loads and later applies.
	 */
	private void changeModeNormal(int settingValue) {
		Intent showNormalSetting = new Intent();
		showNormalSetting.setClass(getBaseContext(), NormalSettingActivity.class);
		showNormalSetting.putExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY, settingValue);
		showNormalSetting.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		startActivity(showNormalSetting);
	}

	private void changeModeAdvanced() {
		Intent intentAdvance = new Intent();
		intentAdvance.setClass(getBaseContext(), AdvancedSettingActivity.class);
		// Unlike the super-mode path, the advanced values are loaded here and handed over as an
		// extra.
		SettingValues settingValues = SettingValues.loadSettingValues(Strategy.ADVANCED);
		intentAdvance.putExtra(BaseIntent.EXTRA_ADVANCED_SET_VALUES, settingValues);
		intentAdvance.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		startActivity(intentAdvance);
		
	}
	
	private void changeModeSuper() {
		Intent intentSuperMode = new Intent();
		intentSuperMode.setClass(getBaseContext(), SuperPowerActivity.class);
		intentSuperMode.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
		startActivity(intentSuperMode);
	}

	/**
	 * Clears the wifi and mobile manual-off flags kept in ConfigManager.
	 */
	private void resetAllManualState() {
		ConfigManager configManager = ConfigManager.getInstance();
		configManager.setWifiManualOff(false);
		configManager.setMobileManualOff(false);
	}

	private static void restoreWIFIState(Context context) {
		DeviceControler.enableWifi(context);
	}

	private static void restoreMobileState(Context context) {
		DeviceControler.enableMobileNetwork(context);
	}

	private void showNormalModeDialog() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(OptimizationActivity.this);
		builder.setMessage(R.string.dialog_message_hp);
		builder.setTitle(Strategy.NORMAL.getStrategyName());
		builder.setIcon(R.drawable.pop_list);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Checked again at confirm time, so confirming while already in normal mode
				// neither restores radios nor shows a toast.
				int currentStragety = mStragetyManager.getStrategy();
				if(currentStragety != Strategy.NORMAL.getValue()) {
					// Wifi and mobile data are re-enabled first, then the view is marked, then the
					// normal strategy is executed.
					OptimizationActivity.restoreWIFIState(getBaseContext());
					OptimizationActivity.restoreMobileState(getBaseContext());
					mOptimizationView.updateSelectedModeView(OptimizationView.NORMAL_MODE);
					mStragetyManager.executeStragety(Strategy.NORMAL.getValue(), true);
					//Toast the notification
					String toastInfo = new StringBuilder(getString(Strategy.NORMAL.getStrategyName())).append(" ").append(getString(R.string.mode_applay_toast)).toString();
					Toast.makeText(getBaseContext(), toastInfo, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	/**
	 * Switches to the given strategy, restoring wifi and mobile data first,
	 * if it differs from the current one.
	 * @param settingValue The value of the strategy to apply.
	 */
	public static void changeMode(Context context, final int settingValue) {
		// Static so NormalSettingActivity can call it with only a context. It runs the same steps
		// as the normal-mode dialog but does not touch the view. Example: current GENERAL and
		// settingValue GENERAL means nothing happens.
		StrategyManager stragetyManager = StrategyManager.getInstance();
		int currentStragety = stragetyManager.getStrategy();
		if(currentStragety != settingValue) {
			OptimizationActivity.restoreWIFIState(context);
			OptimizationActivity.restoreMobileState(context);
			stragetyManager.executeStragety(settingValue, true);
		}
	}
	/**
	 * This receiver is used for monitoring the mode change.
	 */
	@Deprecated
	private final BroadcastReceiver mModeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int currentStragety = mStragetyManager.getStrategy();
			if(action.equals(MODE_CHANGED_ACTION)) {
				int newStrategy = intent.getIntExtra(MODE_CHANGED_EXTRA, currentStragety);
				if(currentStragety != newStrategy) {
					OptimizationActivity.restoreWIFIState(getBaseContext());
					OptimizationActivity.restoreMobileState(getBaseContext());
					if(newStrategy == Strategy.NORMAL.getValue()) {
					    mOptimizationView.updateSelectedModeView(OptimizationView.NORMAL_MODE);
					} else if (newStrategy == Strategy.GENERAL.getValue()) {
						mOptimizationView.updateSelectedModeView(OptimizationView.GENERAL_MODE);
					} else if (newStrategy == Strategy.ADVANCED.getValue()) {
						mOptimizationView.updateSelectedModeView(OptimizationView.ADVANCED_MODE);
					} else if (newStrategy == Strategy.SUPER.getValue()) {
						mOptimizationView.updateSelectedModeView(OptimizationView.SUPER_MODE);
					} else if (newStrategy == Strategy.INTELLIGENT.getValue()) {
						mOptimizationView.updateSelectedModeView(OptimizationView.INTELLIGENT_MODE);
					} 
					mStragetyManager.executeStragety(newStrategy, true);
				}
			}
		}
	};
	
	
}
