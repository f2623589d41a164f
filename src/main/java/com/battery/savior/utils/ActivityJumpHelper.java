/*
 * Wraps a single broadcast so any screen can switch the home panel by passing one action name.
 */
package com.battery.savior.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Switches the home screen's panel by broadcasting one of the actions HomePageActivity handles.
 */
public class ActivityJumpHelper {

	public static void showSelectedActivity(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
