/*
 * Lets the user edit the advanced strategy's settings on a working SettingValues object, which
 * comes from the launching intent or is loaded from storage. Each toggle, seek bar and tab bar is
 * bound to one field of that object. onCreate loads the values first and then runs four setup
 * methods; each one finds its views, fills them from mSettingValues, attaches listeners and
 * finally sets the toggles' checked state. The listeners write edits straight into mSettingValues,
 * and onPause saves it under Strategy.ADVANCED. The battery-brightness toggle also writes to
 * Strategy.ADVANCED directly, commits it and broadcasts to AdvancedService.
 */
package com.sys.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.battery.savior.utils.ActivityJumpHelper;
import com.battery.savior.utils.TimeUtils;
import com.battery.savior.view.OnTabChangeListener;
import com.battery.savior.view.TabController;
import com.google.utils.LogHelper;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.manager.AdvancedSetting;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.SettingValues;
import com.sys.battery.model.TrafficThreshold;
import com.sys.battery.service.AdvancedService;
import com.sys.battery.view.AdvancedSettingItemView;

/**
 * Edits the advanced strategy's settings. mDisplayType 0 runs the screen standalone with an Apply/Cancel
 * footer. mDisplayType 1 runs it embedded in a parent activity, with no footer, and the settings are
 * applied on pause.
 */
public class AdvancedSettingActivity extends BaseActivity implements
        View.OnClickListener, AdvancedSettingItemView.OnAdvancedItemCheckedChangeListener {
    /**
     * Night-schedule seek bars run from position 0 to 47, which is 48 half-hour slots covering
     * hour values 0 to 23.5.
     */
    private static final int SEEK_BAR_MAX = 47;

    /**
     * Shared working copy that every listener and handleChecked edit in place; it is persisted in
     * onPause and again by the Apply button.
     */
    private SettingValues mSettingValues;

    /**
     * Made visible only in the show-bottom display mode; otherwise it keeps whatever visibility
     * the layout gives it.
     */
    private View mFooterBtns;

    private View mIncludeTitle;

    private TextView mTitle;

    /**
     * Each AdvancedSettingItemView below is paired with a detail view passed to setTagView, and
     * handleChecked enables or disables that detail along with the toggle.
     */
    private AdvancedSettingItemView mScreenAction;

    private View mScreenActionDetail;

    private AdvancedSettingItemView mLowBattery;

    private View mLowBatteryDetail;

    private TextView mLowBatteryThresholdText;

    private SeekBar mLowBatterySeekBar;

    private AdvancedSettingItemView mTraffic;

    private View mTrafficDetail;

    private TabController mTrafficThresholdTab;

    private AdvancedSettingItemView mWifi;

    private View mWifiDetail;

    private AdvancedSettingItemView mMobileData;

    private View mMobileDataDetail;

    private AdvancedSettingItemView mAutoSync;

    private View mAutoSyncDetail;

    private AdvancedSettingItemView mBluetooth;

    private View mBluetoothDetatil;

    private AdvancedSettingItemView mBrightness;

    private View mBrightnessDetail;

    private SeekBar mBrightnessSeekBar;

    private TextView mBrightnessThresholdText;

    private AdvancedSettingItemView mTimeOut;

    private View mTimeOutDetail;

    private TabController mTimeOutTab;

    private AdvancedSettingItemView mSleepSchedule;

    private View mSleepScheduleDetail;

    private TabController mSleepScheduleIntervalTab;

    private TabController mSleepScheduleDurationTab;

    private AdvancedSettingItemView mNightSchedule;

    private View mNightScheduleDetail;

    private SeekBar mNightScheduleStartTimeSeekBar;

    private SeekBar mNightScheduleEndTimeSeekBar;

    private TabController mNightScheduleDelayTimeTab;

    private TextView mStartTimeText;

    private TextView mEndTimeText;

    // the brightness of battery
    private AdvancedSettingItemView mBatteryBrightness;

    private View mBatteryBrightnessDetail;

    /**
     * Range 0 to 200, where position 100 means a brightness percent of 0 and the ends mean -1 and
     * 1.
     */
    private SeekBar mBatteryBrightnessSeekBar;

    private TextView mBatteryBrightnessThresholdText;

    /**
     * Used only to format the initial night start and end times; the seek bar listener builds its
     * own TimeUtils instances.
     */
    private TimeUtils timeFormat;

    /**
     * Compared against BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM and SET_DISPLAY_TYPE_SHOW_BOTTOM;
     * read from the intent in onCreate, defaulting to the show-bottom mode.
     */
    private int mDisplayType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the setup methods, since every one of them calls findViewById on this
        // layout.
        setContentView(R.layout.advanced_setting);

        // display type: 1 when shown inside a parent activity
        mDisplayType = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);

        // The caller may pass a serialized SettingValues; when the extra is missing the cast
        // yields null and the persisted advanced values are loaded instead, so mSettingValues is
        // non-null for every setup method.
        mSettingValues = (SettingValues) getIntent()
                .getSerializableExtra(BaseIntent.EXTRA_ADVANCED_SET_VALUES);
        if (null == mSettingValues) {
            mSettingValues = SettingValues.loadSettingValues(Strategy.ADVANCED);
        }
        // Created before setupScheduleControlView, which uses it to format the initial start and
        // end times.
        timeFormat = new TimeUtils();
        // All views are bound here, so onResume and every listener can rely on the fields being
        // set.
        setupTitleFooter();
        setupGeneralControlView();
        setupNetworkControlView();
        setupScreenControlView();
        setupScheduleControlView();
    }

    @Override
    protected void onResume() {
        // Re-derives the battery-brightness toggle on every resume from Strategy.ADVANCED and the
        // light sensor, overriding the value setupScreenControlView took from mSettingValues.
        mBatteryBrightness.setChecked(checkBrightnessRadioOn());
        super.onResume();
    }

    private boolean checkBrightnessRadioOn() {
        // True only when the advanced strategy's battery-brightness flag is set and
        // BrightnessManager reports a light sensor.
        return Strategy.ADVANCED.isBatteryBrightnessEnable()
                && BrightnessManager.getInstance().havaLightSensor();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In hide-bottom mode Back is consumed (returns true) and shows the optimization screen
        // instead of the default handling; every other key, and Back in show-bottom mode, goes to
        // super.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
            ActivityJumpHelper.showSelectedActivity(this,
                    BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Runs on every pause in both display modes, including the pause that follows finish()
        // from Apply or Cancel.
        SettingValues.saveSettingValues(getBaseContext(), Strategy.ADVANCED,
                mSettingValues);
        // Only the embedded mode re-executes the strategy currently chosen in StrategyManager
        // here; in standalone mode the Apply button calls OptimizationActivity.changeMode instead.
        if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
            LogHelper.d("Battery Saver", "onPause, restart advanced service!");
            StrategyManager.getInstance().executeStragety(
                    StrategyManager.getInstance().getStrategy(), true);
        }
        super.onPause();
    }

    private void setupTitleFooter() {
        mTitle = (TextView) findViewById(R.id.setting_title);
        mIncludeTitle = findViewById(R.id.include_title);

        mFooterBtns = findViewById(R.id.bottom_btns);

        // The title text is the advanced strategy's name resource.
        mTitle.setText(Strategy.ADVANCED.getStrategyName());
        // The Apply/Cancel footer is shown only when mDisplayType is 0.
        if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM)
            mFooterBtns.setVisibility(View.VISIBLE);
    }

    private void setupGeneralControlView() {
        // setup screen action view
        mScreenAction = (AdvancedSettingItemView) findViewById(R.id.screen_action);
        mScreenActionDetail = findViewById(R.id.screen_action_detail);
        // Links the detail view to its toggle so the item view can act on it.
        mScreenAction.setTagView(mScreenActionDetail);

        // setup low battery view
        mLowBattery = (AdvancedSettingItemView) findViewById(R.id.low_battery);
        mLowBatteryDetail = findViewById(R.id.low_battery_detail);
        mLowBattery.setTagView(mLowBatteryDetail);

        mLowBatteryThresholdText = (TextView) findViewById(R.id.battery_threshold_text);
        // Read once and used for both the label and the seek bar, whose max of 100 makes the
        // threshold a 0 to 100 percent value.
        int lowBatteryThreshold = mSettingValues.getGeneralBatteryThreshold();
        fillBatteryThresholdText(lowBatteryThreshold);

        mLowBatterySeekBar = (SeekBar) findViewById(R.id.low_battery_seekbar);
        mLowBatterySeekBar.setMax(100);
        mLowBatterySeekBar.setProgress(lowBatteryThreshold);
        // The listener is attached after setProgress, so the initial fill does not go through
        // onProgressChanged; that is why the label was filled by hand above.
        mLowBatterySeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        // setup traffic view
        mTraffic = (AdvancedSettingItemView) findViewById(R.id.traffic);
        mTrafficDetail = findViewById(R.id.traffic_detail);
        mTraffic.setTagView(mTrafficDetail);

        mTrafficThresholdTab = (TabController) findViewById(R.id.traffic_threshold_tab);
        TrafficThreshold trafficThreshold = mSettingValues
                .getGeneralTrafficThreshold();
        // Finds the tab index by matching the stored threshold's string form against
        // TRAFFIC_THRESHOLD_VALUES; the tab listener reverses this by parsing the string at the
        // chosen index.
        int selectedIndex = AdvancedSetting.findIndexFromStringValue(
                AdvancedSetting.TRAFFIC_THRESHOLD_VALUES,
                trafficThreshold.toString());
        mTrafficThresholdTab.setSelectedIndex(selectedIndex);
        mTrafficThresholdTab
                .setOnTabChangeListener(mTrafficThresholdOnTabChangeListener);

        // setup callbacks and default values
        mScreenAction.setCheckedChangeListener(this);
        mLowBattery.setCheckedChangeListener(this);
        mTraffic.setCheckedChangeListener(this);

        mScreenAction.setChecked(mSettingValues.isGeneralScreenActionEnable());
        mLowBattery.setChecked(mSettingValues.isGeneralBatteryEnable());
        mTraffic.setChecked(mSettingValues.isGeneralTrafficEnable());
    }

    private void setupNetworkControlView() {
        // setup wifi view
        mWifi = (AdvancedSettingItemView) findViewById(R.id.wifi);
        mWifiDetail = findViewById(R.id.wifi_detail);
        mWifi.setTagView(mWifiDetail);

        // setup mobiledata view
        mMobileData = (AdvancedSettingItemView) findViewById(R.id.mobiledata);
        mMobileDataDetail = findViewById(R.id.mobiledata_detail);
        mMobileData.setTagView(mMobileDataDetail);

        // setup autosync view
        mAutoSync = (AdvancedSettingItemView) findViewById(R.id.autosync);
        mAutoSyncDetail = findViewById(R.id.autosync_detail);
        mAutoSync.setTagView(mAutoSyncDetail);

        // setup bluetooth view
        mBluetooth = (AdvancedSettingItemView) findViewById(R.id.bluetooth);
        mBluetoothDetatil = findViewById(R.id.bluetooth_detail);
        mBluetooth.setTagView(mBluetoothDetatil);

        // setup callbacks and default values
        mWifi.setCheckedChangeListener(this);
        mMobileData.setCheckedChangeListener(this);
        mAutoSync.setCheckedChangeListener(this);
        mBluetooth.setCheckedChangeListener(this);

        // Network toggles have only detail views, with no extra controls to enable or disable.
        mWifi.setChecked(mSettingValues.isNetworkWifiEnable());
        mMobileData.setChecked(mSettingValues.isNetworkMobileDataEnable());
        mAutoSync.setChecked(mSettingValues.isNetworkAutoSyncEnable());
        mBluetooth.setChecked(mSettingValues.isNetworkBluetoothEnable());
    }

    private void setupScreenControlView() {
        // setup brightness view
        mBrightness = (AdvancedSettingItemView) findViewById(R.id.brightness);
        mBrightnessDetail = findViewById(R.id.brightness_detail);
        mBrightness.setTagView(mBrightnessDetail);

        // Stored as a 0 to 100 value and shown unchanged; unlike the battery threshold, it is
        // written back on every progress change.
        int brightnessValue = mSettingValues.getScreenBrightnessValue();
        mBrightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
        mBrightnessSeekBar.setMax(100);
        mBrightnessSeekBar.setProgress(brightnessValue);
        mBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        mBrightnessThresholdText = (TextView) findViewById(R.id.brightness_threshold_text);
        fillBrightnessValue(brightnessValue);

        // setup timeout view
        mTimeOut = (AdvancedSettingItemView) findViewById(R.id.timeout);
        mTimeOutDetail = findViewById(R.id.timeout_detail);
        mTimeOut.setTagView(mTimeOutDetail);

        mTimeOutTab = (TabController) findViewById(R.id.timeout_tab);
        int selectedIndex = AdvancedSetting.findIndexFromIntValue(
                AdvancedSetting.SCREEN_TIMEOUT_VALUES,
                mSettingValues.getScreenTimeoutValue());
        mTimeOutTab.setSelectedIndex(selectedIndex);
        mTimeOutTab.setOnTabChangeListener(mTimeOutOnTabChangeListener);

        // setup battery brightness view
        mBatteryBrightness = (AdvancedSettingItemView) findViewById(R.id.batterybrightness);
        mBatteryBrightnessDetail = findViewById(R.id.batterybrightness_detail);
        mBatteryBrightness.setTagView(mBatteryBrightnessDetail);
        float batteryBrightnessFloatValue = mSettingValues
                .getScreenBatteryBrightnessValue();
        // Maps the stored value in [-1, 1] onto 0 to 200; for example -0.25 gives (0.75)*100 = 75,
        // shown as -25%. The int cast truncates, so 0.333 gives 133.
        int batteryBrightnessValue = (int) ((batteryBrightnessFloatValue + 1) * 100);

        mBatteryBrightnessSeekBar = (SeekBar) findViewById(R.id.batterybrightness_seekbar);
        mBatteryBrightnessThresholdText = (TextView) findViewById(R.id.batterybrightness_text);
        // setMax runs before setProgress so that values above the SeekBar default max of 100 are
        // not clamped.
        mBatteryBrightnessSeekBar.setMax(200);
        mBatteryBrightnessSeekBar.setProgress(batteryBrightnessValue);
        mBatteryBrightnessSeekBar
                .setOnSeekBarChangeListener(mSeekBarChangeListener);

        // Filled by hand for the same reason as the other labels: the listener is attached only
        // after setProgress.
        fillBatteryBrightnessValue(batteryBrightnessValue);
        // setup callbacks and default values
        mBrightness.setCheckedChangeListener(this);
        mTimeOut.setCheckedChangeListener(this);
        mBatteryBrightness.setCheckedChangeListener(this);
        mBrightness.setChecked(mSettingValues.isScreenBrightnessEnable());
        mTimeOut.setChecked(mSettingValues.isScreenTimeoutEnable());
        // This initial state is replaced in onResume by checkBrightnessRadioOn.
        mBatteryBrightness.setChecked(mSettingValues
                .isScreenBatteryBrightnessEnable());
    }

    private void setupScheduleControlView() {
        // setup sleep schedule view
        mSleepSchedule = (AdvancedSettingItemView) findViewById(R.id.sleepschedule);
        mSleepScheduleDetail = findViewById(R.id.sleepschedule_detail);
        mSleepSchedule.setTagView(mSleepScheduleDetail);

        mSleepScheduleIntervalTab = (TabController) findViewById(R.id.schedule_interval_tab);
        mSleepScheduleDurationTab = (TabController) findViewById(R.id.schedule_duraiton_tab);

        // Maps the stored interval to its index in SCHEDULE_INTERVAL_VALUES; the tab listener
        // writes back the value at the chosen index.
        int intervalIndex = AdvancedSetting.findIndexFromLongValue(
                AdvancedSetting.SCHEDULE_INTERVAL_VALUES,
                mSettingValues.getSleepScheduleInterval());
        mSleepScheduleIntervalTab.setSelectedIndex(intervalIndex);
        mSleepScheduleIntervalTab
                .setOnTabChangeListener(mIntervalOnTabChangeListener);

        int durationIndex = AdvancedSetting.findIndexFromLongValue(
                AdvancedSetting.SCHEDULE_DURATION_VALUES,
                mSettingValues.getSleepScheduleDuration());
        mSleepScheduleDurationTab.setSelectedIndex(durationIndex);
        mSleepScheduleDurationTab
                .setOnTabChangeListener(mDurationOnTabChangeListener);

        // setup night schedule view
        mNightSchedule = (AdvancedSettingItemView) findViewById(R.id.nightschedule);
        mNightScheduleDetail = findViewById(R.id.nightschedule_detail);
        mNightSchedule.setTagView(mNightScheduleDetail);

        // setup seekbar for setting start time
        mNightScheduleStartTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_start_time);
        mStartTimeText = (TextView) findViewById(R.id.start_time_text);
        mNightScheduleStartTimeSeekBar.setMax(SEEK_BAR_MAX);
        // Stored as fractional hours; for example 22.5 becomes position 45.
        float startTime = mSettingValues.getScheduleNightStartHour();
        mNightScheduleStartTimeSeekBar
                .setProgress(calculateSeekBarPosition(startTime));
        mNightScheduleStartTimeSeekBar
                .setOnSeekBarChangeListener(mSeekBarChangeListener);
        String startTimeFormat = timeFormat.formattimeString(startTime);
        mStartTimeText.setText(startTimeFormat);

        // setup seekbar for setting end time
        mNightScheduleEndTimeSeekBar = (SeekBar) findViewById(R.id.seek_bar_end_time);
        mEndTimeText = (TextView) findViewById(R.id.end_time_text);
        mNightScheduleEndTimeSeekBar.setMax(SEEK_BAR_MAX);
        float endTime = mSettingValues.getScheduleNightEndHour();
        mNightScheduleEndTimeSeekBar
                .setProgress(calculateSeekBarPosition(endTime));
        mNightScheduleEndTimeSeekBar
                .setOnSeekBarChangeListener(mSeekBarChangeListener);
        String endTimeFormat = timeFormat.formattimeString(endTime);
        mEndTimeText.setText(endTimeFormat);

        // delay time to start night schedule strategy
        mNightScheduleDelayTimeTab = (TabController) findViewById(R.id.night_schedule_delay_time_tab);

        // The initial delay selection is read from Strategy.ADVANCED, while the tab listener
        // writes the chosen delay into mSettingValues.
        int selectedDelayIndex = AdvancedSetting.findIndexFromLongValue(
                AdvancedSetting.NIGHT_DELAY_TIME,
                Strategy.ADVANCED.getNightScheduleDelayTime());
        mNightScheduleDelayTimeTab.setSelectedIndex(selectedDelayIndex);
        mNightScheduleDelayTimeTab
                .setOnTabChangeListener(mDelayTimeOnTabChangeListener);

        // setup callbacks and default values
        mSleepSchedule.setCheckedChangeListener(this);
        mNightSchedule.setCheckedChangeListener(this);

        mSleepSchedule.setChecked(mSettingValues.isScheduleSleepEnable());
        mNightSchedule.setChecked(mSettingValues.isScheduleNightEnable());
    }

    // convert float time in hours to integer position
    // one position step is half an hour, so multiply by 2
    private int calculateSeekBarPosition(float time) {
        // The cast truncates, so 22.75 gives 45.5 and then 45, which displays as 22.5 hours.
        return (int) (time * 2);
    }

    // convert integer position to float time in hours
    // SEEK_BAR_MAX / 2 == 23.5, so divide the position by 2
    private float calculateTimeFromPosition(int position) {
        // Exact for every position; for example 47 gives 23.5 and 45 gives 22.5.
        return position / 2f;
    }

    /**
     * Its only caller is the battery-brightness case in handleChecked.
     */
    private void sendBroadcastToAdvancedService(Intent intent) {
        sendBroadcast(intent);
    }

    private void fillBatteryThresholdText(int progress) {
        // For example 15 becomes "15%".
        mLowBatteryThresholdText.setText(new StringBuilder()
                .append(String.valueOf(progress)).append("%").toString());
    }

    private void fillBrightnessValue(int progress) {
        mBrightnessThresholdText.setText(new StringBuilder()
                .append(String.valueOf(progress)).append("%").toString());
    }

    private void fillBatteryBrightnessValue(int progress) {
        // Shifts the 0 to 200 range to -100 to 100, so 100 gives "0%", 200 gives "100%" and 0
        // gives "-100%".
        mBatteryBrightnessThresholdText.setText(new StringBuilder()
                .append(String.valueOf(progress - 100)).append("%").toString());
    }

    @Override
    public void onCheckChanged(AdvancedSettingItemView v, boolean isChecked) {
        // Dispatches on the view id, so a toggle works only if its id has a case in handleChecked;
        // any other id is ignored.
        handleChecked(v.getId(), isChecked);
    }

    /**
     * One listener serves every seek bar and branches on the bar's identity, so a new bar must be
     * compared here and in onStopTrackingTouch.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Battery brightness and the low-battery threshold are committed only when the finger
            // lifts; the other bars write their values in onProgressChanged.
            int progress = seekBar.getProgress();
            if (seekBar == mBatteryBrightnessSeekBar) {
                // For example progress 150 gives 0.5 and progress 40 gives -0.6.
                float percent = (progress - 100) / 100f; // [-1 , 1]
                mSettingValues.setScreenBatteryBrightnessValue(percent);

                // The percent is applied to the window through the base context and also to the
                // visible activity, which is the parent when the screen is embedded.
                BrightnessManager.percentChanedUpdateBrightnessOnWindow(
                        getBaseContext(), percent);
                if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
                    Activity ac = AdvancedSettingActivity.this.getParent();
                    BrightnessManager.percentChanedUpdateBrightnessOnActivity(
                            ac, percent);
                } else {
                    BrightnessManager.percentChanedUpdateBrightnessOnActivity(
                            AdvancedSettingActivity.this, percent);
                }

                // Pushes the percent into BrightnessManager only while the advanced strategy is
                // the active one.
                int curMode = StrategyManager.getInstance().getStrategy();
                if (curMode == Strategy.ADVANCED.getValue()) {
                    BrightnessManager.getInstance().setPercentParam(percent);
                }

            } else if (seekBar == mLowBatterySeekBar) {
                // Clears the shown flag of the low-battery dialog so it can appear again against
                // the new threshold.
                ConfigManager.getInstance().setIsLowBatteryDialogShowed(false);
                mSettingValues.setGeneralBatteryThreshold(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            if (seekBar == mLowBatterySeekBar) {
                // The label follows the thumb live, but the threshold is stored only in
                // onStopTrackingTouch.
                fillBatteryThresholdText(progress);
            } else if (seekBar == mBrightnessSeekBar) {
                fillBrightnessValue(progress);
                mSettingValues.setScreenBrightnessValue(progress);
            } else if (seekBar == mBatteryBrightnessSeekBar) {
                // While dragging, only the activity brightness is previewed; the value is not
                // stored and the window-level update waits for onStopTrackingTouch.
                fillBatteryBrightnessValue(progress);
                float percent = (progress - 100) / 100f; // [-1 , 1]
                if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM) {
                    Activity ac = AdvancedSettingActivity.this.getParent();
                    BrightnessManager.percentChanedUpdateBrightnessOnActivity(
                            ac, percent);
                } else {
                    BrightnessManager.percentChanedUpdateBrightnessOnActivity(
                            AdvancedSettingActivity.this, percent);
                }
            } else if (seekBar == mNightScheduleStartTimeSeekBar) {
                // For example position 45 gives 22.5, which is shown and stored immediately.
                float time = calculateTimeFromPosition(progress);
                TimeUtils timeFormat = new TimeUtils();
                String startTime = timeFormat.formattimeString(time);
                mStartTimeText.setText(startTime);
                mSettingValues.setScheduleNightStartHour(time);
            } else if (seekBar == mNightScheduleEndTimeSeekBar) {
                // Same conversion as the start bar, stored as the night end hour.
                float time = calculateTimeFromPosition(progress);
                TimeUtils mFormat = new TimeUtils();
                String endTime = mFormat.formattimeString(time);
                mEndTimeText.setText(endTime);
                mSettingValues.setScheduleNightEndHour(time);
            }
        }
    };

    private final OnTabChangeListener mTrafficThresholdOnTabChangeListener = new OnTabChangeListener() {
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            // Parses the threshold string at the selected index back into a TrafficThreshold;
            // newIndex must fall inside TRAFFIC_THRESHOLD_VALUES.
            TrafficThreshold trafficThreshold = TrafficThreshold
                    .parseThreshold(AdvancedSetting.TRAFFIC_THRESHOLD_VALUES[newIndex]);
            mSettingValues.setGeneralTrafficThreshold(trafficThreshold);
        }
    };

    private final OnTabChangeListener mTimeOutOnTabChangeListener = new OnTabChangeListener() {
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            // Stores the timeout found at the same index that findIndexFromIntValue produced
            // during setup.
            mSettingValues
                    .setScreenTimeoutValue(AdvancedSetting.SCREEN_TIMEOUT_VALUES[newIndex]);
        }
    };

    private final OnTabChangeListener mIntervalOnTabChangeListener = new OnTabChangeListener() {
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            // Stores the interval at the chosen index of SCHEDULE_INTERVAL_VALUES.
            mSettingValues
                    .setSleepScheduleInterval(AdvancedSetting.SCHEDULE_INTERVAL_VALUES[newIndex]);
        }
    };

    private final OnTabChangeListener mDurationOnTabChangeListener = new OnTabChangeListener() {
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            // Stores the duration at the chosen index of SCHEDULE_DURATION_VALUES.
            mSettingValues
                    .setSleepScheduleDuration(AdvancedSetting.SCHEDULE_DURATION_VALUES[newIndex]);
        }
    };

    private final OnTabChangeListener mDelayTimeOnTabChangeListener = new OnTabChangeListener() {
        public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
            // Writes the delay into mSettingValues, which onPause then persists.
            mSettingValues
                    .setScheduleNightDelayTime(AdvancedSetting.NIGHT_DELAY_TIME[newIndex]);
        }
    };

    /**
     * Each case writes the toggle's flag into mSettingValues, then enables or disables its detail
     * view and any seek bar or tab bar inside it.
     */
    private void handleChecked(int checkId, boolean isChecked) {
        switch (checkId) {
            case R.id.screen_action:
                mSettingValues.setGeneralScreenActionEnable(isChecked);
                mScreenActionDetail.setEnabled(isChecked);
                break;
            case R.id.low_battery:
                mSettingValues.setGeneralBatteryEnable(isChecked);
                mLowBatteryDetail.setEnabled(isChecked);
                mLowBatterySeekBar.setEnabled(isChecked);
                break;
            case R.id.traffic:
                mSettingValues.setGeneralTrafficEnable(isChecked);
                mTrafficDetail.setEnabled(isChecked);
                mTrafficThresholdTab.setEnabled(isChecked);
                break;
            case R.id.wifi:
                mSettingValues.setNetworkWifiEnable(isChecked);
                mWifiDetail.setEnabled(isChecked);
                break;
            case R.id.mobiledata:
                mSettingValues.setNetworkMobileDataEnable(isChecked);
                mMobileDataDetail.setEnabled(isChecked);
                break;
            case R.id.autosync:
                mSettingValues.setNetworkAutoSyncEnable(isChecked);
                mAutoSyncDetail.setEnabled(isChecked);
                break;
            case R.id.bluetooth:
                mSettingValues.setNetworkBluetoothEnable(isChecked);
                mBluetoothDetatil.setEnabled(isChecked);
                break;
            case R.id.brightness:
                mSettingValues.setScreenBrightnessEnable(isChecked);
                mBrightnessDetail.setEnabled(isChecked);
                mBrightnessSeekBar.setEnabled(isChecked);
                break;
            case R.id.batterybrightness:
                // Without a light sensor the toast is shown and the toggle is forced off, and
                // neither mSettingValues nor Strategy.ADVANCED changes.
                boolean isLightSensorCanUse = BrightnessManager.getInstance()
                        .havaLightSensor();
                if (!isLightSensorCanUse) {
                    Toast.makeText(this, R.string.toast_check_brightness,
                            Toast.LENGTH_SHORT).show();
                    mBatteryBrightness.setChecked(false);
                } else {
                    mSettingValues.setScreenBatteryBrightnessEnable(isChecked);
                    mBatteryBrightnessDetail.setEnabled(isChecked);
                    mBatteryBrightnessSeekBar.setEnabled(isChecked);
                    // notify the advanced service of the battery brightness switch
                    Intent brightnessIntent = new Intent(
                            AdvancedService.ACTION_RADIO_ENABLE);
                    brightnessIntent.putExtra(AdvancedService.EXTRA_ENABLE,
                            isChecked);
                    sendBroadcastToAdvancedService(brightnessIntent);

                    // The flag is also stored in Strategy.ADVANCED and committed at once, because
                    // checkBrightnessRadioOn reads it there on the next onResume.
                    Strategy.ADVANCED.setBatteryBrightnessEnable(isChecked);
                    Strategy.ADVANCED.commit(getBaseContext());
                }
                break;
            case R.id.timeout:
                mSettingValues.setScreenTimeoutEnable(isChecked);
                mTimeOutDetail.setEnabled(isChecked);
                mTimeOutTab.setEnabled(isChecked);
                break;
            case R.id.sleepschedule:
                mSettingValues.setScheduleSleepEnable(isChecked);
                mSleepScheduleDetail.setEnabled(isChecked);
                mSleepScheduleIntervalTab.setEnabled(isChecked);
                mSleepScheduleDurationTab.setEnabled(isChecked);
                break;
            case R.id.nightschedule:
                mSettingValues.setScheduleNightEnable(isChecked);
                mNightScheduleDetail.setEnabled(isChecked);
                // All three night-schedule controls follow the toggle together.
                mNightScheduleEndTimeSeekBar.setEnabled(isChecked);
                mNightScheduleStartTimeSeekBar.setEnabled(isChecked);
                mNightScheduleDelayTimeTab.setEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The footer buttons are ignored in hide-bottom mode.
        if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM)
            return;
        switch (v.getId()) {
            case R.id.btn_apply:
                // Apply switches to the advanced mode, saves the values, returns to the
                // optimization screen, shows a toast and finishes, in that order.
                OptimizationActivity.changeMode(getBaseContext(),
                        Strategy.ADVANCED.getValue());
                SettingValues.saveSettingValues(getBaseContext(),
                        Strategy.ADVANCED, mSettingValues);
                ActivityJumpHelper.showSelectedActivity(this,
                        BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
                // The toast text is the strategy name, a space and the applied message.
                String taostContent = getString(Strategy.ADVANCED
                        .getStrategyName())
                        + " "
                        + getString(R.string.mode_applay_toast);
                Toast.makeText(getBaseContext(), taostContent,
                        Toast.LENGTH_SHORT).show();
                finish();
                break;

            case R.id.btn_cancel:
                // Cancel saves nothing here, but the onPause that follows finish() still saves
                // mSettingValues.
                ActivityJumpHelper.showSelectedActivity(this,
                        BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
                finish();
                break;
        }
    }
}
