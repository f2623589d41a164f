/*
 * Watches for a Wi-Fi connection by polling once a second on a Handler and reports success or
 * failure to one listener. In reconnect mode it also turns Wi-Fi off and on again, up to twice,
 * before giving up. start sets the time limit and posts the first check, and each check compares
 * the elapsed time with that limit. stopMonitor clears queued messages, the running flag, the
 * reconnect count and the listener, so the listener has to be set again before each run.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.utils.LogHelper;
import com.sys.battery.control.DeviceControler;

public class WIFIConnectManager {
	private static final int MSG_MONITOR_WIFI_STATE = 10;
	private static final int MSG_DELAY_ENABLE = 20;
	private static final int DELAY_TIME = 1000;
	private static final int ENABLE_DELAY = 100;
	private static final int MAX_MONITOR_TIME = 1000 * 60;
	private static final int RECONNECT_INTERVAL = 1000 * 20;
	/**
	 * With the default 20000 ms interval, a reconnect run toggles Wi-Fi at about 20 s and again at
	 * about 40 s, then gives its final result at about 60 s.
	 */
	private static final int MAX_RECONNECT_COUNT = 2;
	private final Context mContext;
	private boolean isMonitorRunning = false;
	private long mStartListenTime;
	private boolean isReConnect = false;
	private int mReConnInterval = RECONNECT_INTERVAL;
	private int mMonitorTime = MAX_MONITOR_TIME;

	private WIFIReConnectListener mWifiConnectListener;
	private int mReConnCount = 0;

	public interface WIFIReConnectListener {
		public void onConnectSuccess();

		public void onReConnect(int count);

		public void onConnectFail();

	}

	private static WIFIConnectManager sInstance;

	private WIFIConnectManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call creates the instance with its context; later calls ignore their argument
	 * and return the same instance.
	 */
	public static WIFIConnectManager init(Context context) {
		if (sInstance == null) {
			sInstance = new WIFIConnectManager(context);
		}
		return sInstance;
	}

	public static WIFIConnectManager getInstance() {
		return sInstance;
	}

	/**
	 * The new interval only takes effect at the next start in reconnect mode, because start copies
	 * it into mMonitorTime.
	 */
	public void setReConnectInterval(int interval) {
		this.mReConnInterval = interval;
	}

	/**
	 * While a run is active, calls are ignored, so its mode and time limit stay unchanged.
	 */
	public synchronized void startMonitor(boolean isReConnect) {
		if (!isMonitorRunning) {
			start(isReConnect);
		}
	}

	private void start(boolean isReConnect) {
		if (!isMonitorRunning) {
			isMonitorRunning = true;
			this.isReConnect = isReConnect;
			// A start without reconnect goes back to the full limit after a reconnect run.
			if (isReConnect) {
				mMonitorTime = this.mReConnInterval;
			} else {
				mMonitorTime = MAX_MONITOR_TIME;
			}
			// Drops messages left over from an earlier run, so that no stale poll or delayed
			// enable lands in the new one.
			mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
			mHandler.removeMessages(MSG_DELAY_ENABLE);
			mStartListenTime = System.currentTimeMillis();
			mHandler.sendEmptyMessage(MSG_MONITOR_WIFI_STATE);

		}
	}

	public synchronized void stopMonitor() {
		mHandler.removeMessages(MSG_MONITOR_WIFI_STATE);
		mHandler.removeMessages(MSG_DELAY_ENABLE);
		isMonitorRunning = false;
		mReConnCount = 0;
		mWifiConnectListener = null;
	}

	public void setOnConnectListener(WIFIReConnectListener listener) {
		this.mWifiConnectListener = listener;
	}

	public boolean isRunning() {
		return isMonitorRunning;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_MONITOR_WIFI_STATE) {
				if (isMonitorRunning) {
					long elapseTime = System.currentTimeMillis()
							- mStartListenTime;
					// In plain mode, once the full limit is reached, one last check decides
					// between success and failure, and the run stops.
					if (elapseTime >= mMonitorTime && !isReConnect) {
						boolean success = DeviceControler
								.isWifiConnected(mContext);
						if (success) {
							notifyConnectSuccess();
						} else {
							notifyConnectFail();
						}
						stopMonitor();
					} else if (elapseTime >= mMonitorTime && isReConnect
							&& (mReConnCount < MAX_RECONNECT_COUNT)) {

						boolean success = DeviceControler
								.isWifiConnected(mContext);
						if (success) {
							notifyConnectSuccess();
							stopMonitor();
						} else {
							// Resetting the start time gives the next attempt a full interval;
							// Wi-Fi is turned off now and turned on 100 ms later through
							// MSG_DELAY_ENABLE.
							mReConnCount++;
							mStartListenTime = System.currentTimeMillis();
							DeviceControler.forceDisableWifi(mContext);
							mHandler.sendEmptyMessageDelayed(MSG_DELAY_ENABLE,
									ENABLE_DELAY);
						}
					} else if (elapseTime >= mMonitorTime && isReConnect
							&& (mReConnCount >= MAX_RECONNECT_COUNT)) {

						boolean success = DeviceControler
								.isWifiConnected(mContext);
						if (success) {
							notifyConnectSuccess();
						} else {
							notifyConnectFail();
						}
						stopMonitor();
					} else {

						// Before the limit is reached, a connection ends the run at once;
						// otherwise the next check is posted one second later.
						if (DeviceControler.isWifiConnected(mContext)) {
							notifyConnectSuccess();
							stopMonitor();
						} else if (!DeviceControler.isWifiConnected(mContext)) {
							mHandler.sendEmptyMessageDelayed(
									MSG_MONITOR_WIFI_STATE, DELAY_TIME);
						}
					}
				}
			} else if (msg.what == MSG_DELAY_ENABLE) {
				// After turning Wi-Fi back on, the listener is told the attempt number (1 or 2),
				// and polling resumes one second later.
				DeviceControler.forceEnableWifi(mContext);
				notifyReConnect(mReConnCount);
				mHandler.sendEmptyMessageDelayed(MSG_MONITOR_WIFI_STATE,
						DELAY_TIME);
			}

		}
	};

	/**
	 * Every notification is logged, and it is skipped when no listener is set.
	 */
	private void notifyConnectSuccess() {
		LogHelper.d("WIFI Manager", "notify success");
		if (mWifiConnectListener != null) {
			mWifiConnectListener.onConnectSuccess();
		}
	}

	private void notifyConnectFail() {
		LogHelper.d("WIFI Manager", "notify failed");
		if (mWifiConnectListener != null) {
			mWifiConnectListener.onConnectFail();
		}
	}

	private void notifyReConnect(int count) {
		LogHelper.d("WIFI Manager", "notify reConnect" + count);
		if (mWifiConnectListener != null) {
			mWifiConnectListener.onReConnect(count);
		}
	}

}
