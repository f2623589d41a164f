/*
 * Shows on/off icons for wifi, bluetooth, GPS and mobile data, plus a five-level brightness icon,
 * and turns taps on them into change requests. initState reads the live device settings through
 * DeviceControler and BrightnessManager. It pushes each value through the update setters, which
 * store it and redraw its icon via updateState. A tap toggles the stored state, redraws it and
 * then tells the OnPhoneStateListener, which is left to apply the change; a GPS tap only opens the
 * system settings screen. refreshState re-reads everything from the device.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.Brightness;

public class MonitoringPhoneStateView extends LinearLayout implements
		View.OnClickListener {
	private static final String TAG = MonitoringPhoneStateView.class
			.getSimpleName();

	public static final int WIFI_STATE = 0;
	public static final int BLUETOOTH_STATE = 1;
	public static final int GPS_STATE = 2;
	public static final int DATA_STATE = 3;
	public static final int BRIGHTNESS_STATE = 4;

	/**
	 * On and off are 1 and -1 so that negating a state toggles it.
	 */
	public static final int STATE_USE = 1;
	public static final int STATE_CANCEL = -1;

	/**
	 * Brightness levels 0 to 4 form the cycle a tap steps through; the last two are the automatic
	 * modes.
	 */
	public static final int BRIGHTNESS_SYS_DIM = 0;
	public static final int BRIGHTNESS_SYS_NORMAL = 1;
	public static final int BRIGHTNESS_SYS_BRIGHT = 2;
	public static final int BRIGHTNESS_SYS_AUTO = 3;
	public static final int BRIGHTNESS_SAVIOR_AUTO = 4;


	private ImageView mImgWifi, mImgBluetooth, mImgGps, mImgData,
			mImgBrightness;

	private int mWifiState = STATE_CANCEL;
	private int mBluetoothState = STATE_CANCEL;
	private int mGpsState = STATE_CANCEL;
	private int mDataState = STATE_CANCEL;
	private int mBrightnessState = BRIGHTNESS_SYS_DIM;
	private OnPhoneStateListener mListener;

	private Context mContext;

	public MonitoringPhoneStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Views must be inflated before initState runs, because the update setters write into the
		// image views.
		initContent();
		initState();
	}

	private void initState() {
		mWifiState = (DeviceControler.isWifiEnable(mContext) ? STATE_USE
				: STATE_CANCEL);
		mBluetoothState = (DeviceControler.isBluetoothEnable() ? STATE_USE
				: STATE_CANCEL);
		mGpsState = (DeviceControler.isGPSEnable(mContext) ? STATE_USE
				: STATE_CANCEL);
		mDataState = (DeviceControler.isMobileDataEnable(mContext) ? STATE_USE
				: STATE_CANCEL);

		int curBrightnessMode = BrightnessManager.getScreenBrightneeMode(mContext);
		// A mode that matches none of these branches leaves mBrightnessState at its previous
		// value. One example is savior auto while checkUseAuoBrightness is false. On first use
		// that previous value is dim.
		if (curBrightnessMode == Brightness.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			mBrightnessState = BRIGHTNESS_SYS_AUTO;
		} else if (curBrightnessMode == Brightness.SCREEN_BRIGHTNESS_MODE_SAVIOR_AUTO && checkUseAuoBrightness()) {
			mBrightnessState = BRIGHTNESS_SAVIOR_AUTO;
		} else if (curBrightnessMode == Brightness.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			int screenBrightness = DeviceControler
					.getScreenBrightness(mContext);
			// Manual brightness is bucketed by the Brightness thresholds. At or below the dim
			// maximum is dim, at or below the normal maximum is normal, and anything higher is
			// bright.
			if (screenBrightness <= Brightness.LIGHT_DIM_MAX) {
				mBrightnessState = BRIGHTNESS_SYS_DIM;
			} else if (screenBrightness <= Brightness.LIGHT_NORMAL_MAX) {
				mBrightnessState = BRIGHTNESS_SYS_NORMAL;
			} else {
				mBrightnessState = BRIGHTNESS_SYS_BRIGHT;
			}
		}

		updateWifi(mWifiState);
		updateBluetooth(mBluetoothState);
		updateBrightness(mBrightnessState);
		updateData(mDataState);
		updateGps(mGpsState);


	}

	private void initContent() {
		View.inflate(mContext, R.layout.monitoring_phone_state, this);
		mImgWifi = (ImageView) findViewById(R.id.wifi);
		mImgBluetooth = (ImageView) findViewById(R.id.bluetooth);
		mImgGps = (ImageView) findViewById(R.id.gps);
		mImgData = (ImageView) findViewById(R.id.data);
		mImgBrightness = (ImageView) findViewById(R.id.brightness);

		findViewById(R.id.parent_wifi).setOnClickListener(this);
		findViewById(R.id.parent_bluetooth).setOnClickListener(this);
		findViewById(R.id.parent_brightness).setOnClickListener(this);
		findViewById(R.id.parent_gps).setOnClickListener(this);
		findViewById(R.id.parent_data).setOnClickListener(this);
	}

	public void refreshState() {
		initState();
	}

	public void setListener(OnPhoneStateListener listener) {
		mListener = listener;
	}

	/**
	 * A state value that matches none of the listed constants leaves the icon unchanged.
	 */
	private void updateState(int what, int newState) {
		switch (what) {
		case WIFI_STATE:
			if (STATE_USE == newState) {
				mImgWifi.setImageResource(R.drawable.wifi_used);
			} else if (STATE_CANCEL == newState) {
				mImgWifi.setImageResource(R.drawable.wifi_canceled);
			}
			break;

		case BLUETOOTH_STATE:
			if (STATE_USE == newState) {
				mImgBluetooth.setImageResource(R.drawable.bluetooth_used);
			} else if (STATE_CANCEL == newState) {
				mImgBluetooth.setImageResource(R.drawable.bluetooth_canceled);
			}
			break;

		case GPS_STATE:
			if (STATE_USE == newState) {
				mImgGps.setImageResource(R.drawable.gps_used);
			} else if (STATE_CANCEL == newState) {
				mImgGps.setImageResource(R.drawable.gps_canceled);
			}
			break;

		case DATA_STATE:
			if (STATE_USE == newState) {
				mImgData.setImageResource(R.drawable.data_used);
			} else if (STATE_CANCEL == newState) {
				mImgData.setImageResource(R.drawable.data_canceled);
			}
			break;

		case BRIGHTNESS_STATE:
			if (newState == BRIGHTNESS_SYS_DIM) {
				mImgBrightness.setImageResource(R.drawable.brightness_canceled);
			} else if (BRIGHTNESS_SYS_NORMAL == newState) {
				mImgBrightness.setImageResource(R.drawable.brightness_used_1);
			} else if (BRIGHTNESS_SYS_BRIGHT == newState) {
				mImgBrightness.setImageResource(R.drawable.brightness_used_2);
			} else if (BRIGHTNESS_SYS_AUTO == newState) {
				mImgBrightness.setImageResource(R.drawable.brightness_used_3);
			} else if (BRIGHTNESS_SAVIOR_AUTO == newState) {
				mImgBrightness.setImageResource(R.drawable.brightness_used_4);
			}
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent_wifi:
			// Negating flips 1 to -1 and back. The icon is redrawn before the listener is told.
			// With no listener set, the icon changes but nothing applies the change.
			mWifiState = -mWifiState;
			updateWifi(mWifiState);
			if (mListener != null)
				mListener.onWifiStaetChange(mWifiState);
			break;
		case R.id.parent_bluetooth:
			mBluetoothState = -mBluetoothState;
			updateBluetooth(mBluetoothState);
			if (mListener != null)
				mListener.onBluetoothStateChange(mBluetoothState);
			break;
		case R.id.parent_gps:
			// The GPS state is not toggled here. Its icon changes only when refreshState or
			// updateGps is called later.
			DeviceControler.startGPSSettingActivity(mContext);
			break;
		case R.id.parent_data:
			mDataState = -mDataState;
			updateData(mDataState);
			if (mListener != null)
				mListener.onDataStateChange(mDataState);
			break;
		case R.id.parent_brightness:
			int oldState = mBrightnessState;
			// Steps through 0, 1, 2, 3, 4 and wraps back to 0; for example, 2 becomes 3. If
			// automatic brightness is not allowed, auto (3) goes straight to dim (0), skipping
			// savior auto. The listener receives both the new and the old level.
			if (!checkUseAuoBrightness() && oldState == BRIGHTNESS_SYS_AUTO) {
				mBrightnessState = BRIGHTNESS_SYS_DIM;
			} else {
				mBrightnessState = (mBrightnessState + 1) % 5;
			}
			updateBrightness(mBrightnessState);
			if (mListener != null)
				mListener.onBrightneddStateChnage(mBrightnessState, oldState);
			break;
		default:
			break;
		}
	}

	/**
	 * Savior auto brightness is allowed only while the current strategy is SUPER or ADVANCED and
	 * the device reports a light sensor.
	 */
	private boolean checkUseAuoBrightness() {
		boolean isModePass = false;

		int curStrategyKey = StrategyManager.getInstance().getStrategy();

		if (curStrategyKey == Strategy.SUPER.getValue()
				|| curStrategyKey == Strategy.ADVANCED.getValue()) {
			isModePass = true;
		}

		return isModePass && BrightnessManager.getInstance().havaLightSensor();
	}

	/**
	 * The public setters both store a state and redraw its icon, so callers can push changes
	 * observed elsewhere without going through the listener.
	 */
	public void updateWifi(int newState) {
		mWifiState = newState;
		updateState(WIFI_STATE, mWifiState);
	}

	public void updateBluetooth(int newState) {
		mBluetoothState = newState;
		updateState(BLUETOOTH_STATE, mBluetoothState);
	}

	public void updateGps(int newState) {
		mGpsState = newState;
		updateState(GPS_STATE, mGpsState);
	}

	public void updateData(int newState) {
		mDataState = newState;
		updateState(DATA_STATE, mDataState);
	}

	public void updateBrightness(int newState) {
		mBrightnessState = newState;
		updateState(BRIGHTNESS_STATE, mBrightnessState);
	}

	public interface OnPhoneStateListener {
		void onWifiStaetChange(int newState);

		void onBluetoothStateChange(int newState);

		void onGpsStateChange(int newState);

		void onDataStateChange(int newState);

		void onBrightneddStateChnage(int newState, int oldState);
	}

}
