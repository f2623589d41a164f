/*
 * Takes a separate callback for each screen state change.
 */
package com.sys.battery.listener;

/**
 * Screen off, on and unlock events delivered by DeviceStateReceiver.
 */
public interface ScreenActionListener {
	void onScreenOff();

	void onScreenOn();

	void onScreenUnlocked();
}
