/*
 * Takes a single callback for the charger being connected or removed.
 */
package com.sys.battery.listener;

/**
 * Power connected (true) or disconnected (false).
 */
public interface PowerPlugListener {
	void onPowerPluginStateChanged(boolean connected);
}
