/*
 * Compound row view that inflates a title line and a details line into itself and exposes setters
 * for both. Each constructor runs initContentView, so both TextView fields are set before any
 * setter can be called. Every setter overload passes a String, CharSequence or string resource id
 * straight to its TextView.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class AdvancedCustomizedModeView extends LinearLayout {
	private TextView txtTitle;
	private TextView txtDetails;
	
	public AdvancedCustomizedModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}
	
	public AdvancedCustomizedModeView(Context context) {
		super(context);
		initContentView();
	}
	
	private void initContentView(){
		// Using this view as the inflate root attaches the layout's children directly to it, which
		// is why findViewById on this view finds both text views.
		inflate(getContext(), R.layout.advanced_customized_item, this);
		txtTitle = (TextView) findViewById(R.id.title);
		txtDetails = (TextView) findViewById(R.id.details);
	}
	
	public void setAdvancedCustomizedSettingTitle(String title) {
		txtTitle.setText(title);
	}
	
	public void setAdvancedCustomizedSettingTitle(CharSequence title) {
		txtTitle.setText(title);
	}
	
	public void setAdvancedCustomizedSettingTitle(int titleID) {
		txtTitle.setText(titleID);
	}
	
	public void setAdvancedCustomizedSettingDetail(String details) {
		txtDetails.setText(details);
	}
	
	public void setAdvancedCustomizedSettingDetail(CharSequence details) {
		txtDetails.setText(details);
	}
	
	public void setAdvancedCustomizedSettingDetail(int detailsID) {
		txtDetails.setText(detailsID);
	}
}
