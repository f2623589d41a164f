/*
 * Holds a screen point in pixels, together with tables for placing four indicator images relative
 * to a view. generateViewCoordinate adds the view's on-screen position to the offset for the given
 * index. It reads the offset from the small-screen table when DensityUtil reports a small screen,
 * and from the large table otherwise.
 */
package com.sys.battery.model;

import android.view.View;

import com.google.utils.DensityUtil;
import com.sys.battery.control.R;

public class Coordinate {
	public int x;
	public int y;
	public static final int INDEX_INDICATOR_BATTERY_STATUS = 0;
	public static final int INDEX_INDICATOR_CHARGING_STATUS = 1;
	public static final int INDEX_INDICATOR_POWER_SAVING_MODE = 2;
	public static final int INDEX_INDICATOR_REMAINING_STATUS = 3;

	/**
	 * The row is the INDEX_INDICATOR_* value; column 0 is the x offset and column 1 the y offset,
	 * in pixels converted from dp when the class loads. A negative value moves the point left or
	 * up.
	 */
	public static int[][] INDICATOR_LAYOU_MARGIN_LARGE = new int[][] {
			{ DensityUtil.dipToPixel(32), -DensityUtil.dipToPixel(44) },
			{ DensityUtil.dipToPixel(34), DensityUtil.dipToPixel(20) },
			{ -DensityUtil.dipToPixel(38), -DensityUtil.dipToPixel(8) },
			{ DensityUtil.dipToPixel(45), DensityUtil.dipToPixel(48) } };
	public static int[][] INDICATOR_LAYOU_MARGIN_LOW = new int[][] {
			{ DensityUtil.dipToPixel(32), -DensityUtil.dipToPixel(44) },
			{ DensityUtil.dipToPixel(34), DensityUtil.dipToPixel(10) },
			{ -DensityUtil.dipToPixel(38), -DensityUtil.dipToPixel(0) },
			{ DensityUtil.dipToPixel(45), -DensityUtil.dipToPixel(15) } };
	/**
	 * Drawables in the same index order as the margin tables.
	 */
	public static int[] INDICATOR_IMAGE_ID = new int[] {
			R.drawable.indicator_battery_status,
			R.drawable.indicator_charging_status,
			R.drawable.indicator_power_saving_mode,
			R.drawable.indicator_remaining_status };

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("x=");
		builder.append(x);
		builder.append(";y=");
		builder.append(y);

		return builder.toString();
	}

	/**
	 * Returns null for a null view. The index must be 0 to 3, or the table lookup throws
	 * ArrayIndexOutOfBoundsException. Example: a view at (100, 400) on a large screen with index 0
	 * gives (100 + px(32), 400 - px(44)).
	 */
	public static Coordinate generateViewCoordinate(View v, int index) {
		Coordinate coord = null;
		if (v != null) {
			int location[] = new int[2];
			// Fills location with the view's left and top edges in screen pixels.
			v.getLocationOnScreen(location);
			if (DensityUtil.isSmallScreen()) {
				coord = new Coordinate(location[0]
						+ INDICATOR_LAYOU_MARGIN_LOW[index][0], location[1]
						+ INDICATOR_LAYOU_MARGIN_LOW[index][1]);
			} else {
				coord = new Coordinate(location[0]
						+ INDICATOR_LAYOU_MARGIN_LARGE[index][0], location[1]
						+ INDICATOR_LAYOU_MARGIN_LARGE[index][1]);
			}
		}
		return coord;
	}

}
