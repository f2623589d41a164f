/*
 * Splash step run before the home screen. onCreate scans installed apps when LocalAppScaner asks
 * for it; when the scan completes, or at once otherwise, updateStrategy runs version migrations by
 * comparing the stored and installed versionCode. Then initStrategy initializes and executes the
 * saved strategy and posts a message that opens HomePageActivity after one second. onDestroy
 * removes that message so a destroyed splash does not launch the home screen.
 */
package com.sys.battery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.battery.savior.utils.HomeIntentUtil;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.LocalAppScaner;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyLoader;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;

import java.util.List;

public class LoadingActivity extends BaseActivity{
	private static final int MSG_START_MAIN = 0;
	/**
	 * versionCode thresholds; a migration runs when an upgrade crosses one of them.
	 */
	private static int VERSION_CODE_V200 = 5;
	private static int VERSION_CODE_V251 = 13;
	private static int VERSION_CODE_V300 = 20;
	private static int VERSION_CODE_V304 = 24;
	private static int VERSION_CODE_V310 = 25;
	
	/**
	 * Only scan completion matters: it continues startup through updateStrategy.
	 */
	private final LocalAppScaner.LocalAppScanListener mLocalAppScanListener = new LocalAppScaner.LocalAppScanListener() {
		@Override
		public void onScanningApp(InternetApp localAppInfo, int index, int count) {
		}
		
		@Override
		public void onScanComplete(List<InternetApp> appList) {
			updateStrategy();
		}
		
		@Override
		public void onScanBegin() {
		}
	};
	
	// Starts the main screen once the loading delay has passed.
	private final Handler mHandler =  new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case MSG_START_MAIN:
                gotoMainActivity();
    			break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadInstalledApps();
    }
    
    /**
     * Migrations run only when the installed code is above the stored one. For example, stored 13
     * and installed 25: the first two checks fail because 13 is already at least 5 and 13; the
     * third passes because 13 lies in 5 to 24 and 25 is at least 25, so updateApk runs. Stored 3
     * and installed 20 instead copies the profile and resets the notice flag.
     */
    private void updateStrategy() {
        int currentVerCode = getCurrentVersionCode();
        ConfigManager configManager = ConfigManager.getInstance();

        int preVerCode = configManager.getPreVersionCode();
        if (currentVerCode > preVerCode) {
            if (preVerCode < VERSION_CODE_V200 && currentVerCode >= VERSION_CODE_V200) {
                updateStrategyProfile();
            }

            if (preVerCode < VERSION_CODE_V251 && currentVerCode >= VERSION_CODE_V251) {
                configManager.setEverShowNotice(false);
            }
            
            if (preVerCode >= VERSION_CODE_V200 && preVerCode <= VERSION_CODE_V304
                    && currentVerCode >= VERSION_CODE_V310) {
                StrategyLoader.updateApk(this.getBaseContext());
            }
            
            // Storing the new code makes each migration run once per upgrade.
            configManager.setPreVersionCode(currentVerCode);
        }

        // Runs on every launch, whether or not a migration happened.
        initStrategy();
    }
    
    /**
     * loadStrategy runs first so the ADVANCED strategy starts from its saved state; each
     * AdvancedSetting value is then copied over and saved with commit.
     */
    private void updateStrategyProfile() {
    	Strategy advancedStrategy = Strategy.ADVANCED;
		Context context = getBaseContext();

		advancedStrategy.loadStrategy(context);
		final AdvancedSetting advancedSetting = AdvancedSetting.getInstance();
		advancedStrategy.setAutoSyncControlEnable(advancedSetting.isAutoSyncControlEnable());
		advancedStrategy.setBatteryControlEnable(advancedSetting.isBatteryControlEnable());
		advancedStrategy.setBatteryThreshold(advancedSetting.getBatteryThreshold());
		advancedStrategy.setBluetoothControlEnable(advancedSetting.isBluetoothControlEnable());
		advancedStrategy.setMobileControlEnable(advancedSetting.isMobileControlEnable());

		advancedStrategy.setNightScheduleEndHour(advancedSetting.getNightScheduleEndHour());
		advancedStrategy.setNightScheduleStartHour(advancedSetting.getNightScheduleStartHour());
		advancedStrategy.setNightScheduleDelayTime(advancedSetting.getNightScheduleDelayTime());
		advancedStrategy.setNightScheduleEnable(advancedSetting.isNightScheduleEnable());

		advancedStrategy.setScheduleDuration(advancedSetting.getScheduleDuration());
		advancedStrategy.setScheduleEnable(advancedSetting.isScheduleEnable());
		advancedStrategy.setScheduleInterval(advancedSetting.getScheduleInterval());

		advancedStrategy.setScreenActionEnable(advancedSetting.isScreenActionEnable());
		advancedStrategy.setScreenBrightnessControlEnable(advancedSetting
				.isScreenBrightnessControlEnable());
		advancedStrategy.setScreenBrightnessValue(advancedSetting.getScreenBrightnessValue());
		advancedStrategy.setScreenTimeoutControlEnable(advancedSetting
				.isScreenTimeoutControlEnable());
		advancedStrategy.setScreenTimeoutValue(advancedSetting.getScreenTimeoutValue());

		advancedStrategy.setTrafficEnable(advancedSetting.isTrafficEnable());
		advancedStrategy.setTrafficThreshold(advancedSetting.getTrafficThreshold());
		advancedStrategy.setWifiControlEnable(advancedSetting.isWifiControlEnable());

		advancedStrategy.commit(context);
    }

	/**
	 * Returns 0 if the package lookup fails, so no migration runs when the stored code is 0 or
	 * higher.
	 */
	private int getCurrentVersionCode() {
		int verCode = 0;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			verCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return verCode;
	}
	
    private void initStrategy() {
    	HomeIntentUtil.initHomePackages(this.getBaseContext());
    	
    	StrategyManager mStrategyManager = StrategyManager.init(
				this.getBaseContext());
		int mStrategyType = mStrategyManager.getStrategy();

		mStrategyManager.executeStragety(mStrategyType, false);
		// show loading screen for 1s
		mHandler.sendEmptyMessageDelayed(MSG_START_MAIN,1000);
    }
	/**
	 * Scan installed applications if needed, then update the strategy.
	 */
	private void loadInstalledApps() {
		LocalAppScaner localAppScaner = new LocalAppScaner(this);
		// With no scan needed, startup goes straight to updateStrategy; otherwise the listener
		// calls it after the scan.
		if (localAppScaner.shouldScan()) {
			localAppScaner.setScanListener(mLocalAppScanListener);
			localAppScaner.scanInstalledApp();
		} else {
			updateStrategy();
		}
	}
	
    private void gotoMainActivity(){
		// Skips the launch if the splash is already finishing, so a late message cannot open a
		// second home screen.
		if (!LoadingActivity.this.isFinishing()) {
			Intent mIntent = new Intent(LoadingActivity.this, HomePageActivity.class);
			startActivity(mIntent);
			finish(); // finish loading activity.
		}
    }
	
	@Override
	protected void onDestroy() {
		// Drops a pending start message so the home screen is not opened after this activity is
		// destroyed.
		mHandler.removeMessages(MSG_START_MAIN);
		super.onDestroy();
	}
}
