/*
 * Shows four estimated times left on the battery, for calls, internet, music and video, in text
 * fields that either constructor inflates from a layout. Each update method writes the caller's
 * string as given; no formatting or unit is added here.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class RemainingBatteryCapacityView extends LinearLayout {

	private TextView txtCallTime;
	private TextView txtInternetTime;
	private TextView txtMusicPlayingTime;
	private TextView txtVideoPlayingTime;

	public RemainingBatteryCapacityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}

	public RemainingBatteryCapacityView(Context context) {
		super(context);
		initContentView();
	}

	private void initContentView() {
		View.inflate(getContext(), R.layout.remaining_battery_capacity, this);
		txtCallTime = (TextView)findViewById(R.id.callTime);
		txtInternetTime = (TextView)findViewById(R.id.internetTime);
		txtMusicPlayingTime = (TextView)findViewById(R.id.musicPlayingTime);
		txtVideoPlayingTime = (TextView)findViewById(R.id.videoPlayingTime);
	}

	/**
	 * The four updaters are independent, and each touches only its own field, so callers may
	 * refresh them in any order.
	 */
	public void updateCallTime(String time) {
		txtCallTime.setText(time);
	}

	public void updateInternetTime(String time) {
		txtInternetTime.setText(time);
	}

	public void updateMusicPlayTime(String time) {
		txtMusicPlayingTime.setText(time);
	}

	public void updateVideoPlayTime(String time) {
		txtVideoPlayingTime.setText(time);
	}
}
