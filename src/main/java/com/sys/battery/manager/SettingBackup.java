/*
 * Keeps, for each of four saving features, the device settings recorded before that feature
 * changed them, so they can be restored later. Each constant names its own file in the app's
 * private files directory and owns one in-memory string map. Because each enum constant is a
 * single instance, that map is shared by every caller in the process. The typed save and get
 * methods convert values to and from strings in the map. load fills the map from the file through
 * StrategyLoader when the file exists, and comit writes it back.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public enum SettingBackup {
    AggressiveBatterySavedItem("aggressive.battery.low.saved.item.txt"),
    AggressiveNightScheduleSavedItem("aggressive.night.schedule.saved.item.txt"),
    AdvancedBatterySavedItem("advanced.battery.low.saved.item.txt"),
    AdvancedNightScheduleSavedItem("advanced.night.schedule.saved.item.txt");

    /**
     * Keys shared by all four constants; each constant still stores them in its own map and file.
     */
    public class KEY {
        public static final String KEY_WIFI_PRE_STATE = "aggressive.wifi.prestate";
        public static final String KEY_BLUETOOTH_PRE_STATE = "aggressive.bluetooth.prestate";
        public static final String KEY_MOBILE_PRE_STATE = "aggressive.mobile.prestate";
        public static final String KEY_AUTOSYNC_PRE_STATE = "aggressive.autosync.prestate";
        public static final String KEY_HAPTIC_FEEDBACK_PRE_STATE = "aggressive.haptic.feedback.prestate";
        public static final String KEY_SCREEN_TIMEOUT_PRE_STATE = "aggressive.screen.timeout.prestate";
        public static final String KEY_BRIGHTNESS_PRE_STATE = "aggressive.brightness.prestate";
    }
	private String mBackupFileName;
	/**
	 * setSavedItems replaces this map; the put methods recreate it if it has been set to null.
	 */
	private HashMap<String, String> mSavedItemsMap = new HashMap<String, String>();
	SettingBackup(String backupFileName) {
		mBackupFileName = backupFileName;
	}
	
	public String getBackupFileName() {
		return mBackupFileName;
	}
	
	public HashMap<String, String> getSavedItems() {
		return mSavedItemsMap;
	}
	
	public void setSavedItems(HashMap<String, String> saveItems) {
		mSavedItemsMap = saveItems;
	}
	
	public boolean isBackupExist(Context context) {
		File backupFile = getBackupFile(context);
		return backupFile.exists();
	}
	
	public File getBackupFile(Context context) {
		return context.getFileStreamPath(getBackupFileName());
	}
	
	private void putStringValue(String key, String value) {
		if (mSavedItemsMap == null) {
			mSavedItemsMap = new HashMap<String, String>();
		} 
		mSavedItemsMap.put(key, value);
	}
	
	private void putIntValue(String key, int value) {
		putStringValue(key, Integer.toString(value));
	}
	
	private void putLongValue(String key, long value) {
		putStringValue(key, Long.toString(value));
	}
	
	private void putBooleanValue(String key, boolean value) {
		putStringValue(key, Boolean.toString(value));
	}
	
	/**
	 * When the map exists, the map's own value is returned, which is null for a missing key; the
	 * default applies only when the map itself is null. The typed getters pass an empty default
	 * and test with TextUtils.isEmpty, which treats null as empty, so missing keys still reach
	 * their own defaults.
	 */
	private String getStringValue(String key, String defaultValue) {
		String value = defaultValue;
		if (mSavedItemsMap != null) {
			value = mSavedItemsMap.get(key);
		}
		return value;
	}
	
	/**
	 * Only the exact strings "true" and "false", as written by Boolean.toString, are parsed;
	 * "TRUE" or "yes" gives the default.
	 */
	private boolean getBooleanValue(String key, boolean defaultValue) {
		boolean value = defaultValue;
		String booleanValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(booleanValue) && 
			(Boolean.TRUE.toString().equals(booleanValue) || Boolean.FALSE.toString().equals(booleanValue))) {
			value = Boolean.parseBoolean(booleanValue);
		}
		return value;
	}
	
	/**
	 * isDigitsOnly rejects a minus sign, so a stored "-1" yields the default. A digit string past
	 * int range, such as "3000000000", makes Integer.parseInt throw NumberFormatException.
	 */
	private int getIntValue(String key, int defaultValue) {
		int value = defaultValue;
		String intValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(intValue) && TextUtils.isDigitsOnly(intValue)) {
			value = Integer.parseInt(intValue); 
		}
		return value;
	}
	
	private long getLongValue(String key, long defaultValue) {
		long value = defaultValue;
		String longValue = getStringValue(key, "");
		if (!TextUtils.isEmpty(longValue) && TextUtils.isDigitsOnly(longValue)) {
			value = Long.parseLong(longValue);
		}
		return value;
	}
	
	/**
	 * Wi-Fi and mobile data default to on when nothing is stored; Bluetooth, auto-sync and haptic
	 * feedback default to off.
	 */
	public boolean getWifiPreState() {
		return getBooleanValue(KEY.KEY_WIFI_PRE_STATE, true);
	}
	
	public void saveWifiPreState(boolean enable) {
		putBooleanValue(KEY.KEY_WIFI_PRE_STATE, enable);
	}
	
	public boolean getBluetoothPreState() {
		return getBooleanValue(KEY.KEY_BLUETOOTH_PRE_STATE, false);
	}
	
	public void saveBluetoothPreState(boolean enable) {
		putBooleanValue(KEY.KEY_BLUETOOTH_PRE_STATE, enable);
	}
	
	public boolean getMobilePreState() {
		return getBooleanValue(KEY.KEY_MOBILE_PRE_STATE, true);
	}
	
	public void saveMobilePreState(boolean enable) {
		putBooleanValue(KEY.KEY_MOBILE_PRE_STATE, enable);
	}
	
	public boolean getAutoSyncPreState() {
		return getBooleanValue(KEY.KEY_AUTOSYNC_PRE_STATE, false);
	}
	
	public void saveAutoSyncPreState(boolean enable) {
		putBooleanValue(KEY.KEY_AUTOSYNC_PRE_STATE, enable);
	}
	
	public boolean getHapticFeedbackPreState() {
		return getBooleanValue(KEY.KEY_HAPTIC_FEEDBACK_PRE_STATE, false);
	}
	
	public void saveHapticFeedbackPreState(boolean enable) {
		putBooleanValue(KEY.KEY_HAPTIC_FEEDBACK_PRE_STATE, enable);
	}
	
	public int getScreenTimeoutPreValue() {
		return getIntValue(KEY.KEY_SCREEN_TIMEOUT_PRE_STATE, 30000);
	}
	
	public void saveScreenTimeoutPreValue(int screenTimeout) {
		putIntValue(KEY.KEY_SCREEN_TIMEOUT_PRE_STATE, screenTimeout);
	}
	
	public int getBrightnessPreValue() {
		return getIntValue(KEY.KEY_BRIGHTNESS_PRE_STATE, 10);
	}
	
	public void saveBrightnessPreValue(int brightness) {
		putIntValue(KEY.KEY_BRIGHTNESS_PRE_STATE, brightness);
	}
	
	/**
	 * Without a backup file the map is left as it is, so values saved earlier in this process
	 * remain.
	 */
	public void load(Context context) {
	    boolean isBackupExist = isBackupExist(context);
	    if (isBackupExist) {
	        StrategyLoader.loadBackupItem(context, this);
	    }
	}
	
	/**
	 * Logs the deletion whenever the file existed, whatever delete returns. The in-memory map is
	 * not cleared.
	 */
	public void deleteBackupFile(Context context) {
	    File backupFile = getBackupFile(context);
	    if (backupFile.exists()) {
	        backupFile.delete();
	        TrackManager.getInstance().recordAction("Delete [Backup File]:" + backupFile.getName());
	    }
	}
	
	/**
	 * Writes the current map through StrategyLoader. Call it after the save methods, because they
	 * only change memory.
	 */
	public void comit(Context context) {
	    StrategyLoader.saveBackupItems(context, this);
	}
}
