/*
 * Keeps a stored table of network-using apps in step with package broadcasts. onReceive reads the
 * package name from the intent's data URI and routes it: a fresh install goes to handleInstall, a
 * full removal to handleRemove, and a replacement to handleUpdate. Installs and updates query the
 * PackageManager and act only for packages that LocalAppScaner.isInternetPackage accepts and that
 * are not this app itself, while removals delete by package name with no check. All storage goes
 * through the DataManager singleton, which must be initialized before a broadcast arrives.
 */
package com.sys.battery.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.utils.LogHelper;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.LocalAppScaner;
import com.sys.battery.model.InternetApp;

/**
 * 记录应用的安装、卸载和更新信息
 */
public class AppRecorder extends BroadcastReceiver {

	private final String TAG = AppRecorder.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogHelper.d(TAG, "Battery Saver : action=" + action);

		// During an upgrade the system sends REMOVED and ADDED with EXTRA_REPLACING set to true,
		// then REPLACED. Skipping the replacing ADDED and REMOVED here keeps an upgrade from
		// deleting and re-inserting the row, so REPLACED is the only path an upgrade takes.
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The data URI has the form package:<name>, so its scheme-specific part is the bare
			// package name.
			String pkgName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (!replacing) {
				handleInstall(context, pkgName);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (!replacing) {
				handleRemove(context, pkgName);
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			String pkgName = intent.getData().getSchemeSpecificPart();
			handleUpdate(context, pkgName);
		}
	}

	/**
	 * 处理应用卸载的逻辑
	 */
	protected void handleRemove(Context context, String pkgName) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.deleteInternetAppByPkgName(pkgName);
	}

	/**
	 * 处理应用安装的逻辑
	 */
	protected void handleInstall(Context context, String pkgName) {
		LogHelper.d(TAG, "==>handleInstall,pkgName=" + pkgName);

		DataManager dataManager = DataManager.getInstance();
		PackageManager pm = context.getPackageManager();
		try {
			// 判断是否是联网的应用
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES | PackageManager.GET_GIDS
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
			// 联网行为
			if (LocalAppScaner.isInternetPackage(packageInfo) && (!context.getPackageName().equals(pkgName))) {
				LogHelper.d(TAG, pkgName + " is internet application.");

				InternetApp internetApp = new InternetApp(pkgName, pm);
				internetApp.loadNameAndIconSync(pm);

				// 将此应用添加到联网应用表中,再从系统读取这个应用的默认管理模式
				boolean allowedByDefault = LocalAppScaner.isNetworkAllowDefalut(internetApp.getPackageName());
				// A new row starts as allowed when the system default permits networking,
				// otherwise as needing confirmation.
				if (allowedByDefault) {
					internetApp.setAppState(InternetApp.STATE_ALLOW_NETWORK);
				} else {
					internetApp.setAppState(InternetApp.STATE_NEED_CONFIRM);
				}
				dataManager.insertInternetApp(internetApp);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理应用更新的逻辑
	 */
	protected void handleUpdate(Context context, String pkgName) {
		LogHelper.d(TAG, "==>handleUpdate,pkgName=" + pkgName);

		DataManager dataManager = DataManager.getInstance();
		PackageManager pm = context.getPackageManager();
		try {
			// 判断是否是联网的应用
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES | PackageManager.GET_GIDS
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
			// 联网行为
			if (LocalAppScaner.isInternetPackage(packageInfo) && (!context.getPackageName().equals(pkgName))) {
				LogHelper.d(TAG, pkgName + " is internet application.");

				// 1. 如果是已经存在的应用
				InternetApp internetApp = dataManager.queryInternetAppByPkgName(pkgName);

				// 2. 设置更新状态
				if (internetApp != null) {
					internetApp.loadNameAndIconSync(pm);
					internetApp.setUpdate(false);
					dataManager.updateInternetApp(internetApp);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
