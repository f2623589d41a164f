/*
 * Defines the database row and in-memory record for one installed app, and converts between the
 * two. Objects come from three sources: a package name alone, a PackageInfo through the
 * PackageManager, or a cursor row via formatAppInfo. Objects built from PackageInfo also read file
 * sizes and dates from the APK path and data folder. buildInstalledAppValues turns an object back
 * into ContentValues for the same table. The label and icon are filled in only by
 * loadNameAndIconSync or, for the icon, lazily by getIcon. Equality and hashing use only the
 * package name, so two records for the same package are treated as one in sets and maps.
 */
package com.sys.battery.model;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.utils.FileUtil;
import com.google.utils.ImageUtil;
import com.sys.battery.database.DataManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Date;

public class InternetApp {
	/**
	 * 安装的应用表
	 */
	public static final String TABLE_INTERNET_APP = "internet_app";
	/**
	 * 应用包名
	 */
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	/**
	 * 应用名称
	 */
	public static final String COLUMN_APP_NAME = "app_name";
	/**
	 * 应用图标
	 */
	public static final String COLUMN_ICON = "icon";
	/**
	 * 应用版本名
	 */
	public static final String COLUMN_VERSION_NAME = "version_name";
	/**
	 * 应用版本号
	 */
	public static final String COLUMN_VERSION_CODE = "version_code";
	/**
	 * 应用Apk大小
	 */
	public static final String COLUMN_APK_SIZE = "apk_size";
	/**
	 * 安装时间
	 */
	public static final String COLUMN_INSTALL_DATE = "install_date";
	/**
	 * 安装大小
	 */
	public static final String COLUMN_INSTALL_SIZE = "install_size";
	/**
	 * 创建时间
	 */
	public static final String COLUMN_CREATE_DATE = "create_date";
	/**
	 * 上次运行时间
	 */
	public static final String COLUMN_LAST_LAUNCH_TIME = "last_launch_time";
	/**
	 * 是否可更新
	 */
	public static final String COLUMN_UPDATE = "app_update";
	/**
	 * 应用状态。0待审查，1忽略，2允许联网
	 */
	public static final String COLUMN_APP_STATE = "app_state";
	/**
	 * 应用类型。0:联网应用，1:本机应用
	 */
	public static final String COLUMN_APP_TYPE = "app_type";
	
	/**
	 * Values stored in COLUMN_APP_TYPE; a new object keeps the int default 0, which is
	 * TYPE_INTERNET.
	 */
	public static final int TYPE_INTERNET = 0;
	public static final int TYPE_LOCAL = 1;
	
	/**
	 * Values stored in COLUMN_APP_STATE, matching the 0/1/2 meanings in that column's comment.
	 */
	public static final int STATE_NEED_CONFIRM = 0;
	public static final int STATE_IGNORE = 1;
	public static final int STATE_ALLOW_NETWORK = 2;
	
	public static Uri CONTENT_URI_INSTALLED_APP = null;

	/**
	 * 安装应用数据表的建表语句
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_INTERNET_APP
			+ "("
			+ COLUMN_PACKAGE_NAME
			+ " text primary key,"
			+ COLUMN_APP_NAME + " text," 
			+ COLUMN_ICON +" blob," 
			+ COLUMN_VERSION_NAME + " text,"
			+ COLUMN_VERSION_CODE + " integer,"
			+ COLUMN_APK_SIZE +" long,"
			+ COLUMN_INSTALL_DATE + " long,"
			+ COLUMN_INSTALL_SIZE + " long, " 
			+ COLUMN_CREATE_DATE + " long, "
			+ COLUMN_LAST_LAUNCH_TIME + " long,"
			+ COLUMN_UPDATE + " boolean," 
			+ COLUMN_APP_STATE + " integer,"
			+ COLUMN_APP_TYPE + " integer" + ");";

	
	/**
	 * ORDER BY clause for queries on this table, expanding to "app_name ASC".
	 */
	public static final String SORT_BY_APP_NAME = COLUMN_APP_NAME + " ASC";
	
	
	/**
	 * 这个常量是数据库查询时所要检索的列
	 */
	public static final String[] PROJECTION = new String[] {
		COLUMN_PACKAGE_NAME,
		COLUMN_APP_NAME,
		COLUMN_ICON,
		COLUMN_VERSION_NAME,
		COLUMN_VERSION_CODE,
		COLUMN_APK_SIZE,
		COLUMN_INSTALL_DATE,
		COLUMN_INSTALL_SIZE,
		COLUMN_CREATE_DATE,
		COLUMN_LAST_LAUNCH_TIME,
		COLUMN_UPDATE,
		COLUMN_APP_STATE,
		COLUMN_APP_TYPE,
	};

	/**
	 * 创建表
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		// Because the statement uses IF NOT EXISTS, calling this on a database that already has
		// the table does nothing and keeps the existing rows.
		db.execSQL(CREATE_STATEMENT);
	}

	/**
	 * 软引用icon
	 */
	private SoftReference<Bitmap> mIcon;

	/**
	 * 包名
	 */
	private String mPackageName;
	/**
	 * 应用名称
	 */
	private CharSequence mAppName;
	/**
	 * 版本名称
	 */
	private String mVersionName;
	/**
	 * 版本号
	 */
	private int mVersionCode;
	/**
	 * 应用大小
	 */
	private long mApkSize;
	/**
	 * 安装时间
	 */
	private long mInstallDate;
	/**
	 * 安装大小
	 */
	private long mInstallSize;
	/**
	 * 创建时间
	 */
	private long mCreatDate;
	/**
	 * 上次运行时间
	 */
	private long mLastLaunchTime;
	/**
	 * 是否可以更新
	 */
	private boolean mUpdate;
	
	/**
	 * 应用状态。NEED_CONFIRM & IGNORE & ALLOW_NETWORK
	 */
	public int mAppState;
	/**
	 * 应用类型
	 */
	private int mAppType;
	/**
	 * 文件
	 */
	private File mApkFile;
	/**
	 * 数据文件夹
	 */
	private File mDataFolder;
	/**
	 * 应用包信息
	 */
	private PackageInfo mPackageInfo;
	/**
	 * 应用信息
	 */
	private ApplicationInfo mApplicationInfo;


	/**
	 * 构造函数
	 * @param packageName
	 */
	public InternetApp(String packageName){
		// Start the string fields as empty strings so the getters return "" rather than null on
		// objects that are never filled in; the package name is then replaced by the argument,
		// which may itself be null.
		mPackageName = "";
		mAppName = "";
		mVersionName = "";
		mAppState = STATE_NEED_CONFIRM;
		mPackageName = packageName;
	}
	
	/**
	 * 构造函数
	 * @param packageInfo
	 */
	private InternetApp(PackageInfo packageInfo){
		// Used only by createLocalAppInfo, which has already rejected a null packageInfo, so
		// packageInfo.packageName is safe to read here.
		this(packageInfo.packageName);
		initLocalAppInfo(packageInfo);
	}
	
	/**
	 * Fills the size, date and version fields from a PackageInfo and keeps both info objects for
	 * later use by loadNameAndIconSync. Fields whose source path is empty keep their previous
	 * values, which are 0 on a new object.
	 */
	private void initLocalAppInfo(PackageInfo packageInfo){
		mPackageInfo = packageInfo;
		mApplicationInfo = packageInfo.applicationInfo;
		if(!TextUtils.isEmpty(mApplicationInfo.sourceDir)){
			mApkFile = new File(mApplicationInfo.sourceDir);
			// File.length() and lastModified() both return 0 when the file cannot be read, so an
			// unreadable APK gives a size of 0 and an install date of 0 instead of an exception.
			mApkSize = mApkFile.length();
			mInstallDate = mApkFile.lastModified();
		}
		
		if(!TextUtils.isEmpty(mApplicationInfo.dataDir)){
			mDataFolder = new File(mApplicationInfo.dataDir);
		}
		
		if(mDataFolder != null && mApkFile != null){
			// Install size is the APK length plus the data folder total, and is set only when both
			// paths were present; for example, a 10 MB APK with a 2 MB data folder gives 12 MB,
			// and a missing dataDir leaves the size unchanged.
			mInstallSize = mApkFile.length() + FileUtil.computeFolderSize(mDataFolder);
		}
		
		setVersionCode(packageInfo.versionCode);
		// PackageInfo.versionName can be null, and when it is, it replaces the empty string set by
		// the constructor.
		setVersionName(packageInfo.versionName);
	}
	
	/**
	 * 构造函数
	 * @param packageName
	 * @param packgeManager
	 */
	public InternetApp(String packageName, PackageManager packgeManager){
		// If the package is not installed, the exception is only printed, and the object keeps
		// just its package name and constructor defaults.
		this(packageName);
		
		try {
			PackageInfo packageInfo = packgeManager.getPackageInfo(packageName, 0);
			initLocalAppInfo(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 格式化应用信息
	 *
	 * @param cursor
	 * @return
	 */
	public static InternetApp formatAppInfo(Cursor cursor) {
		// The cursor must already be on a row and include every column used here; the icon blob is
		// not read, so getIcon loads it later on demand.
		final String packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
		final InternetApp installedApp = new InternetApp(packageName);
		
		installedApp.setApkSize(cursor.getLong(cursor.getColumnIndex(COLUMN_APK_SIZE)));
		installedApp.setAppName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
		installedApp.setInstallDate(cursor.getLong(cursor.getColumnIndex(COLUMN_INSTALL_DATE)));
		installedApp.setInstallSize(cursor.getLong(cursor.getColumnIndex(COLUMN_INSTALL_SIZE)));
		installedApp.setVersionCode(cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION_CODE)));
		installedApp.setVersionName(cursor.getString(cursor.getColumnIndex(COLUMN_VERSION_NAME)));
		installedApp.setCreatDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_DATE)));
		installedApp.setLastLaunchTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_LAUNCH_TIME)));
		// The boolean put in buildInstalledAppValues is stored by SQLite as 1 or 0, so this maps
		// it back, and any stored value other than 1 reads as false.
		installedApp.setUpdate(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATE))));
		installedApp.setAppState(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_STATE)));
		installedApp.setAppType(cursor.getInt(cursor.getColumnIndex(COLUMN_APP_TYPE)));
		return installedApp;
	}

	/**
	 * Builds the row for every column in PROJECTION. The icon comes from getIcon, which may query
	 * DataManager when no bitmap is cached.
	 */
	public static ContentValues buildInstalledAppValues(InternetApp installAppInfo) {
		final ContentValues values = new ContentValues();
		values.put(COLUMN_APK_SIZE, installAppInfo.getApkSize());
		values.put(COLUMN_APP_NAME, installAppInfo.getAppName().toString());
		
		Bitmap icon = installAppInfo.getIcon();
		byte[] bytes = ImageUtil.bitmapToBytes(icon);
		values.put(COLUMN_ICON, bytes);
		
		values.put(COLUMN_INSTALL_DATE, installAppInfo.getInstallDate());
		values.put(COLUMN_INSTALL_SIZE, installAppInfo.getInstallSize());
		values.put(COLUMN_PACKAGE_NAME, installAppInfo.getPackageName());
		values.put(COLUMN_VERSION_CODE, installAppInfo.getVersionCode());
		values.put(COLUMN_VERSION_NAME, installAppInfo.getVersionName());
		// The creation date is set to the current time on every call rather than taken from the
		// object, so writing these values to an existing row resets its stored creation date.
		values.put(COLUMN_CREATE_DATE, new Date().getTime());
		values.put(COLUMN_LAST_LAUNCH_TIME, installAppInfo.getLastLaunchTime());
		values.put(COLUMN_UPDATE, installAppInfo.isUpdate());
		values.put(COLUMN_APP_STATE, installAppInfo.getAppState());
		values.put(COLUMN_APP_TYPE, installAppInfo.getAppType());
		return values;
	}
	
	/**
	 * Runs PackageManager lookups on the caller's thread. Objects built from a cursor or from a
	 * bare package name have no ApplicationInfo yet, so it is fetched first.
	 */
	public final void loadNameAndIconSync(PackageManager packgeManager) {
		
		ApplicationInfo applicationInfo = mApplicationInfo;
		
		if(applicationInfo == null){
			try {
				PackageInfo packageInfo = packgeManager.getPackageInfo(getPackageName(), 0);
				// This also overwrites the sizes, install date and version fields, including any
				// values read earlier from a cursor.
				initLocalAppInfo(packageInfo);
				applicationInfo = mApplicationInfo;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if (applicationInfo != null) {
			try {
				mAppName = (applicationInfo.loadLabel(packgeManager));
				// The icon drawable is converted to a Bitmap and held softly, so the system may
				// reclaim it under memory pressure; getIcon then reloads it from DataManager.
				mIcon = new SoftReference<Bitmap>(ImageUtil.drawableToBitmap(applicationInfo.loadIcon(packgeManager)));
			} catch (Throwable e) {
				// Any failure while loading the label or icon is printed and ignored, leaving the
				// name and icon as they were.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据packageInfo创建一个对象
	 *
	 * @param packageInfo
	 * @return
	 */
	public static final InternetApp createLocalAppInfo(PackageInfo packageInfo
			) {
		if (packageInfo == null) {
			throw new IllegalArgumentException("packageInfo may not be null.");
		}

		return new InternetApp(packageInfo);
	}

	/**
	 * Only exactly 1 maps to true; for example, 0 and 2 both give false.
	 */
	private static boolean translateIntToBoolean(int booleanValue) {
		return booleanValue == 1 ? true : false;
	}
	
	public int getAppState() {
		return mAppState;
	}

	public void setAppState(int appState) {
		this.mAppState = appState;
	}

	public CharSequence getAppName() {
		return mAppName;
	}

	public void setAppName(CharSequence appName) {
		this.mAppName = appName;
	}
	
	/**
	 * Returns the cached bitmap while the soft reference still holds it. Otherwise it queries
	 * DataManager by package name and caches the result, even if that result is null, so a null
	 * result triggers another query on the next call.
	 */
	public Bitmap getIcon(){
		Bitmap icon = null;
		if(mIcon != null){
			icon = mIcon.get();
		}
		
		if(icon == null){
			DataManager dManager = DataManager.getInstance();
			icon = dManager.queryIconByPkgName(getPackageName());
			mIcon = new SoftReference<Bitmap>(icon);
		}
		return icon;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		this.mVersionCode = versionCode;
	}

	public long getApkSize() {
		return mApkSize;
	}

	public void setApkSize(long appSize) {
		this.mApkSize = appSize;
	}

	public long getInstallDate() {
		return mInstallDate;
	}

	public void setInstallDate(long installDate) {
		this.mInstallDate = installDate;
	}

	public long getInstallSize() {
		return mInstallSize;
	}

	public void setInstallSize(long installSize) {
		this.mInstallSize = installSize;
	}

	public long getCreatDate() {
		return mCreatDate;
	}

	public void setCreatDate(long creatDate) {
		this.mCreatDate = creatDate;
	}

	public long getLastLaunchTime() {
		return mLastLaunchTime;
	}

	public void setLastLaunchTime(long lastLaunchTime) {
		this.mLastLaunchTime = lastLaunchTime;
	}

	public boolean isUpdate() {
		return mUpdate;
	}

	public void setUpdate(boolean update) {
		this.mUpdate = update;
	}

	public File getApkFile() {
		return mApkFile;
	}

	public void setApkFile(File apkFile) {
		this.mApkFile = apkFile;
	}

	public File getDataFolder() {
		return mDataFolder;
	}

	public void setDataFolder(File dataFolder) {
		this.mDataFolder = dataFolder;
	}

	public PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	public void setPackageInfo(PackageInfo localPackageInfo) {
		this.mPackageInfo = localPackageInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return mApplicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.mApplicationInfo = applicationInfo;
	}
	
	public String getPackageName(){
		return mPackageName;
	}
	
	public int getAppType() {
		return mAppType;
	}

	public void setAppType(int appType) {
		this.mAppType = appType;
	}

	/**
	 * Only the package name is compared, so records that differ in version, state or sizes still
	 * count as equal; this object's package name must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof InternetApp) {
			InternetApp other = (InternetApp) o;
			String packageName = getPackageName();
			result = packageName.equals(other.getPackageName());
		}
		return result;
	}

	/**
	 * Follows equals, so apps with the same package name share a hash set slot.
	 */
	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}
}
