/*
 * Reads and switches the mobile data setting. On Gingerbread and later it reads and sets the data
 * switch on ConnectivityManager by method name, through reflection or native helpers from the
 * "reflect" library; on older versions it goes through the telephony service's stub object.
 * enableMobileData and disableMobileData log to TrackManager and update ConfigManager's manual-off
 * flag, while the outer variants skip both. Looked-up Method objects are cached in static fields
 * across calls.
 */
package com.sys.battery.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.TrackManager;

import java.lang.reflect.Method;

/**
 * 移动网络的状态控制支持类
 *
 */
public class MobileDataUtil {
	static {
	    // A load failure is only printed, so the class still loads; native calls then throw, and
	    // the callers that catch Throwable turn that into false.
	    try {
		System.loadLibrary("reflect");
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	}

	/**
	 * Returns the MCC+MNC codes of the SIM operator.
	 * [SystemProperty] gsm.sim.operator.numeric   指示联网数字，以MCC加MNC编码，最前面三位数字为MCC，后面的两位数字为MNC
	 *
	 * @return empty string or MCC+MNC string
	 */
	public static String getSystemNumeric() {
		// Returns the given default when the property is not set.
		return SystemProperties.get("gsm.sim.operator.numeric", "");
	}

	/**
	 * 当前移动网络状态开关是否打开
	 *
	 * @return 移动网络是否可用
	 */
	public static boolean isMobileDataEnable(Context context) {
		// Version choice: the switch setting on newer systems, actual connection state on older
		// ones.
		if (DeviceControler.isGingerbreadOrlater()) {
			return isMobileDataEnableOnHighVersion(context);
		} else {
			return isMobileNetworkConnected(context);
		}
	}

	/**
	 * A method ID of 0 means the lookup failed and the result stays false; any Throwable,
	 * including a missing native library, also yields false.
	 */
	private final static boolean isMobileDataEnableOnHighVersion(Context context) {
	    boolean enable = false;
	    try {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int methodID = nGetBoolReturnMethodID(cm.getClass(), "getMobileDataEnabled");
            if (methodID != 0) {
        	enable = nCallBoolReturnMethod(cm, methodID);
            }
	    } catch (Throwable e) {
		enable = false;
		e.printStackTrace();
	    }

	    return enable;
	}

	/**
	 * 检查当前移动网络是否是连接状态
	 *
	 * @param context App的上下文
	 * @return 移动网络的连接状态<br/>
	 * {@code true} 移动网络已连接<br/>
	 * {@code false} 移动网络未连接<br/>
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		boolean isMobileNetworkConnected = false;
		ConnectivityManager connectivityManager =
						(ConnectivityManager) context
										.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no mobile network type, giving false.
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileNetworkInfo != null) {
			// Only CONNECTED counts; CONNECTING or SUSPENDED give false.
			isMobileNetworkConnected =
							(mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
											? true
											: false;
		}

		return isMobileNetworkConnected;
	}

	/**
	 * 设置移动网络状态开关的开关
	 *
	 *
	 */
	private static boolean setMobileEnable(Context context, boolean enable) {

		// If the current switch already equals the target, returns true without calling anything.
		// Otherwise tries reflection, then the native path: for enable true with data off, a
		// reflection exception falls through to the native call, and a native method ID of 0
		// leaves the result false.
		boolean operationSuccess = false;
		boolean oldValue = isMobileDataEnableOnHighVersion(context);
		if (oldValue == enable) {
			operationSuccess = true;
		} else {
			operationSuccess = setMobileEnableOnConnectivityManager(context, enable);

			if (!operationSuccess) {
				operationSuccess = setMobileEnableOnNDK(context, enable);
			}
		}

        return operationSuccess;
	}

	private static boolean setMobileConnectAble(Context context, boolean enable) {
		return setMobileEnableOnTelephony(context, enable);
	}

	/**
	 * Cached from the stub class seen on first use and reused on later calls.
	 */
	private static Method enableDataConnectivityMethod;
	private static Method disableDataConnectivityMethod;

	private static boolean setMobileEnableOnTelephony(Context context, boolean enable) {
			boolean operationSuccess = false;
			Class telephonyManagerClass;
			Object ITelephonyStub;
			Class ITelephonyClass;

				// Any exception, including a null stub or a null Boolean result failing to unbox,
				// gives false.
				try {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManagerClass = telephonyManager.getClass();
					Method getITelephonyMethod = telephonyManagerClass
							.getDeclaredMethod("getITelephony");
					getITelephonyMethod.setAccessible(true);
					ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);

			if (enable) {
				if (enableDataConnectivityMethod == null) {
					ITelephonyClass = ITelephonyStub.getClass();
					enableDataConnectivityMethod = ITelephonyClass
							.getMethod("enableDataConnectivity");
					enableDataConnectivityMethod.setAccessible(true);
				}
				operationSuccess = (Boolean) enableDataConnectivityMethod.invoke(ITelephonyStub);
			} else {
				if (disableDataConnectivityMethod == null) {
					ITelephonyClass = ITelephonyStub.getClass();
					disableDataConnectivityMethod = ITelephonyClass
							.getMethod("disableDataConnectivity");
					disableDataConnectivityMethod.setAccessible(true);
				}
				operationSuccess = (Boolean) disableDataConnectivityMethod.invoke(ITelephonyStub);
			}
		} catch (Exception e) {
			operationSuccess = false;
			e.printStackTrace();
		}
		return operationSuccess;
	}

	private static Method setMobileEnableMethod;

	private static boolean setMobileEnableOnConnectivityManager(Context context, boolean enable) {
	    boolean operationSuccess = false;
	    try {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (setMobileEnableMethod == null) {
                setMobileEnableMethod = connectivityManager.getClass().getMethod("setMobileDataEnabled", boolean.class);
                setMobileEnableMethod.setAccessible(true);
            }
            // Success below means only that invoke returned without throwing, not that the switch
            // changed.
            setMobileEnableMethod.invoke(connectivityManager, enable);

		operationSuccess = true;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return operationSuccess;

    }

	    private static boolean setMobileEnableOnNDK(Context context, boolean enable) {
		boolean operationSuccess = false;
	    try {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True once the native call returns; its effect is not checked.
		int methodID = nGetBoolParamMethodID(cm.getClass(), "setMobileDataEnabled");
		if (methodID != 0) {
		    nCallBoolParamMethod(cm, methodID, enable);
		    operationSuccess = true;
		}
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	    return operationSuccess;
    }

	/**
	 * 打开移动网络状态
	 */
	public static boolean enableMobileData(Context context) {
		// Returns true when a switch attempt was made, not whether it worked: with data already on
		// it logs and returns false; with data off and the manual-off flag false it attempts, sets
		// the flag true and returns true; with the flag true it logs and returns false.
		boolean isExcuting = false;

		TrackManager manager = TrackManager.getInstance();
		if (DeviceControler.isGingerbreadOrlater()) { // enable on VERSION 2.3 or
														// later
			ConfigManager configManager = ConfigManager.getInstance();
			if (isMobileDataEnableOnHighVersion(context)) {
				manager.recordAction("[Mobile Data] connected.");
			} else {
				if (!configManager.isMobileManualOff()) {
					manager.recordAction("[Mobile Data] connecting on high version...");
					setMobileEnable(context, true);
					isExcuting = true;
					configManager.setMobileManualOff(true);
				} else {
					manager.recordAction("[Mobile Data] is [OFF] manually,won't connect [Mobile Data].");
				}

			}
		} else {
			// On older versions there is no state or flag check; an attempt is always made and
			// true returned.
			manager.recordAction("[Mobile Data] connecting on lower version...");
			setMobileConnectAble(context, true);
			isExcuting = true;
		}

		return isExcuting;
	}

	/**
	 * 打开移动网络状态，用于设置界面的切换，因此不考虑手动关闭移动数据的问题</br>. 该方法比使用{@link #enableMobileData}</br>,
	 * 不使用{@link #enableMobileData}因为{@link #enableMobileData}不会当用户手动关闭移动网络状态后，</br>
	 * 控制移动网络状态打开
	 */
	public static void outerEnableMobileData(Context context) {
		// Same switching as enableMobileData but with no logging and no change to the manual-off
		// flag.
		if (DeviceControler.isGingerbreadOrlater()) { // enable on VERSION 2.3 or
														// later
			setMobileEnable(context, true);
		} else {
			setMobileConnectAble(context, true);
		}
	}

	/**
	 * Disable mobile network data
	 */
	public static boolean disableMobileData(Context context) {
		// On newer versions acts only when data is currently on, then sets the manual-off flag to
		// false; otherwise logs and returns false.
		boolean isExcuting = false;

		TrackManager manager = TrackManager.getInstance();
		if (DeviceControler.isGingerbreadOrlater()) { // disable on VERSION 2.3
														// or later
			ConfigManager configManager = ConfigManager.getInstance();
			if (isMobileDataEnableOnHighVersion(context)){
				manager.recordAction("[Mobile Data] disconnecting on high version...");
				setMobileEnable(context, false);
				isExcuting = true;
				configManager.setMobileManualOff(false);
				manager.recordAction("[Mobile Data] manual off false");
			}
			else {
				manager.recordAction("[Mobile Data] disconnected");
			}
		} else {
			manager.recordAction("[Mobile Data] disconnecting on lower version...");
			setMobileConnectAble(context, false);
			isExcuting = true;
		}

		return isExcuting;
	}

	/**
	 * Disabling counterpart of outerEnableMobileData: no logging, no flag change.
	 */
	public static void outerDisableMobileData(Context context) {
		if (DeviceControler.isGingerbreadOrlater()) { // disable on VERSION 2.3 or
														// later
			setMobileEnable(context, false);
		} else {
			setMobileConnectAble(context, false);
		}
	}

	/**
	 * Native helpers: a method ID of 0 is treated by callers as "not found", and all four are
	 * declared to throw Throwable, so callers catch Throwable.
	 */
	public native static int nGetBoolReturnMethodID(Class cls, String method) throws Throwable;
    public native static boolean nCallBoolReturnMethod(Object target, int methodID) throws Throwable;
    public native static int nGetBoolParamMethodID(Class cls, String method) throws Throwable;
    public native static void nCallBoolParamMethod(Object target, int methodID, boolean param) throws Throwable;
}
