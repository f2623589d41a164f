/*
 * Caches the package names of every activity that answers the home intent, so a later check needs
 * no package manager query. initHomePackages must run first; until it does, isHomePackage is false
 * for every name.
 */
package com.battery.savior.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows the packages of the installed home screens (launchers).
 */
public class HomeIntentUtil {
	private static final Set<String> sHomePackages = new HashSet<String>();

	public static void initHomePackages(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// The new set is filled outside the lock and swapped in under it, so isHomePackage never
		// sees a half-filled set.
		Set<String> packages = new HashSet<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			// Several home activities in one package add that package only once.
			packages.add(info.activityInfo.packageName);
		}
		synchronized (sHomePackages) {
			sHomePackages.clear();
			sHomePackages.addAll(packages);
		}
	}

	public static boolean isHomePackage(String packageName) {
		synchronized (sHomePackages) {
			return sHomePackages.contains(packageName);
		}
	}
}
