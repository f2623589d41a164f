/*
 * Appends timestamped lines, each tagged with the current strategy's name, to a text file on
 * external storage and also writes them to the debug log. init builds one process-wide instance
 * and getInstance returns it, or null before init has run. The public recordAction does nothing
 * unless LogHelper reports debug mode, and it reads the strategy number from StrategyManager on
 * every call.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.os.Environment;

import com.google.utils.FileUtil;
import com.google.utils.LogHelper;
import com.sys.battery.core.BaseIntent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackManager {

	private final Context mContext;

	private TrackManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the shorter-lived
		// context passed in.
		mContext = context.getApplicationContext();
	}

	private static TrackManager sInstance;

	public static synchronized TrackManager init(Context context) {
		if (null == sInstance) {
			sInstance = new TrackManager(context);
		}
		return sInstance;
	}

	public static synchronized TrackManager getInstance() {
		return sInstance;
	}

	private final String ACTION_TRACK_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "Battery Savior" + File.separator;

	private final File trackFile = new File(ACTION_TRACK_PATH + "Action.txt");

	/**
	 * A record line is the date, a comma, the time, " - [", the strategy name, "]", the action
	 * text and a newline, with no space between "]" and the action.
	 */
	private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd,HH:mm:ss");

	private void recordAction(Strategy strategy, String action) {
		String str = formatStrategyAction(strategy, action);
		LogHelper.d(BaseIntent.TAG, str);
		FileUtil.writeIntoFile(this.trackFile, str, true);
	}

	public void recordAction(String action) {
		if (!LogHelper.isDebug()) {
			return;
		}
		StrategyManager manager = StrategyManager.getInstance();
		int strategy = manager.getStrategy();
		recordAction(Strategy.valueOf(strategy), action);
	}

	private String formatStrategyAction(Strategy strategy, String action) {
		StringBuilder builder = new StringBuilder();
		builder.append(mSimpleDateFormat.format(new Date()));
		builder.append(" - [");
		builder.append(mContext.getString(strategy.getStrategyName()));
		builder.append("]");

		builder.append(action);
		builder.append("\n");

		return builder.toString();
	}
}
