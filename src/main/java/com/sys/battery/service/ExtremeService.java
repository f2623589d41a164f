/*
 * Runs the "SUPER" power-saving strategy as a long-lived service that keeps the radios off unless
 * they are clearly in use. A traffic watchdog records received bytes and re-checks them after a
 * set time. If too little traffic flowed, it turns Wi-Fi and mobile data off; otherwise it
 * re-arms. App-launch, app-close and screen callbacks from AppDetectedService re-arm the watchdog,
 * or restore the network for internet apps according to their stored state. Auto-brightness is
 * started and stopped through BrightnessManager, driven by the saved strategy and by broadcast
 * actions. Work that touches the UI or devices is posted to mHandler, so it runs on the service's
 * main looper.
 */
package com.sys.battery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.battery.savior.utils.HomeIntentUtil;
import com.google.utils.LogHelper;
import com.telnotra.net.utils.TrafficStats;
import com.sys.battery.activity.AppLaunchDialogActivity;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.LocalAppScaner;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.model.InternetApp;
import com.sys.battery.model.TrafficThreshold;

public class ExtremeService extends AppDetectedService {

	private static final int MSG_LANUCN_INTERNET_DIALOG = 0;
	private static final int MSG_DISCONNECT_NETWORK = 1;
	private static final int MSG_CONNECT_NETWORK = 2;
	private static final int MSG_SHOW_IGNORE_TIPS = 3;
	private static final int MSG_BRIGHTNESS_CHANGE = 4;

	public final static String ACTION_RADIO_ENABLE = "com.battery.super.radio_enable";
	public final static String EXTRA_ENABLE = "radio_enable";

	public final static String ACTION_START_BRIGHTNESS_SERVER = "com.battery.super.outer_start";
	public final static String ACTION_STOP_BRIGHTNESS_SERVER = "com.battery.super.outer_stop";

	private final boolean flag = true;
	/**
	 * Created in a field initializer, so it binds to the thread that builds the service and
	 * handles device changes, dialogs and toasts there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BRIGHTNESS_CHANGE:
				final Bundle extras = msg.getData();
				if (extras != null) {
					final int currentBrightness = extras.getInt(BaseIntent.EXTRA_BRIGHTNESS, 0);
					DeviceControler.setBrightness(getBaseContext(),currentBrightness);
				}
				break;
			case MSG_LANUCN_INTERNET_DIALOG:
				final Bundle data = msg.getData();
				if (data != null) {
					final String packageName = data.getString(BaseIntent.EXTRA_PACKAE_NAME);
					final long launchTime = data.getLong(BaseIntent.EXTRA_LAUNCH_TIME, 0);
					startAppLaunchDialog(packageName, launchTime);
				}
				break;
			case MSG_DISCONNECT_NETWORK:
				long netTraffic = getTotalTraffic();
				TrackManager trackManager = TrackManager.getInstance();
				// Example: a threshold of 50000 bytes per 60000 ms with 80000 bytes received
				// re-arms the check and leaves the radios on; 30000 bytes goes to the else branch
				// and turns both radios off.
				if (netTraffic > mTrafficData) {

					trackManager.recordAction("Detected [Traffic]="
							+ TrafficThreshold.formatThreshold(netTraffic,
									mTrafficTime) + " > "
							+ TrafficThreshold.formatThreshold(mTrafficData,
									mTrafficTime));
					// Despite its name this only takes a new byte baseline and schedules the next
					// check; the network stays connected.
					disconnectNetwork();
				} else {
					trackManager.recordAction("Detected [Traffic]="
							+ TrafficThreshold.formatThreshold(netTraffic,
									mTrafficTime) + " <= "
							+ TrafficThreshold.formatThreshold(mTrafficData,
									mTrafficTime));
					DeviceControler.disableWifi(getBaseContext());
					DeviceControler.disableMobileNetwork(getBaseContext());
				}
				break;
			case MSG_CONNECT_NETWORK:
				final Context context = getBaseContext();
				DeviceControler.enableWifi(context);
				DeviceControler.enableMobileNetwork(context);
				Toast.makeText(context, R.string.connecting_tips,
						Toast.LENGTH_LONG).show();
				break;
			case MSG_SHOW_IGNORE_TIPS:
				final Bundle dataIgnore = msg.getData();
				if (dataIgnore != null) {
					String pkgname = dataIgnore.getString(BaseIntent.EXTRA_PACKAE_NAME);
					Toast.makeText(
							getBaseContext(),
							getString(
									R.string.ignore_tips,
									BaseActivity.getAppName(getBaseContext(),
											pkgname)), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	private long mPreTraffic;
	private String mCurrentPackage;
	private DataManager mDataManager;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The extra defaults to true, so a broadcast without it turns auto-brightness on.
			if (ACTION_RADIO_ENABLE.equals(action)) {
				final boolean isAutoBrightnessEnable = intent.getBooleanExtra(
						EXTRA_ENABLE, true);
				if (isAutoBrightnessEnable) {
					turnOnBrightness();
				} else {
					mBrightnessManager.stopBrightnessServer();
				}
			} else if (ACTION_START_BRIGHTNESS_SERVER.equals(action)) {
				// Start and stop requests are ignored until onStart has run; when handled, the
				// choice is committed to Strategy.SUPER so later unlocks follow it.
				if (isServiceRunning) {
					Strategy.SUPER.setBatteryBrightnessEnable(true);
					Strategy.SUPER.commit(getBaseContext());
					turnOnBrightness();
				}
			} else if (ACTION_STOP_BRIGHTNESS_SERVER.equals(action)) {
				if (isServiceRunning) {
					Strategy.SUPER.setBatteryBrightnessEnable(false);
					Strategy.SUPER.commit(getBaseContext());
					mBrightnessManager.stopBrightnessServer();
				}
			}

		}

	};
	/**
	 * Byte threshold for one watchdog period; it stays 0, or keeps its earlier value, when the
	 * strategy has no threshold.
	 */
	private long mTrafficData;

	/**
	 * Watchdog period in milliseconds, used directly as the message delay; at 0 the check fires at
	 * once.
	 */
	private long mTrafficTime;
	private BrightnessManager mBrightnessManager;
	private final BrightnessManager.BrightnessListener mBrightnessListener = new BrightnessManager.BrightnessListener() {

		@Override
		public void onBrightnessOff() {
			LogHelper.d("Brightness Manager", "brightness control off");
			TrackManager.getInstance().recordAction("brightness control off");
		}

		@Override
		public void onBrightnessOn() {
			LogHelper.d("Brightness Manager", "brightness control on");
			TrackManager.getInstance().recordAction("brightness control on");
		}

		@Override
		public void onLightSensorNotAvaiable() {
			LogHelper.d("Brightness Manager", "light sensor not available.");
			TrackManager.getInstance().recordAction("light sensor not available.");
		}

		@Override
		public void onUpdateBrightness(int value) {
			// Sensor-driven updates may come from BrightnessManager's own thread; posting moves
			// the setBrightness call onto mHandler.
			final Message msg = mHandler.obtainMessage(MSG_BRIGHTNESS_CHANGE);
			final Bundle data = new Bundle();
			data.putInt(BaseIntent.EXTRA_BRIGHTNESS, value);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	};
	private boolean isRecoveringNetworkState;
	private boolean isServiceRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		isRecoveringNetworkState = false;
		mDataManager = DataManager.getInstance();
		mBrightnessManager = BrightnessManager.getInstance();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		if(null == wm){
			Toast.makeText(this, "Null", Toast.LENGTH_SHORT).show();
		}
		registerReceiver();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Repeat start commands do not reinitialise the service unless they carry
		// EXTRA_FORCE_START, as sent by startService(context, true).
		if (!isServiceRunning) {
			initService(intent);
			isServiceRunning = true;
		} else {
			if (intent != null) {
				final boolean isForceStart = intent.getBooleanExtra(
						BaseIntent.EXTRA_FORCE_START, false);
				if (isForceStart) {
					initService(intent);
				}
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Pending watchdog, dialog, tip and brightness messages are dropped so none runs against a
		// destroyed service.
		super.onDestroy();
		unRegisterReceiver();
		if(LogHelper.isDebug()){	
		TrackManager.getInstance().recordAction(
				"Stop [" + getString(Strategy.SUPER.getStrategyName()) + "]!");
		}
		mBrightnessManager.stopBrightnessServer();
		mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
		mHandler.removeMessages(MSG_LANUCN_INTERNET_DIALOG);
		mHandler.removeMessages(MSG_SHOW_IGNORE_TIPS);
		mHandler.removeMessages(MSG_BRIGHTNESS_CHANGE);
		isServiceRunning = false;
	}

	private void registerReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_RADIO_ENABLE);
		intentFilter.addAction(ACTION_START_BRIGHTNESS_SERVER);
		intentFilter.addAction(ACTION_STOP_BRIGHTNESS_SERVER);
		registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	private void initService(Intent intent) {
		TrackManager.getInstance().recordAction(
				"Start [" + getString(Strategy.SUPER.getStrategyName()) + "]!");
		// Thresholds are reloaded on every (re)initialisation, so a forced start picks up changed
		// strategy settings.
		final TrafficThreshold threshold = Strategy.SUPER.getTrafficThreshold();
		if (threshold != null) {
			mTrafficData = threshold.mTraffic;
			mTrafficTime = threshold.mDuration;
		}
		// Arms the first watchdog period right away, so the radios go off after mTrafficTime
		// unless enough traffic flows.
		disconnectNetwork();
		final boolean isBrightnessOn = Strategy.SUPER
				.isBatteryBrightnessEnable();
		if (isBrightnessOn) {
			turnOnBrightness();
		}
	}

	private void turnOnBrightness() {
		final float percentage = Strategy.SUPER.getBatteryBrightnessVaule();
		mBrightnessManager.startBrightnessServer(percentage, mBrightnessListener);
	}

	private void disconnectNetwork() {
		try {
			// The baseline is taken every time the check is armed, so each check measures only
			// bytes received since then.
			mPreTraffic = TrafficStats.getTotalRxBytesInSafeMode();
			// Removing first keeps a single pending check; every re-arm restarts the full period.
			mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
			mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT_NETWORK,
					mTrafficTime);
			TrackManager.getInstance().recordAction(
					"Disconnect [WIFI][Mobile Data] in " + mTrafficTime /1000
							+ "s");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private long getTotalTraffic() {
		long currentTraffic = TrafficStats.getTotalRxBytesInSafeMode();
		// The delta is counted from the last baseline, which is then advanced, so every call
		// measures a fresh interval.
		long totalTrafic = currentTraffic - mPreTraffic;
		TrackManager.getInstance().recordAction(
				"currentTraffic=" + currentTraffic + ",totalTrafic="
						+ totalTrafic);
		mPreTraffic = currentTraffic;
		return totalTrafic;
	}

	@Override
	public void onAppClose(String packageName, long time) {
		// Events about this app itself are ignored; otherwise the closed app is remembered and the
		// watchdog restarts.
		if (!getPackageName().equals(packageName)) {
			TrackManager.getInstance().recordAction(
					"Detected [App Close],[package]=" + packageName);
			disconnectNetwork();
			mCurrentPackage = packageName;
		}
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		TrackManager.getInstance().recordAction("Screen [OFF]");
		// With the screen off the watchdog is re-armed, so an idle screen leads to disconnection
		// once the period passes, and brightness control stops.
		disconnectNetwork();
		mBrightnessManager.stopBrightnessServer();
	}

	private void recoverNetworkState() {
		// Guards against re-entry; the flag is cleared before returning, so it only covers nested
		// calls made during the same call.
		if (!isRecoveringNetworkState) {
			isRecoveringNetworkState = true;
			// Unlocking back into a non-home app is treated as a fresh launch of that app; on the
			// home screen only the watchdog restarts.
			if (!HomeIntentUtil.isHomePackage(mCurrentPackage)) {
				handleAppLaunch(mCurrentPackage, System.currentTimeMillis());
			} else {
				disconnectNetwork();
			}
			isRecoveringNetworkState = false;
		}
	}

	@Override
	public void onScreenUnlocked() {
		super.onScreenUnlocked();
		TrackManager.getInstance().recordAction("Screen [unlocked]");
		recoverNetworkState();
		final boolean isAutoBrightnessEnable = Strategy.SUPER
				.isBatteryBrightnessEnable();
		if (isAutoBrightnessEnable) {
			turnOnBrightness();
		}
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		// A screen-on while locked is ignored here; the later unlock callback does the same
		// recovery.
		if (!DeviceControler.isScreenLocked(getBaseContext())) {
			TrackManager.getInstance().recordAction(
					"Screen [on],and [unlocked]!");
			recoverNetworkState();
			final boolean isAutoBrightnessEnable = Strategy.SUPER
					.isBatteryBrightnessEnable();
			if (isAutoBrightnessEnable) {
				turnOnBrightness();
			}
		}
	}

	private void handleAppLaunch(String packageName, long launchTime) {
		if (!getPackageName().equals(packageName)) {
			// The pending check is cancelled before the early returns, so launching any other app
			// stops the watchdog even when nothing else is done.
			mHandler.removeMessages(MSG_DISCONNECT_NETWORK);
			final Context context = getBaseContext();
			//stop procedure for those who aren't internet app
			final boolean isInternetPackage = LocalAppScaner
					.isInternetPackage(context, packageName);
			if (!isInternetPackage) {
				return;
			}

			// stop procedure for those who is already network accessible
			final boolean isWifiConnected = DeviceControler
					.isWifiConnected(context);
			// An app that already has Wi-Fi or mobile data needs neither a dialog nor a reconnect.
			if (isWifiConnected
					|| DeviceControler.isMobileNetworkConnected(context)) {
				return;
			}

			final InternetApp internetApp = mDataManager
					.queryInternetAppByPkgName(packageName);
			// Apps with no stored record get no action and do not become mCurrentPackage.
			if (internetApp != null) {
				TrackManager.getInstance().recordAction(
						"Detected [App Launch],[package]=" + packageName);
				// NEED_CONFIRM shows the launch dialog, ALLOW_NETWORK turns both radios on, and
				// IGNORE only shows a toast naming the app.
				if (internetApp.getAppState() == InternetApp.STATE_NEED_CONFIRM) {
					final Message msg = mHandler
							.obtainMessage(MSG_LANUCN_INTERNET_DIALOG);
					final Bundle data = new Bundle();
					data.putString(BaseIntent.EXTRA_PACKAE_NAME, packageName);
					data.putLong(BaseIntent.EXTRA_LAUNCH_TIME, launchTime);
					msg.setData(data);
					mHandler.sendMessage(msg);
				} else if (internetApp.getAppState() == InternetApp.STATE_ALLOW_NETWORK) {
					mHandler.sendEmptyMessage(MSG_CONNECT_NETWORK);
				} else if (internetApp.getAppState() == InternetApp.STATE_IGNORE) {
					final Message msg = mHandler
							.obtainMessage(MSG_SHOW_IGNORE_TIPS);
					final Bundle data = new Bundle();
					data.putString(BaseIntent.EXTRA_PACKAE_NAME, packageName);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				mCurrentPackage = packageName;
			}
		}
	}

	@Override
	public void onAppLaunch(String packageName, long launchTime) {
		handleAppLaunch(packageName, launchTime);
	}

	private void startAppLaunchDialog(String packageName, long launchTime) {
		final Intent intent = new Intent(getBaseContext(),
				AppLaunchDialogActivity.class);
		intent.putExtra(BaseIntent.EXTRA_PACKAE_NAME, packageName);
		intent.putExtra(BaseIntent.EXTRA_LAUNCH_TIME, launchTime);
		// Needed because the activity is started from a service context, which has no task of its
		// own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * With force true an already running service reinitialises; with false only the first start
	 * does.
	 */
	public static void startService(Context context, boolean force) {
		final Intent intent = new Intent(context, ExtremeService.class);
		intent.putExtra(BaseIntent.EXTRA_FORCE_START, force);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		final Intent intent = new Intent(context, ExtremeService.class);
		context.stopService(intent);
	}
	
}
