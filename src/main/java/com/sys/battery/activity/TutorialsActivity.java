/*
 * Shows battery-saving tips in a TutorialsFrame. Each tip is built from the tips_title,
 * tips_description and tips_step string arrays plus the drawable at the same index. The finished
 * list is handed to the frame once, during onCreate.
 */
package com.sys.battery.activity;

import android.os.Bundle;

import com.sys.battery.control.R;
import com.sys.battery.core.CustomTitleActivity;
import com.sys.battery.model.Tutorials;
import com.sys.battery.view.TutorialsFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 妙招
 */
public class TutorialsActivity extends CustomTitleActivity {

	private TutorialsFrame mTutorialsFrame;
	/**
	 * Images are paired with tips by index, so this order must follow the string arrays: the first
	 * drawable goes with the first title.
	 */
	private final int tips_picture[] = new int[] {
			R.drawable.welcome_to_battery_use_tutorials,
			R.drawable.fully_cycle_charge,
			R.drawable.suitable_temperature,
			R.drawable.breathe_freely,			
			R.drawable.disable_wifi,			
			R.drawable.mobile_data,			
			R.drawable.disable_auto_sync,			
			R.drawable.disable_bluetooth,			
			R.drawable.short_screen_timeout,		
			R.drawable.adjust_brightness,			
			R.drawable.disable_apps_in_background,			
			R.drawable.disable_auto_system_update,				
			R.drawable.close_mobile_vibration
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorials_layout);
		initView();
		setCustomTitle(R.string.title_turorials);
	}

	private void initView() {
		mTutorialsFrame = (TutorialsFrame)findViewById(R.id.tutorials_frame);
		mTutorialsFrame.setTutorialsList(initTutorialsList());
	}

	private List<Tutorials> initTutorialsList() {
		List<Tutorials> tutorialList = new ArrayList<Tutorials>();
		String[] titles = getResources().getStringArray(R.array.tips_title);
		String[] description = getResources().getStringArray(
				R.array.tips_description);
		String[] steps = getResources().getStringArray(R.array.tips_step);
		
		// The loop runs over titles.length, so description, steps and tips_picture (13 entries)
		// each need at least that many items, or the lookup throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<titles.length;i++) {
			Tutorials tutorials = new Tutorials();
			tutorials.setTitle(titles[i]);
			tutorials.setDescription(description[i]);
			tutorials.setStep(steps[i]);
			tutorials.setImage(tips_picture[i]);
			tutorialList.add(tutorials);
		}
		return tutorialList;
	}
}
