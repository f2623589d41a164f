/*
 * Receives system broadcasts for boot, Wi-Fi state, network state, Bluetooth state, battery
 * changes and mobile data state. Most of them become an Action passed to the schedule manager's
 * refreshNotificationSchedule. Boot re-applies the saved strategy, and battery changes only store
 * the level and status on BaseService. Wi-Fi being enabled does not report a connection directly;
 * it starts a WIFIConnectMonitor, and this receiver's listener later reports success or failure.
 * init runs at the start of every onReceive, so the manager fields are set before any branch reads
 * them.
 */
package com.sys.battery.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.google.utils.LogHelper;
import com.sys.battery.core.Phone.DataState;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.manager.WIFIConnectMonitor;
import com.sys.battery.model.Action;

public class BootReceiver extends BroadcastReceiver {
	private final String TAG = BootReceiver.class.getSimpleName();
	private ScheduleManager mScheduleManager;
	private StrategyManager mStrategyManager;

	/**
	 * Both callbacks use mScheduleManager, which init sets on this receiver before startMonitor is
	 * ever called.
	 */
	private final WIFIConnectMonitor.WIFIConnectListener mWifiConnectListener = new WIFIConnectMonitor.WIFIConnectListener() {
		@Override
		public void onConnectSuccess() {
			mScheduleManager.refreshNotificationSchedule(Action.WIFIConnected);
		}

		@Override
		public void onConnectFail() {
			mScheduleManager.refreshNotificationSchedule(Action.WIFIConnectFail);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Must come first, since most branches below call mScheduleManager without a null check.
		init();
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// Boot uses its own freshly initialised StrategyManager rather than the field, then
			// runs the strategy that is already stored.
			StrategyManager strategyManager = StrategyManager.init(context);
			int strategy = strategyManager.getStrategy();
			strategyManager.executeStragety(strategy, false);
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			/**
			 * WIFI_STATE_DISABLED : 0x00000001; WIFI_STATE_DISABLING :
			 * 0x00000000; WIFI_STATE_ENABLED : 0x00000003; WIFI_STATE_ENABLING
			 * : 0x00000002; WIFI_STATE_UNKNOWN : 0x00000004;
			 */
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			TrackManager trackManager = TrackManager.getInstance();
			// A missing extra gives -1, which falls to default and does nothing. The disabling and
			// enabling transitional states are ignored here.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				trackManager.recordAction("[WIFI State] = WIFI_STATE_DISABLED");
				mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
				break;
			case WifiManager.WIFI_STATE_ENABLING:// Process in WIFI Connect
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				trackManager.recordAction("[WIFI State] = WIFI_STATE_ENABLED");
				// A new monitor is created for each enabled broadcast, and all of them report to
				// the same listener.
				WIFIConnectMonitor wifiConnectMonitor = new WIFIConnectMonitor(
						context);
				wifiConnectMonitor.startMonitor(mWifiConnectListener);
				break;
			// An unknown state is reported the same way as disabled, but without a track record.
			case WifiManager.WIFI_STATE_UNKNOWN:// this is rare.
				mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
				break;
			default:
				break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			LogHelper.d(TAG, "networkInfo = " + networkInfo);
			// Only Wi-Fi and mobile types are handled. Any state other than CONNECTED, including
			// CONNECTING, is reported as disconnected.
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					boolean connected = networkInfo.getState() == State.CONNECTED ? true
							: false;
					if (connected) {
						mScheduleManager.refreshNotificationSchedule(Action.WIFIConnected);
					} else {
						mScheduleManager.refreshNotificationSchedule(Action.WIFIDisconnected);
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					boolean connected = networkInfo.getState() == State.CONNECTED ? true
							: false;
					if (connected) {
						mScheduleManager.refreshNotificationSchedule(Action.MobileDataConnected);
					} else {
						mScheduleManager.refreshNotificationSchedule(Action.MobileDataDisconnected);
					}
				}
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			/**
			 * STATE_OFF : 0x0000000a; STATE_ON : 0x0000000c; STATE_TURNING_OFF
			 * : 0x0000000d; STATE_TURNING_ON : 0x0000000b;
			 */
			int bluetoothState = intent.getIntExtra(
					BluetoothAdapter.EXTRA_STATE, -1);
			switch (bluetoothState) {
			case BluetoothAdapter.STATE_ON:
				TrackManager.getInstance().recordAction("[Bluetooth State] = STATE_ON");
				mScheduleManager.refreshNotificationSchedule(Action.BluetoothEnabled);
				break;
			case BluetoothAdapter.STATE_OFF:
				TrackManager.getInstance().recordAction("[Bluetooth State] = STATE_OFF");
				mScheduleManager.refreshNotificationSchedule(Action.BluetoothDisabled);
				break;
			default:
				break;
			}
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// Missing extras default to 0. These values are only stored, and no notification
			// refresh is triggered from this branch.
			int status = intent
					.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			BaseService.setBatteryLevel(level);
			BaseService.setBatteryStatus(status);
		} else if ("android.intent.action.ANY_DATA_STATE".equals(action)
				|| "android.net.wifi.STATE_CONNECTED_CHANGE".equals(action)) {
			// Both action strings are parsed the same way. Only CONNECTED and DISCONNECTED map to
			// actions, and any other data state is ignored.
			DataState mobileDataState = Phone.getMobileDataState(intent);
			switch (mobileDataState) {
			case CONNECTED:
				mScheduleManager.refreshNotificationSchedule(Action.MobileDataConnected);
				break;
			case DISCONNECTED:
				mScheduleManager.refreshNotificationSchedule(Action.MobileDataDisconnected);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each manager is fetched once per receiver instance and reused after that.
	 */
	private void init() {
		if (mScheduleManager == null) {
			mScheduleManager = ScheduleManager.getInstance();
		}
		if (mStrategyManager == null) {
			mStrategyManager = StrategyManager.getInstance();
		}
	}
}
