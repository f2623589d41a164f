/*
 * Gives activities shared helpers for package queries, launching outside intents, and looking up
 * resources by name. The static helpers take a Context and catch failures such as a missing
 * package or a missing target activity, then print the trace and return a fallback value. The
 * instance helpers turn a resource name into an id through Resources.getIdentifier for the running
 * package, then load the resource with that id. Several paths call System.gc() in a finally block,
 * which runs both on success and on the early return from a catch.
 */
package com.sys.battery.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public abstract class BaseActivity extends Activity {

	private final String TAG = BaseActivity.class.getSimpleName();

	private static final String TYPE_TEXT_PLAIN = "text/plain";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the window background means the window does not paint its own background under
		// the layout.
		getWindow().setBackgroundDrawable(null);
	}

	/**
	 * Returns -1 when the package lookup fails. The finally block still runs on that early return.
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int versionCode = -1;
		try {
			PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		} finally {
			System.gc();
		}
		return versionCode;
	}

	public static final void openBrowser(Context context, final String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// NEW_TASK is needed because the context may not be an Activity, and a non-Activity
			// context cannot start an activity without it. The same applies to the other launch
			// helpers here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 * @return the application program version name
	 */
	public static String getVersionName(final Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName = "";
		try {
			PackageInfo packInfo = pm.getPackageInfo(packageName, 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return versionName;
		} finally {
			System.gc();
		}
		return versionName;
	}

	public static void openMarketDetails(Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens this app's own listing through the market: scheme. If no app handles that
			// scheme, the exception is caught and nothing opens.
			i.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * share application with other applications
	 * 
	 * @param context
	 * @param subject
	 * @param description
	 */
	public static void shareApp(Context context, String subject, String description) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(TYPE_TEXT_PLAIN);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * return application label
	 * 
	 * @param context
	 * @param packageName
	 * @return the application label, or an empty string if the package is not found
	 */
	public static CharSequence getAppName(Context context, String packageName) {
		// Starting from an empty string makes the not-found case return "" rather than null.
		CharSequence appName = "";
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
			appName = applicationInfo.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return appName;
		} finally {
			System.gc();
		}
		return appName;
	}

	public static Drawable getAppIcon(Context context, String packageName) {
		// Returns null when the package is not found, so callers must check the result before
		// using it.
		Drawable appIcon = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
			appIcon = applicationInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return appIcon;
		} finally {
			System.gc();
		}
		return appIcon;
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static void switchToAppLauncher(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			// getLaunchIntentForPackage returns null for a package with no launcher activity, and
			// in that case nothing starts.
			Intent i = pm.getLaunchIntentForPackage(packageName);
			if (i != null) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrlater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneyOrlater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void showAppDetail(Context context, String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Picks the settings screen by platform level. On Gingerbread and later the package
			// goes in a package: URI, for example package:com.example.app. On Froyo it goes in a
			// "pkg" extra, and earlier releases use another component and extra key. Any failure
			// to start, including a missing component, is caught.
			if (isGingerbreadOrlater()) {
				intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
				intent.setData(Uri.fromParts("package", packageName, null));
			} else if (isFroyoOrLater()) {
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", packageName);
			} else {
				intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.InstalledAppDetails"));
				intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			}
			context.startActivity(intent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static void showExitDialog(final Activity activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle("Notice");
		// The prompt names the app using getAppName, which gives an empty string if the lookup
		// fails.
		ad.setMessage("Are you sure want to Exit " + getAppName(activity, activity.getPackageName()) + "?");
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				activity.finish();
			}
		});
		// A null listener on No simply dismisses the dialog.
		ad.setNegativeButton("No", null);
		ad.show();
	}

	public int findColorIdByName(String colorName) {
		int colorId = -1;
		try {
			// getIdentifier returns 0 rather than throwing when no resource of that name exists,
			// so a missing name usually yields 0. The value -1 is kept only if the lookup itself
			// throws, and the same holds for every find...ByName helper below.
			colorId = getResources().getIdentifier(colorName, "color", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Color resource '" + colorName + "' not found,please be sure it is exist !");
		}
		return colorId;
	}

	public int findDrawableIdByName(String drawableName) {
		int drawableId = -1;
		try {
			drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Drawable resource '" + drawableName + "' not found,please be sure this drawable is in drawable file");
		}
		return drawableId;
	}

	public int findLayoutIdByName(String layoutName) {
		int layoutId = -1;
		try {
			layoutId = getResources().getIdentifier(layoutName, "layout", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Layout resource '" + layoutName + ".xml' not found,please be sure it has been add to your layout folder!");
		}
		return layoutId;
	}

	public static void openRatingPage(Context context, String pkgname) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Unlike openMarketDetails, this opens the listing for whatever package name is passed
			// in.
			intent.setData(Uri.parse("market://details?id=" + pkgname));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	public int findPluralsId(String id) {
		int pluralsId = -1;
		try {
			pluralsId = getResources().getIdentifier(id, "plurals", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Plurals resource '" + id + "' not found,please be sure it has been add to string files!");
		}
		return pluralsId;
	}

	public int findStringIdByName(String stringName) {
		int stringId = -1;
		try {
			stringId = getResources().getIdentifier(stringName, "string", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "String resource '" + stringName + "' not found,please be sure this string is in strings.xml file");
		}
		return stringId;
	}

	public View findViewByName(String idName) {
		int id = findViewIdByName(idName);
		// When the name does not resolve, the id is 0 or -1, and findViewById then returns null.
		return findViewById(id);
	}

	public int findViewIdByName(String idName) {
		int id = -1;
		try {
			id = getResources().getIdentifier(idName, "id", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Component resource '" + idName + "' not found,please be sure this component is in your layout file");
		}
		return id;
	}

	// 添加一些资源的名称获取
	public Drawable getDrawable(String name) {
		int id = findDrawableIdByName(name);
		// There is no guard here: an id of 0 or -1 makes getDrawable throw
		// Resources.NotFoundException. getColor below behaves the same way.
		return getResources().getDrawable(id);
	}

	public int getColor(String colorName) {
		int id = findColorIdByName(colorName);
		return getResources().getColor(id);
	}

	public String getQuantityString(String plurals, int quantity, Object... formatArgs) {
		int id = findPluralsId(plurals);
		// The plural form is picked from quantity by the current locale's rules. In English, 1
		// selects "one" and 5 selects "other", and formatArgs fill the chosen string.
		return getResources().getQuantityString(id, quantity, formatArgs);
	}

	public String getString(String name) {
		return getString(findStringIdByName(name));
	}

	public String getString(String name, Object... formatArgs) {
		int id = findStringIdByName(name);
		// The resolved string is filled with String.format, so it takes Java format specifiers
		// under the default locale.
		return String.format(getString(id), formatArgs);
	}

	public CharSequence getText(String name) {
		int id = findStringIdByName(name);
		return getText(id);
	}

	public int[] findStyleableIdByName(String styleableName) {
		int styleableId[] = null;
		try {
			int id = getResources().getIdentifier(styleableName, "styleable", getPackageName());
			// Returns null if either the identifier lookup or getIntArray throws.
			styleableId = getResources().getIntArray(id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Stylea resource '" + styleableName + "' not found,please be sure it is exist !");
		}
		return styleableId;
	}

	public int findStyleByName(String name) {
		int id = -1;
		try {
			id = getResources().getIdentifier(name, "style", getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Style resource '" + name + "' not found,please be sure this style is in your layout file");
		}
		return id;
	}
}
