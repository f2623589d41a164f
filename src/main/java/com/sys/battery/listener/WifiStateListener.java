/*
 * onWifiReConnect reports how many reconnect attempts remain, and onWifiConnected reports whether
 * the connection succeeded.
 */
package com.sys.battery.listener;

/**
 * Wifi switch states, and the connect results reported through WIFIConnectManager.
 */
public interface WifiStateListener {
	void onWifiStateUnknown();

	void onWifiConnecting();

	void onWifiConnected(boolean connectedSuccess);

	void onWifiDisconnecting();

	void onWifiDisConnected();

	void onWifiReConnect(int restCount);
}
