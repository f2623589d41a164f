/*
 * Builds a one-line rule text from an optional condition and an optional action: the condition
 * label, a space, the condition wording and a comma, then the action label, a space and the action
 * wording. Either part may be null and is then left out, so passing two nulls gives an empty
 * string. Wordings come from string resources, and some of them take the enum's value as a format
 * argument.
 */
package com.sys.battery.model;

import android.content.Context;

public class ActionFormater {

    public static String formatActionString(Context context, Condition condition, Action action) {

        StringBuilder rule = new StringBuilder();

        // format condition string
        if (condition != null) {
            rule.append(context.getText(condition.getConditionName()));
            rule.append(" ");
            // Screen conditions take no argument. Battery conditions get the value followed by
            // "%", so a value of 20 passes "20%". Traffic conditions get the bare value.
            if (condition == Condition.ScreenOff || condition == Condition.ScreenUnlocked) {
                rule.append(context.getText(condition.getConditionType()));
            } else if ((condition == Condition.BatteryHigh || condition == Condition.BatteryLow)) {
                rule.append(context.getString(condition.getConditionType(),
                        condition.getValueText() + "%"));
            } else if (condition == Condition.TrafficLow || condition == Condition.TrafficHigh) {
                rule.append(context.getString(condition.getConditionType(),
                        condition.getValueText()));
            }
            // The comma is added even when the action is null, so a text with only a condition
            // ends in ",".
            rule.append(",");
        }

        // format action string
        if (action != null) {
            rule.append(context.getText(action.getActionName()));
            rule.append(" ");

            // Brightness, the night schedule and Timeout pass getValueText as the format argument,
            // so Brightness with value 80 passes "80". Actions not listed in these branches, such
            // as BatteryLow or WIFIConnecting, get only their label and a space.
            if (action == Action.AutoSyncDisabled || action == Action.AutoSyncEnabled) {
                rule.append(context.getString(action.getActionType()));
            } else if (action == Action.BluetoothDisabled || action == Action.BluetoothEnabled) {
                rule.append(context.getString(action.getActionType()));
            } else if (action == Action.Brightness) {
                rule.append(context.getString(action.getActionType(), action.getValueText()));
            } else if (action == Action.MobileDataConnected || action == Action.MobileDataDisconnected) {
                rule.append(context.getString(action.getActionType()));
            } else if (action == Action.NightScheduleOff || action == Action.NightScheduleOn) {
                rule.append(context.getString(action.getActionType(), action.getValueText()));
            } else if (action == Action.SleepScheduleOff || action == Action.SleepScheduleOn) {
                rule.append(context.getString(action.getActionType()));
            } else if (action == Action.Timeout) {
                rule.append(context.getString(action.getActionType(), action.getValueText()));
            } else if (action == Action.WIFIConnected || action == Action.WIFIDisconnected
                    || action == Action.WIFIConnectFail) {
                rule.append(context.getString(action.getActionType()));
            }
        }

        return rule.toString();
    }

}
