/*
 * Adjusts screen brightness from light-sensor readings. startBrightnessServer records a listener
 * and a percent factor, switches system brightness to manual mode and broadcasts to
 * BrihtnessReceiver. processData maps an average reading to a brightness band plus an offset and
 * clamps it to 20–200, passing it on only when it differs from the current brightness by at least
 * 5. The last band base is kept so the static percent methods can recompute brightness when only
 * the factor changes. The Context, the instance and the running flag are static and shared.
 */
package com.sys.battery.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.model.Brightness;
import com.sys.battery.service.BrihtnessReceiver;

import java.util.List;

public class BrightnessManager {

	public static final String TAG = BrightnessManager.class.getSimpleName();

	private static Context sContext;
	private static BrightnessManager sInstance;
	/**
	 * Set by startBrightnessServer only when a light sensor exists and cleared by
	 * stopBrightnessServer; getScreenBrightneeMode reports it.
	 */
	private static boolean isServiceOn = false;

	/**
	 * Read once from ConfigManager at construction and used by processData, whereas the static
	 * percent methods read the value from ConfigManager again on each call.
	 */
	private int mParam;
	private float mParamPersent = 0.0f;
	private BrightnessListener mListener;
	public static final int BRIGHTNESS_CHANGE_STEP = 5;
	public static final int MAX_BRIGHTNESS = 200;
	public static final int MIN_BRIGHTNESS = 20;
	/**
	 * Holds the band base chosen by the last generateBrightness call, without the percent offset;
	 * it is 25 before any reading.
	 */
	private int latestBrightness = 25;

	private BrightnessManager(Context context) {
		sContext = context;
		mParam = ConfigManager.getInstance().getBatteryBrightnessParam();
	}

	public static BrightnessManager init(Context context) {
		if (sInstance == null) {
			sInstance = new BrightnessManager(context);
		}
		return sInstance;
	}

	/**
	 * sContext is only set by the constructor, so with no prior init this throws
	 * IllegalArgumentException.
	 */
	public static BrightnessManager getInstance() {
		if (sInstance == null) {
			if (sContext != null) {
				sInstance = BrightnessManager.init(sContext);
			} else {
				throw new IllegalArgumentException("sContext = null");
			}
		}
		return sInstance;
	}

	public interface BrightnessListener {
		public void onBrightnessOn();

		public void onBrightnessOff();

		public void onLightSensorNotAvaiable();

		public void onUpdateBrightness(int brightness);
	}

	/**
	 * Does nothing without a listener. For example, with avg 150, mParam 40 and percent 0.5, the
	 * result is 35 + 20 = 55. If the current brightness is 52, the change is 3 and the reading is
	 * dropped; if it is 45, the listener receives 55.
	 */
	public void processData(int avg) {
		if (mListener != null) {
			int processBrightness = (int) generateBrightness(avg, mParam);
			// The int cast drops the fraction first, and the clamp then keeps the result within
			// 20..200.
			processBrightness = Math.min(Math.max(MIN_BRIGHTNESS,
					processBrightness), MAX_BRIGHTNESS);
			int curBrightnessValue = DeviceControler
					.getScreenBrightness(sContext);
			int brightnessChange = Math.abs(processBrightness - curBrightnessValue);
			TrackManager.getInstance().recordAction(
					"[Barightness Manager]percentPram=" + mParamPersent
							+ ", param=" + mParam);
			if (brightnessChange >= BRIGHTNESS_CHANGE_STEP) {
				mListener.onUpdateBrightness(processBrightness);
			} else {
				TrackManager.getInstance().recordAction("change to low, drop data:"+processBrightness);
			}
		}
	}

	/**
	 * Bands by reading: up to 100 gives 25, up to 200 gives 35, up to 400 gives 45, up to 700
	 * gives 55, up to 1000 gives 70, up to 3000 gives 100, and anything higher gives 200. The
	 * result is not clamped here.
	 */
	private float generateBrightness(int avg, int param) {
		float result;
		if (avg <= 100) {
			latestBrightness = 25;
			result = 25 + param * mParamPersent;
		} else if (avg <= 200) {
			latestBrightness = 35;
			result = 35 + param * mParamPersent;
		} else if (avg <= 400) {
			latestBrightness = 45;
			result = 45 + param * mParamPersent;
		} else if (avg <= 700) {
			latestBrightness = 55;
			result = 55 + param * mParamPersent;
		} else if (avg <= 1000) {
			latestBrightness = 70;
			result = 70 + param * mParamPersent;
		} else if (avg <= 3000) {
			latestBrightness = 100;
			result = 100 + param * mParamPersent;
		} else {
			latestBrightness = MAX_BRIGHTNESS;
			result = MAX_BRIGHTNESS + param * mParamPersent;
		}
		return result;
	}

	/**
	 * The step size grows with the old brightness: 5, 10, 15, 20, then 30. For example, old 50
	 * with modeStep -1 gives 40. The result is not clamped before being applied.
	 */
	public static void modeChanedUpdateBrightness(Context context,
			int oldBrightness, int modeStep) {
		int result;
		if (oldBrightness <= 30) {
			result = oldBrightness + modeStep * 5;
		} else if (oldBrightness <= 65) {
			result = oldBrightness + modeStep * 10;
		} else if (oldBrightness <= 85) {
			result = oldBrightness + modeStep * 15;
		} else if (oldBrightness <= 120) {
			result = oldBrightness + modeStep * 20;
		} else {
			result = oldBrightness + modeStep * 30;
		}
		DeviceControler.setBrightness(context, result);
	}

	/**
	 * Any alarm from an earlier start is stopped first. Without a light sensor, only
	 * onLightSensorNotAvaiable is called, and both the running flag and the system mode stay
	 * unchanged.
	 */
	public void startBrightnessServer(float percentPram,
			BrightnessListener listener) {
		if (isServiceOn) {
			BrihtnessReceiver.stopBrightAlarm(sContext);
		}
		mListener = listener;
		mParamPersent = percentPram;
		if (!havaLightSensor()) {
			if (mListener != null) {
				mListener.onLightSensorNotAvaiable();
			}
		} else {
			int sys_mode = DeviceControler.getBrightnessMode(sContext);
			// The system mode is not restored by stopBrightnessServer, so it stays manual after
			// stopping.
			if (sys_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// disable system auto mode
				DeviceControler.setBrightnessMode(sContext,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}

			Intent i = new Intent(sContext, BrihtnessReceiver.class);
			i.setAction(BrihtnessReceiver.BRIGHTNESS_ACTION);
			sContext.sendBroadcast(i);
			isServiceOn = true;
			if (mListener != null) {
				mListener.onBrightnessOn();
			}
		}
	}

	/**
	 * Always clears the flag and calls onBrightnessOff, even when the service was not running; the
	 * listener reference is kept.
	 */
	public void stopBrightnessServer() {
		if (isServiceOn) {
			// Delete alarm to abort the listen state
			BrihtnessReceiver.stopBrightAlarm(sContext);
		}
		isServiceOn = false;
		if (mListener != null) {
			mListener.onBrightnessOff();
		}
	}

	public void setPercentParam(float percentParam) {
		mParamPersent = percentParam;
	}

	public int getLatestChangedBrightness() {
		return latestBrightness;
	}

	/**
	 * Returns true as soon as the list holds a light sensor; an empty list gives false.
	 */
	public boolean havaLightSensor() {
		SensorManager sm = (SensorManager) sContext
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> liste = sm.getSensorList(Sensor.TYPE_LIGHT);
		for (Sensor s : liste) {
			switch (s.getType()) {
			case Sensor.TYPE_LIGHT:
				return true;
			}
		}
		return false;
	}

	// 2 marks the app's own brightness service as running
	public static int getScreenBrightneeMode(Context context) {
		if (isServiceOn) {
			return Brightness.SCREEN_BRIGHTNESS_MODE_SAVIOR_AUTO;
		} else {
			return DeviceControler.getBrightnessMode(context);
		}
	}

	/**
	 * Reads sInstance directly rather than through getInstance, so init must already have run. For
	 * example, a latest base of 45, a param of 40 and a percent of 0.25 give 55. The value is
	 * applied to the activity's window.
	 */
	public static void percentChanedUpdateBrightnessOnActivity(Activity context,
			float percent) {
		int processBrightness = (int) (sInstance
				.getLatestChangedBrightness() + ConfigManager.getInstance()
				.getBatteryBrightnessParam() * percent);
		processBrightness = Math.min(Math.max(MIN_BRIGHTNESS,
				processBrightness), MAX_BRIGHTNESS);
		DeviceControler.applyBrightnessOnActivity(context, processBrightness);
	}

	/**
	 * Same formula and clamp as percentChanedUpdateBrightnessOnActivity, but the result is written
	 * through DeviceControler.setBrightness instead of an activity window.
	 */
	public static void percentChanedUpdateBrightnessOnWindow(Context context,
			float percent) {
		int processBrightness = (int) (sInstance
				.getLatestChangedBrightness() + ConfigManager.getInstance()
				.getBatteryBrightnessParam() * percent);
		processBrightness = Math.min(Math.max(MIN_BRIGHTNESS,
				processBrightness), MAX_BRIGHTNESS);
		DeviceControler.setBrightness(context, processBrightness);
	}
}
