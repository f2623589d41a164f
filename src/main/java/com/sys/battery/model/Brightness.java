package com.sys.battery.model;

/**
 * Values for the screen_brightness_mode setting and brightness levels on the 0–255 scale.
 */
public class Brightness {

	public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	/**
	 * Value for SCREEN_BRIGHTNESS_MODE when set to the app's own automatic mode
	 */
	public static final int SCREEN_BRIGHTNESS_MODE_SAVIOR_AUTO = 2;
	/**
	 * Value for SCREEN_BRIGHTNESS_MODE when set to automatic
	 */
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

	/**
	 * Value for SCREEN_BRIGHTNESS_MODE when set to manual, ie the user has adjusted the backlight manually
	 */
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;

	/**
	 * The max value for brightness.
	 */
	public static final int BRIGHTNESS_MAX_VALUE = 255;

	/**
	 * Upper bounds of the dim and normal light ranges.
	 */
	public static final int LIGHT_DIM_MAX = 70;
	/**
	 * Each preset level lies in its range: 20 is at most 70, 80 lies between 70 and 120, and 150
	 * is above 120.
	 */
	public static final int LIGHT_NORMAL_MAX = 120;

	/**
	 * Brightness level.
	 */
	public static final int LIGHT_DIM = 20;
	public static final int LIGHT_NORMAL = 80;
	public static final int LIGHT_BRIGHT = 150;
}
