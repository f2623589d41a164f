/*
 * Hosts the low-battery dialog layout and routes its three controls. The check box writes the
 * inverse of its state into ConfigManager at once. Either button then finishes the activity, and
 * only the positive button first starts BatteryLowPauseService.
 */
package com.sys.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.service.BatteryLowPauseService;

/**
 * Tells that the battery is low and the network was cut. The positive button brings the network
 * back through BatteryLowPauseService; the check box stops later dialogs.
 */
public class LowBatteryNitifyDialogActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lowbattery_notify_dialog);
		((CheckBox) findViewById(R.id.checkBox)).setOnCheckedChangeListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checked box means "don't show again", so the stored show flag is its inverse.
		ConfigManager.getInstance().setIsShowLowBatteryDialog(!isChecked);
	}

	@Override
	public void onClick(View v) {
		// Any click other than btn_ok, such as cancel, starts nothing.
		if (v.getId() == R.id.btn_ok) {
			startService(new Intent(getBaseContext(), BatteryLowPauseService.class));
		}
		// The dialog closes after either button.
		finish();
	}
}
