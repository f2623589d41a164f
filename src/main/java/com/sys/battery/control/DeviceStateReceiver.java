/*
 * Receives system broadcasts for Bluetooth and Wi-Fi switch state, screen off, on and unlock,
 * battery level, charger plug and mobile data, and fans each one out to whichever optional
 * listeners have been set. Bluetooth, Wi-Fi and power events go both to a specific listener and to
 * the general phone-state listener, which only gets settled on/off states. register and unregister
 * share an isRegistered flag so each is safe to repeat.
 */
package com.sys.battery.control;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.sys.battery.core.Phone;
import com.sys.battery.listener.BatteryStateListener;
import com.sys.battery.listener.BluetoothStateListener;
import com.sys.battery.listener.OnReceivePhoneStateListener;
import com.sys.battery.listener.PowerPlugListener;
import com.sys.battery.listener.ScreenActionListener;
import com.sys.battery.listener.WifiStateListener;
import com.sys.battery.manager.WIFIConnectManager;

/**
 * App涉及的所有底层硬件的开关状态和亮灭屏状态改变广播接收器
 *
 */
public class DeviceStateReceiver extends BroadcastReceiver {

	/** 用于监听手机状态 */
	private OnReceivePhoneStateListener mPhoneStateListener;
	/**
	 * Each listener is optional; while it is null its events are dropped.
	 */
	private WifiStateListener mWifiStateListener;
	private BluetoothStateListener mBluetoothStateListener;
	private ScreenActionListener mScreenActionListener;
	private BatteryStateListener mBatteryStateListener;
	private PowerPlugListener mPowerPlugListener;

	/** 是否已注册广播 */
	private boolean isRegistered = false;
	/**
	 * Bridges reconnect results from WIFIConnectManager to the Wi-Fi listener, reading the field
	 * at callback time so a later setter call takes effect.
	 */
	private WIFIConnectManager.WIFIReConnectListener mWifiReConnectListener = new WIFIConnectManager.WIFIReConnectListener() {
		@Override
		public void onConnectSuccess() {
			if (mWifiStateListener != null) {
				mWifiStateListener.onWifiConnected(true);
			}
		}

		@Override
		public void onConnectFail() {
			if (mWifiStateListener != null) {
				mWifiStateListener.onWifiConnected(false);
			}
		}

		@Override
		public void onReConnect(int restCount) {
			if (mWifiStateListener != null) {
				mWifiStateListener.onWifiReConnect(restCount);
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { // 获取蓝牙开关状态
			// -1 is the fallback when the extra is missing and matches no case below.
			int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			if (mBluetoothStateListener != null) {
				switch (bluetoothState) {
					case BluetoothAdapter.STATE_OFF:
						mBluetoothStateListener.onBluetoothOFF();
						break;

					case BluetoothAdapter.STATE_TURNING_ON:
						mBluetoothStateListener.onBluetoothTurnningOn();
						break;

					case BluetoothAdapter.STATE_ON:
						mBluetoothStateListener.onBluetoothON();
						break;

					case BluetoothAdapter.STATE_TURNING_OFF:
						mBluetoothStateListener.onBluetoothTurnningOff();
						break;

					default:
						break;
				}
			}

			// Turning-on and turning-off states are skipped here; only final on and off are
			// reported.
			if (mPhoneStateListener != null) {
				switch (bluetoothState) {
					case BluetoothAdapter.STATE_OFF:
						mPhoneStateListener.onBluetoothStateChanged(false);
						break;

					case BluetoothAdapter.STATE_ON:
						mPhoneStateListener.onBluetoothStateChanged(true);
						break;

					default:
						break;
				}
			}

		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// 获取wifi开关状态
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

			if (mWifiStateListener != null) {
				switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLING:
						mWifiStateListener.onWifiDisconnecting();
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						mWifiStateListener.onWifiDisConnected();
						break;
					// Enabled is not reported directly: the reconnect listener is installed and
					// the connect result later arrives through onConnectSuccess or onConnectFail.
					// This runs only when a Wi-Fi listener is set.
					case WifiManager.WIFI_STATE_ENABLED:
						WIFIConnectManager wifiMonitor = WIFIConnectManager.getInstance();
						wifiMonitor.setOnConnectListener(mWifiReConnectListener);
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						mWifiStateListener.onWifiConnecting();
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						mWifiStateListener.onWifiStateUnknown();
						break;
					default:
						break;
				}
			}

			// The phone listener gets enabled immediately, without waiting for the connect result.
			if (mPhoneStateListener != null) {
				switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						mPhoneStateListener.onWifiStateChanged(false);
						break;

					case WifiManager.WIFI_STATE_ENABLED:
						mPhoneStateListener.onWifiStateChanged(true);
						break;

					default:
						break;
				}
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (mScreenActionListener != null) {
				mScreenActionListener.onScreenOff();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (mScreenActionListener != null) {
				mScreenActionListener.onScreenOn();
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (mScreenActionListener != null) {
				mScreenActionListener.onScreenUnlocked();
			}
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// Both default to 0 when the extra is absent; the level is passed raw, not divided by
			// the battery scale extra.
			int newBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int newBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			if (mBatteryStateListener != null) {
				mBatteryStateListener.onBatteryLevelChange(newBatteryStatus, newBatteryLevel);
			}
		} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
			if (mPhoneStateListener != null) {
				mPhoneStateListener.onPowerPluginStateChanged(true);
			}
			if (mPowerPlugListener != null) {
				mPowerPlugListener.onPowerPluginStateChanged(true);
			}
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			if (mPhoneStateListener != null) {
				mPhoneStateListener.onPowerPluginStateChanged(false);
			}
			if (mPowerPlugListener != null) {
				mPowerPlugListener.onPowerPluginStateChanged(false);
			}
		}
		else if ("android.intent.action.ANY_DATA_STATE".equals(action)) {
			Phone.DataState state = Phone.getMobileDataState(intent);
			switch (state) {
				case CONNECTED:
					if (mPhoneStateListener != null) {
						mPhoneStateListener.onMobileDataStateChanged(true);
					}
					break;
				case DISCONNECTED:
					if (mPhoneStateListener != null) {
						mPhoneStateListener.onMobileDataStateChanged(false);
					}
					break;
				// Connecting and suspended data states are received but reported to no listener.
				case CONNECTING:

					break;
				case SUSPENDED:

					break;
			}
		}
	}

	/**
	 * Returns early when already registered, so the receiver is never registered twice.
	 */
	public void register(Context context) {
		if (isRegistered) {
			return;
		}

		IntentFilter statusFilter = new IntentFilter();
		// Battery change is a sticky broadcast, so registering delivers the current battery intent
		// right away and the battery listener hears the present level soon after register.
		statusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		statusFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// 手机关闭屏幕
		statusFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// 手机开启屏幕
		statusFilter.addAction(Intent.ACTION_SCREEN_ON);
		// 手机解锁屏幕
		statusFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Wifi
		statusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		statusFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		statusFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		statusFilter.addAction("android.intent.action.ANY_DATA_STATE");

		// The flag is set only after registerReceiver returns, so a throw leaves the receiver
		// counted as unregistered.
		context.registerReceiver(this, statusFilter);
		isRegistered = true;
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, which the
	 * flag avoids; pass the same context used for register.
	 */
	public void unregister(Context context) {
		if (isRegistered) {
			context.unregisterReceiver(this);
			isRegistered = false;
		}
	}

	/**
	 * Setters replace the current listener; passing null stops those callbacks.
	 */
	public void setWifiStateListener(WifiStateListener wifiStateListener) {
		mWifiStateListener = wifiStateListener;
	}

	public void setBluetoothStateListener(BluetoothStateListener bluetoothStateListener) {
		mBluetoothStateListener = bluetoothStateListener;
	}

	public void setScreenActionListener(ScreenActionListener screenActionListener) {
		mScreenActionListener = screenActionListener;
	}

	public void setBatteryStateListener(BatteryStateListener batteryStateListener) {
		mBatteryStateListener = batteryStateListener;
	}

	public void setPhoneStateListener(OnReceivePhoneStateListener listener) {
		mPhoneStateListener = listener;
	}

	public void setPowerPlugListener(PowerPlugListener listener) {
		mPowerPlugListener = listener;
	}
}
