/*
 * Decides when to ask the user to rate the app and shows that prompt. Its state lives in a private
 * preferences file: whether the user agreed to rate, the time the prompt was last shown, and a
 * launch counter. init must run before getInstance, which throws otherwise; checkShowRateDiaog
 * calls init itself. The prompt appears only when the app is not yet rated, more than a day has
 * passed since the stored time, and the counter has already reached four. The OK button records
 * the rating and opens the store page.
 */
package com.sys.battery.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.sys.battery.control.R;
import com.sys.battery.view.CustomAlertDialog;

public class Config {
	private static final String RATE_PRE_FILE = "rate_app_file";
	private final SharedPreferences mPreferences;
	private static final String KEY_RATE_APP = "rate_app";
	private static final String KEY_LAST_LAUNCH_TIME = "config_last_launch_time";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static Config sInstance;
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day. The l suffix on the last factor makes
	 * the product a long.
	 */
	private static final long MIN_TIME_INTERVAL = 1000*60*60*24l;
	/**
	 * The threshold for isShowByLaunchCount. The stored counter starts at 0.
	 */
	private static final int MIN_LAUNCH_COUNT = 4;

	/**
	 * Keeps the first context passed in. Later calls do nothing.
	 */
	public static void init(Context c) {
		if (sInstance == null) {
			sInstance = new Config(c);
		}
	}

	public static Config getInstance() {
		if(sInstance == null) {
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	private Config(Context context) {
		mPreferences = context.getSharedPreferences(RATE_PRE_FILE, Context.MODE_PRIVATE);
	}

	public boolean isRate() {
		return mPreferences.getBoolean(KEY_RATE_APP, false);
	}

	/**
	 * With no stored time, the default 0 makes the elapsed time the whole current epoch value, so
	 * the first check is true.
	 */
	public boolean isShowByTime() {
		long lastLaunchTime = mPreferences.getLong(KEY_LAST_LAUNCH_TIME, 0);
		return System.currentTimeMillis() - lastLaunchTime > MIN_TIME_INTERVAL;
	}

	public void saveLastLaunchTime(long time) {
		mPreferences.edit().putLong(KEY_LAST_LAUNCH_TIME, time).commit();
	}

	public void saveIsRate(boolean isRate) {
		mPreferences.edit().putBoolean(KEY_RATE_APP, isRate).commit();
	}

	/**
	 * This method has a side effect. Below the threshold it increments the stored count and
	 * returns false. Once the count is 4 or more it stops counting and returns true on every call.
	 * For example, stored counts 0, 1, 2 and 3 give false on the first four calls, and the fifth
	 * call returns true.
	 */
	public boolean isShowByLaunchCount() {
		long count = mPreferences.getLong(KEY_LAUNCH_COUNT, 0);
		if (count >= MIN_LAUNCH_COUNT) {
			return true;
		}
		mPreferences.edit().putLong(KEY_LAUNCH_COUNT, count + 1).commit();
		return false;
	}

	public static void checkShowRateDiaog(final Activity activity) {
		init(activity);
		Config config = Config.getInstance();
		config.isRate();
		config.isShowByTime();

		// Short-circuiting means isShowByLaunchCount, which advances the stored launch count, runs
		// here only when not rated and a day has passed.
		if (!config.isRate() && config.isShowByTime() && config.isShowByLaunchCount()) {
			// The time is stamped before the dialog shows, so the next prompt waits at least
			// another day even if the user cancels.
			config.saveLastLaunchTime(System.currentTimeMillis());
			showRateDialog(activity);
		}
	}

	private static void showRateDialog(final Activity activity) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
		builder.setTitle(activity.getText(R.string.rate_dialog_title));
		builder.setMessage(activity.getText(R.string.rate_dialog_message));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Config.getInstance().saveIsRate(true);
				doRating(activity, activity.getPackageName());
			}
		});

		// Cancel stores nothing, so the rating flag stays false and the prompt can return after
		// another day.
		builder.setNegativeButton(R.string.cancel, null);

		builder.show();
	}
	
	/**
	 * Opens the market details page for the package. If no activity handles the market URI, it
	 * shows a short toast instead of letting ActivityNotFoundException escape.
	 */
	private static void doRating(final Context context, String packageName) {
		try {
			Uri marketUri = Uri.parse("market://details?id=" + packageName);

			Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,context.getText(R.string.rate_no_market),Toast.LENGTH_SHORT).show();
		}
	}
}
