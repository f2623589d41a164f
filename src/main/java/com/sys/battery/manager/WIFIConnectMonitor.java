/*
 * Polls once a second on a Handler, for up to one minute, for a Wi-Fi connection and reports to
 * the listener passed to startMonitor. Each instance is created directly, and it has no reconnect
 * step. After a result is reported no further poll is posted, so the chain ends, although
 * isMonitorRunning stays true until stopMonitor is called.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sys.battery.control.DeviceControler;

public class WIFIConnectMonitor {
	private static final int MSG_MONITOR_WIFI_STATE = 10;
	private static final int DELAY_TIME = 1000;
	private static final int MAX_MONITOR_TIME = 1000 * 60;
	private final Context mContext;
	private boolean isMonitorRunning;
	private long mStartListenTime;

	private WIFIConnectListener mWifiConnectListener;

	public interface WIFIConnectListener {
		public void onConnectSuccess();

		public void onConnectFail();
	}

	public WIFIConnectMonitor(Context context) {
		mContext = context;
	}

	/**
	 * Each call resets the start time, drops a poll still queued and sends an immediate first
	 * check.
	 */
	public void startMonitor(WIFIConnectListener wifiConnectListener) {
		isMonitorRunning = true;
		this.mWifiConnectListener = wifiConnectListener;
		mStartListenTime = System.currentTimeMillis();
		mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
		mHandler.sendEmptyMessage(MSG_MONITOR_WIFI_STATE);

	}

	public void stopMonitor() {
		isMonitorRunning = false;
		mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_MONITOR_WIFI_STATE) {
				if (isMonitorRunning) {
					// At or past one minute, a final check picks success or failure; with no
					// listener set, nothing is reported and polling simply ends.
					if ((System.currentTimeMillis() - mStartListenTime) >= MAX_MONITOR_TIME) {
						if (mWifiConnectListener != null) {
							boolean success = DeviceControler
									.isWifiConnected(mContext);
							if (success) {
								mWifiConnectListener.onConnectSuccess();
							} else {
								mWifiConnectListener.onConnectFail();
							}
						}
					} else {

						// Before the limit, a connection is reported at once; otherwise the next
						// check is posted one second later.
						if (DeviceControler.isWifiConnected(mContext)) {
							if (mWifiConnectListener != null) {
								mWifiConnectListener.onConnectSuccess();
							}
						} else if (!DeviceControler.isWifiConnected(mContext)) {
							mHandler.sendEmptyMessageDelayed(
									MSG_MONITOR_WIFI_STATE, DELAY_TIME);
						}
					}
				}
			}

		}
	};

}
