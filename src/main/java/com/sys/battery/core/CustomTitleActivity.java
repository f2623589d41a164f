/*
 * Gives subclasses one call to set the title text in the custom_title row.
 */
package com.sys.battery.core;

import android.widget.TextView;

import com.sys.battery.control.R;

/**
 * Base for screens whose layout includes the custom_title row.
 */
public abstract class CustomTitleActivity extends BaseActivity {

	/**
	 * Sets the text of the included title row. Call it after setContentView().
	 */
	public void setCustomTitle(int titleId) {
		// The customTitle view must exist in the current content and be a TextView.
		TextView titleView = (TextView) findViewById(R.id.customTitle);
		titleView.setText(titleId);
	}
}
