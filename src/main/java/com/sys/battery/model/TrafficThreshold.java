/*
 * Pairs a byte count with a millisecond duration and converts it to and from the comma-separated
 * text that toString writes and parseThreshold reads, for example "2048,60000".
 */
package com.sys.battery.model;

import android.text.TextUtils;

import java.io.Serializable;

public class TrafficThreshold implements Serializable {

	private static final long serialVersionUID = 1L;

	// 单位：byte
	public long mTraffic;
	
	// 单位：ms
	public long mDuration;

	public static TrafficThreshold parseThreshold(String str) {
		TrafficThreshold threshold = new TrafficThreshold();
		// Null or empty input gives 0 bytes over 0 ms instead of an error.
		if (!TextUtils.isEmpty(str)) {
			String[] parames = str.split(",");
			threshold.mTraffic = Long.parseLong(parames[0]);
			threshold.mDuration = Long.parseLong(parames[1]);
		}

		return threshold;
	}
	
	public static String formatThreshold(long traffic, long duration) {
		StringBuilder sb = new StringBuilder();
		// Integer division truncates, so 1536 bytes and 2500 ms give "1KB/2s".
		sb.append(traffic/1024);
		sb.append("KB/");
		sb.append(duration/1000);
		sb.append("s");
		return sb.toString();
	}

	public static TrafficThreshold parseThresholdObject(long traffic,
			long duration) {
		TrafficThreshold th = new TrafficThreshold();
		th.mTraffic = traffic;
		th.mDuration = duration;
		return th;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(mTraffic);
		sb.append(",");
		sb.append(mDuration);
		return sb.toString();
	}

}
