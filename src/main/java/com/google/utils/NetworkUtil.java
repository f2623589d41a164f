/*
 * Stores one context in a static field for network code.
 */
package com.google.utils;

import android.content.Context;

/**
 * Holds the application context for internet connection work.
 */
public class NetworkUtil {
	private static Context sContext;

	public static void init(Context context) {
		// Keeps the application context, so no activity stays referenced by the static field.
		sContext = context.getApplicationContext();
	}
}
