/*
 * Separates the two transitional Bluetooth states from the two settled ones.
 */
package com.sys.battery.listener;

/**
 * The four Bluetooth adapter states.
 */
public interface BluetoothStateListener {
	void onBluetoothTurnningOn();

	void onBluetoothTurnningOff();

	void onBluetoothON();

	void onBluetoothOFF();
}
