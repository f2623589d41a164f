/*
 * Lists the conditions a rule can test, each with a label string resource, a wording string
 * resource and a value. The screen constants hold -1, while the battery and traffic constants hold
 * 0 until set; the formatter passes the value as a format argument for the battery and traffic
 * constants. The setters change the single shared constant for every caller in the process.
 */
package com.sys.battery.model;

import com.sys.battery.control.R;

public enum Condition {

    ScreenUnlocked(R.string.condition_name_screen, R.string.condition_type_screen_unlocked, -1),
    ScreenOff(R.string.condition_name_screen, R.string.condition_type_screen_off, -1),
    BatteryLow(R.string.condition_name_battery, R.string.condition_type_battery_low, 0),
    BatteryHigh(R.string.condition_name_battery, R.string.condition_type_battery_high, 0),
    TrafficLow(R.string.condition_name_traffic, R.string.condition_type_traffic_low, 0),
    TrafficHigh(R.string.condition_name_traffic, R.string.condition_type_traffic_hight, 0);

    private int mConditionName;
    private int mConditionType;
    private Object mValue;

    Condition(int conditionName, int conditionType, Object value) {
        this.mConditionName = conditionName;
        this.mConditionType = conditionType;
        this.mValue = value;
    }

    public int getConditionName() {
        return mConditionName;
    }

    public void setConditionName(int mConditionName) {
        this.mConditionName = mConditionName;
    }

    public int getConditionType() {
        return mConditionType;
    }

    public void setConditionType(int conditionType) {
        this.mConditionType = conditionType;
    }

    public Object getValue() {
        return mValue;
    }

    public String getValueText() {
        return String.valueOf(mValue);
    }
    
    public void setValue(Object mValue) {
        this.mValue = mValue;
    }
}
