/*
 * Shows a dialog-styled screen for the app whose package name arrives in the launching intent,
 * using the record DataManager holds for that package, and closes at once if there is no record.
 * Allow shows a progress dialog, turns on Wi-Fi (if not connected) and mobile data, saves the
 * allowed state and starts a timer that polls connectivity once a second. The timer thread reports
 * through mHandler, which on the UI thread dismisses the dialog and finishes, with a toast if no
 * network came up within one minute. Ignore saves the ignored state, turns both networks off and
 * finishes. Back is swallowed, so the user must pick a button.
 */
package com.sys.battery.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.utils.ImageUtil;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.database.DataManager;
import com.sys.battery.model.InternetApp;

import java.util.Timer;
import java.util.TimerTask;

public class AppLaunchDialogActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * One minute in milliseconds (1 × 60 × 1000 = 60000); MyTimerTask compares its elapsed time
	 * against this.
	 */
	private final static int MAX_DETECTED_TIME = 1 * 60 * 1000;

	/**
	 * Message codes posted from the timer thread to mHandler.
	 */
	private final static int MSG_CONNECT_SUCCESS = 0;
	private final static int MSG_CONNECT_FAIL = 1;
	private String mPackageName;
	private long mLaunchTime;
	private InternetApp mInternetApp;
	private ImageView mAppIconView;
	private TextView mAppNameView;
	private DataManager mDataManager;
	/**
	 * At most one Timer is held at a time; startListenTimer cancels the previous one, and
	 * cancelTimer nulls the field.
	 */
	private Timer mTimer;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Blurs whatever is behind this window so the screen looks like a dialog over it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.app_launch_dialog);
		initContentView();
		mDataManager = DataManager.getInstance();
		// Must follow the DataManager lookup because extraData queries it, and fillData must
		// follow initContentView because it writes into the views.
		extraData();
		fillData(mInternetApp);

	}

	/**
	 * The launch time falls back to the current time when the extra is absent; mInternetApp
	 * becomes null when no record matches the package.
	 */
	private void extraData() {
		Intent data = getIntent();
		mPackageName = data.getStringExtra(BaseIntent.EXTRA_PACKAE_NAME);
		mLaunchTime = data.getLongExtra(BaseIntent.EXTRA_LAUNCH_TIME,
				System.currentTimeMillis());
		mInternetApp = mDataManager.queryInternetAppByPkgName(mPackageName);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so extraData's getIntent reads the new intent rather than the one
		// this instance was created with.
		setIntent(intent);
		extraData();
		fillData(mInternetApp);
		super.onNewIntent(intent);
	}

	private void fillData(InternetApp app) {
		// Checks the field while using the parameter; every caller passes the field, so both are
		// the same object.
		if (mInternetApp != null) {
			mAppIconView.setBackgroundDrawable(ImageUtil.bitmapToDrawable(app
					.getIcon()));
			mAppNameView.setText(app.getAppName());
		} else {
			// With no record there is nothing to show, and the buttons would have no app to
			// update.
			finish();
		}
	}

	private void initContentView() {
		mAppIconView = (ImageView) findViewById(R.id.app_icon);
		mAppNameView = (TextView) findViewById(R.id.app_name);
	}

	/**
	 * Runs on the Timer's background thread, so it only posts messages and leaves UI work to
	 * mHandler. The start time is taken at construction, so each startListenTimer restarts the
	 * one-minute window.
	 */
	private class MyTimerTask extends TimerTask {

		public long mTaskStartTime = 0;

		public MyTimerTask() {
			mTaskStartTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			Context c = getBaseContext();
			// Before 60000 ms it posts success if either network is up and otherwise waits for the
			// next tick; a tick at 61000 ms posts fail.
			if (System.currentTimeMillis() - mTaskStartTime < MAX_DETECTED_TIME) {
				if (DeviceControler.isWifiConnected(c)
						|| DeviceControler.isMobileNetworkConnected(c)) {
					mHandler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
				}
			} else {
				mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
			}
		}
	}

	private void startListenTimer() {
		cancelTimer();

		MyTimerTask task = new MyTimerTask();
		mTimer = new Timer();
		// Delay 0 makes the first check immediate.
		mTimer.schedule(task, 0, 1000); // every 1 second
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void closeNetwork() {
		DeviceControler.disableWifi(getBaseContext());
		DeviceControler.disableMobileNetwork(getBaseContext());
	}

	/**
	 * Built as a field while the activity is constructed, so it uses the main looper and
	 * handleMessage can touch views and finish.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECT_SUCCESS:
				// Cancelling first stops later ticks from posting more messages after the activity
				// finishes.
				cancelTimer();
				dismissConnectingDialog();
				finish();
				break;

			case MSG_CONNECT_FAIL:
				cancelTimer();
				dismissConnectingDialog();
				Toast.makeText(getBaseContext(),
						R.string.tips_connect_network_fail, Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allow:
			showConnectingDialog();
			// check if wifi is connected, if not connect it.
				Context c = getBaseContext();
				// Wi-Fi is enabled only when not already connected; mobile data is enabled
				// unconditionally.
				if (!DeviceControler.isWifiConnected(c)) {
					DeviceControler.enableWifi(c);
				}
				DeviceControler.enableMobileNetwork(c);
				startListenTimer();
				// 2: allowed
				mInternetApp.setAppState(InternetApp.STATE_ALLOW_NETWORK);
				mDataManager.updateInternetApp(mInternetApp);
				break;

		case R.id.btn_ignore:
			// 1: ignored
			mInternetApp.setAppState(InternetApp.STATE_IGNORE);
			mDataManager.updateInternetApp(mInternetApp);
			closeNetwork();
			finish();
			break;

		default:

			break;
		}

	}

	private void showConnectingDialog() {
		try {
			// A non-cancelable dialog, so only dismissConnectingDialog removes it; exceptions from
			// show are printed and ignored.
			if (!AppLaunchDialogActivity.this.isFinishing()) {
				mProgressDialog = new ProgressDialog(AppLaunchDialogActivity.this);
				mProgressDialog.setTitle(getString(R.string.app_name));
				mProgressDialog.setMessage(getString(R.string.connecting_tips));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissConnectingDialog() {
		try {
			// Does nothing when no dialog was created or it is already gone.
			if (!AppLaunchDialogActivity.this.isFinishing()
					&& mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops polling so the task does not keep posting to a destroyed activity.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back leaves the buttons or the handler's outcome as the only ways to close
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
