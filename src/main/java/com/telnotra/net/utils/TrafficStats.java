/*
 * Java front for the native "TrafficStats" library, exposing mobile and total byte and packet
 * counters plus per-UID byte counters. Each native method is private and wrapped by a public
 * InSafeMode method that catches any Throwable, including an UnsatisfiedLinkError when the library
 * did not load, and returns 0 instead. Callers therefore cannot tell a zero count from a failed
 * call.
 */
package com.telnotra.net.utils;

public class TrafficStats {

	static {
		// A load failure is printed rather than thrown, so the class still initializes and each
		// later native call fails inside its wrapper.
		try {
			System.loadLibrary("TrafficStats");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private native static long getMobileRxBytes();

	public static long getMobileRxBytesInSafeMode() {
		// Starts at 0 so any failure in the native call yields 0; every wrapper below follows this
		// same pattern.
		long rst = 0;
		try {
			rst = getMobileRxBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getMobileRxPackets();

	public static long getMobileRxPacketsInSafeMode() {
		long rst = 0;
		try {
			rst = getMobileRxPackets();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getMobileTxBytes();

	public static long getMobileTxBytesInSafeMode() {
		long rst = 0;
		try {
			rst = getMobileTxBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getMobileTxPackets();

	public static long getMobileTxPacketsInSafeMode() {
		long rst = 0;
		try {
			rst = getMobileTxPackets();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * Total counters, alongside the Mobile ones above.
	 */
	private native static long getTotalRxBytes();

	public static long getTotalRxBytesInSafeMode() {
		long rst = 0;
		try {
			rst = getTotalRxBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getTotalRxPackets();

	public static long getTotalRxPacketsInSafeMode() {
		long rst = 0;
		try {
			rst = getTotalRxPackets();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getTotalTxBytes();

	public static long getTotalTxBytesInSafeMode() {
		long rst = 0;
		try {
			rst = getTotalTxBytes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getTotalTxPackets();

	public static long getTotalTxPacketsInSafeMode() {
		long rst = 0;
		try {
			rst = getTotalTxPackets();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * Per-UID counters take the uid as given; only bytes, not packets, are exposed per UID.
	 */
	private native static long getUidRxBytes(int uid);

	public static long getUidRxBytesInSafeMode(int uid) {
		long rst = 0;
		try {
			rst = getUidRxBytes(uid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}

	private native static long getUidTxBytes(int uid);

	public static long getUidTxBytesInSafeMode(int uid) {
		long rst = 0;
		try {
			rst = getUidTxBytes(uid);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return rst;
	}
}
