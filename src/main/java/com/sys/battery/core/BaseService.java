/*
 * Base class for long-running services that react to device state. onCreate initializes the app
 * singletons, wires five listeners into one DeviceStateReceiver, and registers it. Each listener
 * forwards its event to a hook method with an empty body that subclasses override. Screen state
 * and battery levels are kept in static fields, so every instance and every static caller sees the
 * latest values. onDestroy unregisters the receiver with the same base context that was used to
 * register it.
 */
package com.sys.battery.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sys.battery.control.DeviceStateReceiver;
import com.sys.battery.listener.BatteryStateListener;
import com.sys.battery.listener.BluetoothStateListener;
import com.sys.battery.listener.PowerPlugListener;
import com.sys.battery.listener.ScreenActionListener;
import com.sys.battery.listener.WifiStateListener;

public abstract class BaseService extends Service {

	private DeviceStateReceiver mDeviceStateReceiver;

	/**
	 * Holds 0 after screen on, 1 after screen off, and 2 after unlock. Before any screen event it
	 * keeps the default 0.
	 */
	private static int mScreenState;

	private static int mBatteryStatus;

	private static int mBatteryLevel;

	private static int mOldBatteryLevel;

	public static int getBatteryLevel() {
		return mBatteryLevel;
	}

	/**
	 * Writes the shared static level directly, bypassing the listener; the next battery event
	 * overwrites it.
	 */
	public static void setBatteryLevel(int batteryLevel) {
		BaseService.mBatteryLevel = batteryLevel;
	}

	public static void setBatteryStatus(int batteryStatus) {
		BaseService.mBatteryStatus = batteryStatus;
	}

	public static int getOldBatteryLevel() {
		return mOldBatteryLevel;
	}

	private final ScreenActionListener mScreenActionListener = new ScreenActionListener() {
		@Override
		public void onScreenOff() {
			mScreenState = 1;
			BaseService.this.onScreenOff();
		}

		@Override
		public void onScreenOn() {
			mScreenState = 0;
			BaseService.this.onScreenOn();
		}

		@Override
		public void onScreenUnlocked() {
			mScreenState = 2;
			BaseService.this.onScreenUnlocked();
		}
	};

	private final BatteryStateListener mBatteryStateListener = new BatteryStateListener() {
		@Override
		public void onBatteryLevelChange(int status, int level) {
			// The new level is stored before the hook runs and the old level only after it, so
			// inside onBatteryLevelChange getOldBatteryLevel still holds the previous value. Going
			// from 50 to 49, the hook sees 49 from getBatteryLevel and 50 from getOldBatteryLevel.
			mBatteryLevel = level;
			BaseService.this.onBatteryLevelChange(status, level);
			mOldBatteryLevel = level;
		}
	};

	private final PowerPlugListener mPowerPlugListener = new PowerPlugListener() {
		@Override
		public void onPowerPluginStateChanged(boolean connected) {
			BaseService.this.onPowerPlugChange(connected);
		}
	};

	private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
		@Override
		public void onBluetoothTurnningOn() {
			BaseService.this.onBluetoothTurnningOn();
		}

		@Override
		public void onBluetoothTurnningOff() {
			BaseService.this.onBluetoothTurnningOff();
		}

		@Override
		public void onBluetoothON() {
			BaseService.this.onBluetoothON();
		}

		@Override
		public void onBluetoothOFF() {
			BaseService.this.onBluetoothOFF();
		}
	};

	private final WifiStateListener mWifiStateListener = new WifiStateListener() {
		@Override
		public void onWifiStateUnknown() {
			BaseService.this.onWifiStateUnknown();
		}

		@Override
		public void onWifiConnecting() {
			BaseService.this.onWifiConnecting();
		}

		@Override
		public void onWifiConnected(boolean connectedSuccess) {
			BaseService.this.onWifiConnected(connectedSuccess);
		}

		@Override
		public void onWifiDisconnecting() {
			BaseService.this.onWifiDisconnecting();
		}

		@Override
		public void onWifiDisConnected() {
			BaseService.this.onWifiDisconnected();
		}

		@Override
		public void onWifiReConnect(int restCount) {
			BaseService.this.onWifiReConnect(restCount);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		ApplicationCore.init(this.getApplicationContext());
		mDeviceStateReceiver = new DeviceStateReceiver();
		// All listeners are attached before register, so the first events delivered after
		// registration already reach the hooks.
		mDeviceStateReceiver.setScreenActionListener(mScreenActionListener);
		mDeviceStateReceiver.setBatteryStateListener(mBatteryStateListener);
		mDeviceStateReceiver.setPowerPlugListener(mPowerPlugListener);
		mDeviceStateReceiver.setBluetoothStateListener(mBluetoothStateListener);
		mDeviceStateReceiver.setWifiStateListener(mWifiStateListener);
		mDeviceStateReceiver.register(this.getBaseContext());
		super.onCreate();
	}

	public int getScreenState() {
		return mScreenState;
	}

	public void onScreenOff() {

	}

	public void onScreenOn() {

	}

	public void onScreenUnlocked() {

	}

	public void onBatteryLevelChange(int status, int level) {

	}

	protected void onPowerPlugChange(boolean pluging) {

	}

	public void onBluetoothTurnningOn() {

	}

	public void onBluetoothTurnningOff() {

	}

	public void onBluetoothON() {

	}

	public void onBluetoothOFF() {

	}

	public void onWifiStateUnknown() {

	}

	public void onWifiConnecting() {

	}

	public void onWifiConnected(boolean connectSuccess) {

	}

	public void onWifiDisconnecting() {

	}

	public void onWifiDisconnected() {

	}

	public void onWifiReConnect(int restCount) {

	}

	@Override
	public void onDestroy() {
		// Unregistering with the same base context as register detaches the receiver before the
		// service goes away.
		mDeviceStateReceiver.unregister(this.getBaseContext());
		super.onDestroy();
	}

}
