/*
 * Gives one boolean per radio and the power plug, with true meaning enabled or connected.
 */
package com.sys.battery.listener;

/**
 * Settled on/off states of the phone's radios and the power plug.
 */
public interface OnReceivePhoneStateListener {
	void onWifiStateChanged(boolean isEnable);

	void onBluetoothStateChanged(boolean isEnable);

	void onMobileDataStateChanged(boolean isEnable);

	void onGpsStateChanged(boolean isEnable);

	void onPowerPluginStateChanged(boolean isConnect);
}
