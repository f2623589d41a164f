/*
 * Converts dip to pixels and checks the screen size class using the system resources alone.
 */
package com.google.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Screen density helpers on the system display metrics, so no context is needed.
 */
public class DensityUtil {

	public static int dipToPixel(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10 dip at density 1.5 gives 15.5, which
		// becomes 15.
		return (int) (dip * density + 0.5f);
	}

	public static boolean isSmallScreen() {
		// Keeps only the size bits of screenLayout before comparing.
		int size = Resources.getSystem().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
