/*
 * Lists the actions the app can take or log. Each constant pairs a label string resource with a
 * wording string resource and a value. The formatter passes the value as a format argument for
 * Brightness, Timeout and the night schedule; Brightness and Timeout start at 0 and all the others
 * at -1.
 */
package com.sys.battery.model;

import com.sys.battery.control.R;

public enum Action {

    WIFIConnecting(R.string.action_name_wifi, R.string.action_type_wifi_connected, -1),
    WIFIConnected(R.string.action_name_wifi, R.string.action_type_wifi_connected, -1),
    WIFIConnectFail(R.string.action_name_wifi, R.string.action_type_wifi_connect_fail, -1),
    WIFIDisconnecting(R.string.action_name_wifi, R.string.action_type_wifi_disconnecting, -1),
    WIFIDisconnected(R.string.action_name_wifi, R.string.action_type_wifi_disconnected, -1),
    MobileDataConnected(R.string.action_name_mobile_data, R.string.action_type_mobile_data_connected, -1),
    MobileDataDisconnected(R.string.action_name_mobile_data, R.string.action_type_mobile_data_disconnected, -1),
    AutoSyncEnabled(R.string.action_name_auto_sync, R.string.action_type_autosync_enabled, -1),
    AutoSyncDisabled(R.string.action_name_auto_sync, R.string.action_type_autosync_disabled, -1),
    BluetoothEnabled(R.string.action_name_bluetooth, R.string.action_type_bluetooth_enabled, -1),
    BluetoothDisabled(R.string.action_name_bluetooth, R.string.action_type_bluetooth_disabled, -1),
    SleepScheduleOn(R.string.action_name_sleep_schedule, R.string.action_type_sleep_schedule_on, -1),
    SleepScheduleOff(R.string.action_name_sleep_schedule, R.string.action_type_sleep_schedule_off, -1),
    NightScheduleOn(R.string.action_name_night_schedule, R.string.action_type_night_schedule_on, -1),
    NightScheduleOff(R.string.action_name_night_schedule, R.string.action_type_night_schedule_off, -1),
    Brightness(R.string.action_name_brightness, R.string.action_type_brightness, 0),
    Timeout(R.string.action_name_timeout, R.string.action_type_timeout, 0),
    BatteryLow(R.string.action_name_battery, R.string.action_type_battery_low, -1),
    BatteryRecover(R.string.action_name_battery, R.string.action_type_battery_recover, -1);

    /**
     * Each constant exists once per process, so any setter here changes it for every caller; for
     * example, setValue(80) on Brightness changes the text all later formatting produces.
     */
    private int mActionName;
    private int mActionType;
    /**
     * Held as an Object so that any type can be stored; the constants start with a boxed Integer.
     */
    private Object mValue;

    Action(int actionName, int type, Object value) {
        this.mActionName = actionName;
        this.mActionType = type;
        this.mValue = value;
    }

    public int getActionName() {
        return mActionName;
    }

    public void setActionName(int mActionName) {
        this.mActionName = mActionName;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int mType) {
        this.mActionType = mType;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object mValue) {
        this.mValue = mValue;
    }

    /**
     * Returns the value's String.valueOf form, for example "-1" for the default value and "null"
     * after setValue(null).
     */
    public String getValueText() {
        return String.valueOf(mValue);
    }

}
