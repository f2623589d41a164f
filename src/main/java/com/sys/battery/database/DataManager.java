/*
 * Reads and writes the installed-app table behind InternetApp.CONTENT_URI_INSTALLED_APP through a
 * ContentResolver, matching rows by package_name. A static singleton must be created with
 * init(context) before getInstance is called, or getInstance throws. Every method catches any
 * exception, prints it and returns a neutral result (false, null or an empty list), so a caller
 * cannot tell a failed query from one that found no rows.
 */
package com.sys.battery.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.utils.ImageUtil;
import com.sys.battery.model.InternetApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DataManager {

	private static DataManager sInstance;
	private static ContentResolver mResolver;

	public static DataManager getInstance() {
		if (sInstance == null) {
			// Thrown whenever init has not run yet, including when the guard is reached from a
			// plain constructor call.
			throw new IllegalArgumentException(
					"You must call init() method before call getInstance()");
		}
		return sInstance;
	}

	/**
	 * Only the first call uses its context. Later calls return that first instance and ignore
	 * their argument.
	 */
	public static DataManager init(Context context) {
		if (sInstance == null) {
			sInstance = new DataManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Check is there has any internet application
	 */
	public boolean hasInternetApps() {
		// Only the package_name column is projected, and the result is true as soon as the first
		// row exists.
		boolean hasApps = false;
		try {
			Cursor cursor = mResolver.query(
					InternetApp.CONTENT_URI_INSTALLED_APP,
					new String[] { "package_name" }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					hasApps = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasApps;
	}

	public DataManager(Context context) {
		mResolver = context.getContentResolver();
	}

	/**
	 * Query the internet app by package name
	 */
	public InternetApp queryInternetAppByPkgName(String pkgName) {
		// A null or empty name returns null without querying. If several rows match, the break
		// keeps only the first one.
		InternetApp pkgInfo = null;
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				Cursor cursor = mResolver.query(
						InternetApp.CONTENT_URI_INSTALLED_APP, null,
						"package_name" + "=?", new String[] { pkgName }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						pkgInfo = InternetApp.formatAppInfo(cursor);
						break;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pkgInfo;
	}

	
	/**
	 * Query app icon by package name
	 * 
	 * @param pkgName
	 */
	public Bitmap queryIconByPkgName(String pkgName) {
		Bitmap icon = null;
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				// The projection holds only "icon", so getBlob(0) reads that column from the first
				// matching row.
				Cursor cursor = mResolver.query(
						InternetApp.CONTENT_URI_INSTALLED_APP,
						new String[] { "icon" }, "package_name"
								+ "=?", new String[] { pkgName }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						byte[] byteIcon = cursor.getBlob(0);
						icon = ImageUtil.bytesToBitmap(byteIcon);
						break;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return icon;
	}

	/**
	 * Check is this pkg information exist in current database.
	 * 
	 * @param packInfoItem
	 */
	public boolean isInternetAppExist(InternetApp packInfoItem) {
		// A null item returns false. The while loop with break runs at most once, so it acts as a
		// single moveToFirst check.
		boolean isExist = false;
		if (packInfoItem != null) {
			try {
				Cursor cursor = mResolver.query(
						InternetApp.CONTENT_URI_INSTALLED_APP,
						new String[] { "package_name" }, "package_name"
								+ "=?",
						new String[] { packInfoItem.getPackageName() }, null);
				if (cursor != null) {
					while (cursor.moveToFirst()) {
						isExist = true;
						break;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isExist;
	}
	
	/**
	 * Insert the Internet package info.
	 * 
	 * @param pkg
	 */
	public boolean insertInternetApp(InternetApp pkg) {
		boolean isSucess = false;

		if (pkg != null) {
			try {
				Uri instUri = mResolver.insert(
						InternetApp.CONTENT_URI_INSTALLED_APP,
						InternetApp.buildInstalledAppValues(pkg));
				// Success is judged only by the provider returning a non-null row Uri.
				if (instUri != null) {
					isSucess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}
	
	/**
	 * Delete one Internet package info.
	 * 
	 * @param pkgName
	 */
	public boolean deleteInternetAppByPkgName(String pkgName) {
		boolean isSucess = false;

		// Every row with this package name is removed, and the method returns true if at least one
		// row went.
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				int instNum = mResolver.delete(
						InternetApp.CONTENT_URI_INSTALLED_APP, "package_name"
								+ "=?", new String[] { pkgName });
				if (instNum > 0) {
					isSucess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Query all Internet package information from database.
	 */
	public List<InternetApp> queryAllInternetApp() {
		List<InternetApp> installAppList = new ArrayList<InternetApp>();

		try {
			// No filter is applied, and rows come back sorted by app_name ascending.
			Cursor cursor = mResolver.query(
					InternetApp.CONTENT_URI_INSTALLED_APP,
					InternetApp.PROJECTION, null, null, "app_name"
							+ " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
					installAppList.add(installAppInfo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installAppList;
	}

	public List<InternetApp> queryConfigApps() {
		List<InternetApp> configAppsList = new ArrayList<InternetApp>();

		try {
			// Returns only rows with app_state 2, sorted by name. Together with queryUnConfigApps
			// this covers states 0, 1 and 2, and rows with any other state appear in neither list.
			Cursor cursor = mResolver.query(
					InternetApp.CONTENT_URI_INSTALLED_APP,
					InternetApp.PROJECTION, "app_state" + "=2", null, "app_name"
							+ " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
					configAppsList.add(installAppInfo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configAppsList;
	}
	
	public List<InternetApp> queryUnConfigApps() {
		List<InternetApp> UnConfigAppsList = new ArrayList<InternetApp>();

		try {
			// Returns rows with app_state 1 or 0, sorted by name.
			Cursor cursor = mResolver.query(
					InternetApp.CONTENT_URI_INSTALLED_APP,
					InternetApp.PROJECTION, "app_state" + "=1 or "+"app_state" + "=0", null, "app_name"
							+ " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					InternetApp installAppInfo = InternetApp.formatAppInfo(cursor);
					UnConfigAppsList.add(installAppInfo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UnConfigAppsList;
	}

	public List<InternetApp> queryInternetAppByAppName(String AppName) {
		List<InternetApp> installAppList = new ArrayList<InternetApp>();
		boolean isAppNameNull = TextUtils.isEmpty(AppName);
		try {
			if (!isAppNameNull) {
				// Matches names that contain the argument anywhere, for example "map" becomes
				// "%map%". The argument is not escaped, so % or _ inside it also act as wildcards.
				// An empty name returns an empty list, and results are not sorted.
				Cursor cursor = mResolver.query(
						InternetApp.CONTENT_URI_INSTALLED_APP,
						InternetApp.PROJECTION, "app_name"
								+ " like ?", new String[] { "%" + AppName + "%" }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						InternetApp installAppInfo = InternetApp
								.formatAppInfo(cursor);
						installAppList.add(installAppInfo);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installAppList;
	}

	public boolean updateInternetApp(InternetApp installAppInfo) {
		boolean updateSuccess = false;

		if (installAppInfo != null) {
			ContentValues values = InternetApp.buildInstalledAppValues(installAppInfo);
			try {
				// The values are rebuilt from the object and applied to every row with its package
				// name. A package that is not in the table returns false and is not inserted.
				int updateNum = mResolver.update(
						InternetApp.CONTENT_URI_INSTALLED_APP, values,
						"package_name" + "=?",
						new String[] { installAppInfo.getPackageName() });
				if (updateNum > 0) {
					updateSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return updateSuccess;
	}

	public void updateInternetApps(Set<InternetApp> modApps) {
		// Each result of updateInternetApp is ignored, and a null set throws NullPointerException
		// in the for-each.
		for (InternetApp app : modApps) {
			updateInternetApp(app);
		}
	}
}
