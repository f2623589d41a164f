/*
 * Holds the shared string keys and constant values that components use in intents and extras. The
 * nested ActivityViewIntent pairs each screen action string with an index, and TAG_INTENT lists
 * one label per index in the same order; for example, INDEX_CONSUMING (2) maps to "Consuming".
 */
package com.sys.battery.core;

public class BaseIntent {

	/**
	 * TAG and KEY are public and not final, so any code can reassign them at runtime.
	 */
	public static String TAG = "Battery Saver";

	public static String KEY = "YOUR_APP_KEY";

	public static final String EXTRA_PACKAE_NAME = "extra_package_name";

	public static final String EXTRA_ERROR_STRING = "extra_error_string";

	public static final String EXTRA_LAUNCH_TIME = "extra_launch_time";
	/**
	 * This is the extra key for force start again
	 */
	public static final String EXTRA_FORCE_START = "extra.service.force.start";

	public static final String EXTRA_NOTIFICATION_ACTION = "extra.notification.action";

	public static final String EXTRA_BRIGHTNESS_VALUE = "extra.brightness.value";

	public static final String EXTRA_BRIGHTNESS = "brightness";

	public static final String EXTRA_ADVANCED_SET_VALUES = "advanced.set.values";

	public static final String EXTRA_NORMAL_SET_PREFERENCE_STRATEGY = "normal.set.preference.strategy";

	public static final String URL_ABOUT_US = "http://m.about.example";

	public static final String EXTRA_SETTING_DISPLAY_TYPE = "setting.display.type";

	public static final int SET_DISPLAY_TYPE_SHOW_BOTTOM = 0;

	public static final int SET_DISPLAY_TYPE_HIDE_BOTTOM = 1;

	public static class ActivityViewIntent {
		public static final String ACTION_SHOW_BATTERY_INFO = "com.battery.show.battery.info";

		/**
		 * The indexes run from 0 to 8 with no gaps and also index into TAG_INTENT. Adding a screen
		 * means adding an action, the next index, and a label at that position.
		 */
		public static final int INDEX_BATTERY_INFO = 0;

		public static final String ACTION_SHOW_OPTIMIZATION = "com.battery.show.optimization";

		public static final int INDEX_OPTIMIZATION = 1;

		public static final String ACTION_SHOW_CONSUMING = "com.battery.show.consuming";

		public static final int INDEX_CONSUMING = 2;

		public static final String ACTION_SHOW_TOOLS = "com.battery.show.tools";

		public static final int INDEX_TOOLS = 3;

		/**
		 * The action string for the tutorials screen reads "protection", so match on the constant,
		 * not on the text.
		 */
		public static final String ACTION_SHOW_TUTORIALS = "com.battery.show.protection";

		public static final int INDEX_TUTORIALS = 4;

		public static final String ACTION_SHOW_SUPER_POWER = "com.battery.show.super.power";

		public static final int INDEX_SUPER_POWER = 5;

		public static final String ACTION_SHOW_GENERALMODE_SETTING = "com.battery.generalmode.setting";

		public static final int INDEX_GENERALMODE_SETTING = 6;

		public static final String ACTION_SHOW_INTELLIGENT_SETTING = "com.battery.intelligentmode.setting";

		public static final int INDEX_INTELLIGENTMODE_SETTING = 7;

		public static final String ACTION_SHOW_ADVANCED_SETTING = "com.battery.advanced_setting";

		public static final int INDEX_ADVANCED_SETTING = 8;

		/**
		 * There are nine labels, one for each index from 0 to 8. A label out of position would
		 * pair a screen with the wrong tag.
		 */
		public static final String[] TAG_INTENT = { "BatteryInfo", "Optimization", "Consuming", "Tools", "Tutorials", "SuperPower", "GeneralmodeSetting",
				"IntelligentmodeSetting", "AdvancedSetting" };

	}
}
