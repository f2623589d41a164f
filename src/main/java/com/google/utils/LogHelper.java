/*
 * Sends debug log lines only when the build is a debug build.
 */
package com.google.utils;

import android.util.Log;

import com.sys.battery.control.BuildConfig;

/**
 * Debug logging that is on only in debug builds.
 */
public class LogHelper {

	public static boolean isDebug() {
		// BuildConfig.DEBUG is fixed per build type when the app is built.
		return BuildConfig.DEBUG;
	}

	public static void d(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}
}
