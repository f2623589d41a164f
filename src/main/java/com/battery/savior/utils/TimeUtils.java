/*
 * Converts fractional clock hours into a text label or into the next matching wall-clock time in
 * milliseconds. Both methods round to the nearest whole minute first, so 7.999 counts as 08:00.
 */
package com.battery.savior.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Clock hours given as floats, 23.5 meaning 23:30.
 */
public class TimeUtils {

	/**
	 * Formats an hour as "HH:mm", e.g. 23.5 gives "23:30".
	 */
	public String formattimeString(float hour) {
		// 23.5 * 60 = 1410 minutes, and 1410 / 60 = 23 with 1410 % 60 = 30, which gives "23:30".
		int minutes = Math.round(hour * 60);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * The next moment, in milliseconds, at which the clock shows that hour: today if it is still
	 * ahead, else tomorrow.
	 */
	public static long calculateFutureTime(float hour) {
		// For example, 7.25 gives 435 minutes, which is 07:15.
		int minutes = Math.round(hour * 60);
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
		calendar.set(Calendar.MINUTE, minutes % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The comparison is <=, so an hour equal to the current minute, rounded down to the
		// second, moves to tomorrow.
		if (calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTimeInMillis();
	}
}
