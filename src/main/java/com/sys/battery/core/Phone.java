/*
 * Maps the text state carried by the mobile data state broadcast onto a fixed enum.
 */
package com.sys.battery.core;

import android.content.Intent;

/**
 * Mobile data connection states, as carried by the android.intent.action.ANY_DATA_STATE broadcast.
 */
public class Phone {

	public enum DataState {
		CONNECTED, CONNECTING, DISCONNECTED, SUSPENDED, DISCONNECTING
	}

	/**
	 * Reads the state name from the "state" extra. A broadcast without it counts as DISCONNECTED.
	 */
	public static DataState getMobileDataState(Intent intent) {
		// A missing extra is treated as DISCONNECTED.
		String state = intent.getStringExtra("state");
		if (state == null) {
			return DataState.DISCONNECTED;
		}
		// valueOf is case-sensitive, and a name not among the five constants throws
		// IllegalArgumentException.
		return DataState.valueOf(state);
	}
}
