/*
 * Shows the battery monitoring screen: the current level as text and a vertical bar, estimated
 * remaining time for calls, internet, music and video, the charging stage, and toggles for phone
 * features. A DeviceStateReceiver feeds battery and system-state callbacks into the listener
 * fields, and fillChargeState decides whether to loop the bar animation or start a once-per-second
 * timer that accumulates charge time and picks the stage. Work from the timer thread and the
 * brightness requests all go through mHandler, so view updates and service broadcasts happen on
 * the thread that created the handler. mChargeSetting's charge-time value is shared between that
 * timer thread and fillChargeState, which resets it. onDestroy undoes the receivers, the timer and
 * any pending messages set up while the screen ran.
 */
package com.sys.battery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.battery.savior.view.VerticalProgressBar;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.DeviceStateReceiver;
import com.sys.battery.control.R;
import com.sys.battery.core.CustomTitleActivity;
import com.sys.battery.listener.BatteryStateListener;
import com.sys.battery.listener.OnReceivePhoneStateListener;
import com.sys.battery.manager.ChargeSetting;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.ToastManager;
import com.sys.battery.model.Coordinate;
import com.sys.battery.service.AdvancedService;
import com.sys.battery.service.ExtremeService;
import com.sys.battery.view.MonitoringChargeView;
import com.sys.battery.view.MonitoringFlipperView;
import com.sys.battery.view.MonitoringPhoneStateView;
import com.sys.battery.view.RemainingBatteryCapacityView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控界面
 */
public class MonitoringActivity extends CustomTitleActivity implements View.OnClickListener {
    /** Action：亮度改变 */
    public static final String ACTION_BRIGHTNESS_CHANGED = "action_brightness_changed";
    /** 电池电量进度每1s增长10% */
    private static final int UPDATE_BATTERY_DELAY_TIME = 1000;
    /** 更新电池进度事件 */
    private static final int MSG_UPDATE_BATTERY_LEVEL = 10;
    /** 更新充电状态事件 */
    private static final int MSG_UPDATE_CHARGE_STATE = 20;
    /** 显示指引界面 */
    private static final int MSG_UPDATE_TIPS_VIEW = 30;
    /** 修改屏幕亮度事件 */
    private static final int MSG_UPDATE_SCREEN_BRIGHTNESS = 40;
    /** 停止超越定制策略事件 */
    private static final int MSG_STOP_SUPER_AUTOBRIGHTNESS = 50;
    /** 停止高级定制策略事件 */
    private static final int MSG_STOP_ADVANCED_AUTOBRIGHTNESS = 60;
    /** 启动超越定制策略事件 */
    private static final int MSG_START_SUPER_AUTOBRIGHTNESS = 70;
    /** 启动高级定制策略事件 */
    private static final int MSG_START_ADVANCED_AUTOBRIGHTNESS = 80;
    /** 显示充电视图 */
    private static final int MSG_SHOW_CHARGING = 90;

    private final String TAG = MonitoringChargeView.class.getSimpleName();
    /** 进度条 */
    private VerticalProgressBar mBatteryProgressView;
    /** 电量 */
    private TextView mBatteryLevelView;
    /** 电池剩余可用时间视图 */
    private RemainingBatteryCapacityView mRemainingBatteryView;
    /** 当前策略按钮 */
    private Button mStrategyBtn;
    /** 关于按钮 */
    private ImageButton mAboutBtn;
    /** 电池进度父容器，用于引导界面每个区域的坐标计算 */
    private View mFrameBatteryProgress;
    /** 充电监控视图 */
    private MonitoringChargeView mMonitoringChargeView;
    /** 手机状态视图 */
    private MonitoringPhoneStateView mPhoneStateView;
    /** 视图切换视图 */
    private MonitoringFlipperView mFlipperView;

    /** 设备状态广播监听 */
    private DeviceStateReceiver mDeviceStateReceiver;
    /** 充电设置 */
    private ChargeSetting mChargeSetting;
    /** 是否正在更新电池进度条 */
    private boolean isProgressUpdating;
    /** 当前电池电量，使用MSG_UPDATE_BATTERY_LEVEL事件使用 */
    private int mBatteryCurrentProgress;
    /** 检测充电状态计时，每1s检测检测一次 */
    private Timer mTimer = null;
    /** 当前电池电量 */
    private int mCurrentBatteryLevel;
    /** Toast管理类 */
    private ToastManager mToastManager;

    /**
     * Starts true and is cleared the first time fillChargeState sees a charging, full or
     * non-charging status, so the automatic flip to the charge view is scheduled at most once per
     * activity instance.
     */
    private boolean isShowFlipperToCharge = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置界面样式
        setContentView(R.layout.monitoring);
        // 设置界面标题
        setCustomTitle(R.string.title_battery_info);
        // 注册设备状态广播
        mDeviceStateReceiver = new DeviceStateReceiver();
        // The listeners attached here read the views and mChargeSetting, which are only assigned
        // further down in this method.
        mDeviceStateReceiver.setBatteryStateListener(mBatteryStateListener);
        mDeviceStateReceiver.setPhoneStateListener(mReceivePhoneStateListener);
        mDeviceStateReceiver.register(getBaseContext());
        registerReceiver();

        // Holds the accumulated time at full charge and the continuous and trickle thresholds that
        // fillChargeState and DetectedTimerTask compare it against.
        mChargeSetting = ChargeSetting.getInstance(getBaseContext());
        // 初始化界面数据
        initContentView();
        // 判断是否显示提示类容
        handleNoticeDialog();
        // Only the phone-state toggle callbacks use the toast manager, and they fire on user input
        // after creation.
        mToastManager = new ToastManager(this);
    }

    /**
     * When the guide has never been shown, MSG_UPDATE_TIPS_VIEW is posted after 1 s; the handler
     * keeps re-posting it until the strategy button has been laid out.
     */
    private void handleNoticeDialog() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (!configManager.isEverShowNotice()) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIPS_VIEW, 1000);
        }
    }

    /**
     * 获取引导界面坐标Model<br>
     * 由当前电量进度条，当前策略，充电视图以及剩余可用时间视图四个区域的坐标组成<BR>
     * 这里为４个区域配置唯一Key，以便为引导界面提供数据. <br>
     *
     * @return 充电界面引导Model
     */
    private HashMap<Integer, Coordinate> getIndicatorCorrdinate() {
        // Builds one entry per guide region, keyed by the same Coordinate index that is passed
        // when generating that view's coordinate; the handler calls this only after the strategy
        // button reports a non-zero screen position and width.
        HashMap<Integer, Coordinate> coordinateMap = new HashMap<Integer, Coordinate>();
        coordinateMap.put(Coordinate.INDEX_INDICATOR_BATTERY_STATUS, Coordinate.generateViewCoordinate(mFrameBatteryProgress, Coordinate.INDEX_INDICATOR_BATTERY_STATUS));
        coordinateMap.put(Coordinate.INDEX_INDICATOR_POWER_SAVING_MODE, Coordinate.generateViewCoordinate(mStrategyBtn, Coordinate.INDEX_INDICATOR_POWER_SAVING_MODE));
        coordinateMap.put(Coordinate.INDEX_INDICATOR_CHARGING_STATUS, Coordinate.generateViewCoordinate(mMonitoringChargeView, Coordinate.INDEX_INDICATOR_CHARGING_STATUS));
        coordinateMap.put(Coordinate.INDEX_INDICATOR_REMAINING_STATUS, Coordinate.generateViewCoordinate(mRemainingBatteryView, Coordinate.INDEX_INDICATOR_REMAINING_STATUS));
        return coordinateMap;
    }

    /** 初始化界面数据 */
    private void initContentView() {
        mBatteryProgressView = (VerticalProgressBar) findViewById(R.id.battery_progress_state);
        mBatteryLevelView = (TextView) findViewById(R.id.battryCapacity);
        mRemainingBatteryView = (RemainingBatteryCapacityView) findViewById(R.id.remaining_battery_view);
        mStrategyBtn = (Button) findViewById(R.id.current_strategy);
        mFrameBatteryProgress = findViewById(R.id.frame_battery_progress_state);
        mMonitoringChargeView = (MonitoringChargeView) findViewById(R.id.monitoring_charge_view);
        mPhoneStateView = (MonitoringPhoneStateView) findViewById(R.id.monitoring_phone_state_view);
        mFlipperView = (MonitoringFlipperView) findViewById(R.id.monitoring_flipper_view);

        // User taps on the phone-state toggles come back through mPhoneStateListener, which
        // switches the device features and shows toasts.
        mPhoneStateView.setListener(mPhoneStateListener);
        mAboutBtn = (ImageButton) findViewById(R.id.about);
        // Only the about button gets this activity as its click listener here.
        mAboutBtn.setOnClickListener(this);
    }

    /**
     * 填充剩余时间
     */
    private void fillRemaingTime(int batteryLevel) {
        // Each estimate comes from DeviceControler for the given level and is formatted with the
        // same time_format string before being pushed into the remaining-time view.
        String callTimeText = getString(R.string.time_format,
                DeviceControler.getRemaintingTimeOnPhone(batteryLevel));
        String internetTimeText = getString(R.string.time_format,
                DeviceControler.getRemaintingTimeOnNet(batteryLevel));
        String musicTimeText = getString(R.string.time_format,
                DeviceControler.getRemainingTimeOnMusic(batteryLevel));
        String videoTimeText = getString(R.string.time_format,
                DeviceControler.getRemaintingTimeOnVideo(batteryLevel));

        mRemainingBatteryView.updateCallTime(callTimeText);
        mRemainingBatteryView.updateInternetTime(internetTimeText);
        mRemainingBatteryView.updateMusicPlayTime(musicTimeText);
        mRemainingBatteryView.updateVideoPlayTime(videoTimeText);

        // For a level of 45 the label reads "45%".
        mBatteryLevelView.setText(new StringBuilder().append(batteryLevel).append("%"));
        // This sets the bar to the real level; while the charge animation runs, its next
        // MSG_UPDATE_BATTERY_LEVEL step replaces the value with the animated one.
        updateBatteryProgress(batteryLevel);
    }

    /**
     * 更新电量进度条
     *
     * @param progress 电量百分值
     */
    private void updateBatteryProgress(int progress) {
        mBatteryProgressView.setProgress(progress);
    }

    /** Resume视图，主要同步策略信息 */
    @Override
    protected void onResume() {
        // Compares the stored strategy key with each Strategy constant in turn; the matching
        // constant supplies the string resource for the button text.
        int currentStrategyKey = StrategyManager.getInstance().getStrategy();
        int strategName = 0;
        if (currentStrategyKey == Strategy.ADVANCED.getValue()) {
            strategName = Strategy.ADVANCED.getStrategyName();
        } else if (currentStrategyKey == Strategy.GENERAL.getValue()) {
            strategName = Strategy.GENERAL.getStrategyName();
        } else if (currentStrategyKey == Strategy.NORMAL.getValue()) {
            strategName = Strategy.NORMAL.getStrategyName();
        } else if (currentStrategyKey == Strategy.INTELLIGENT.getValue()) {
            strategName = Strategy.INTELLIGENT.getStrategyName();
        } else if (currentStrategyKey == Strategy.SUPER.getValue()) {
            strategName = Strategy.SUPER.getStrategyName();
        }
        mStrategyBtn.setText(strategName);
        // Re-reads the toggle states, since settings may have changed while the screen was not in
        // front.
        mPhoneStateView.refreshState();
        super.onResume();
    }

    /** 启动充电动画，通过Handler不断发送事件来维护电量状态，每次增长10% */
    private void startChargeAnimation() {
        // The guard keeps repeated charging broadcasts from starting a second self-re-posting
        // message chain.
        if (!isProgressUpdating) {
            // Seeds the animation from the level that onBatteryLevelChange stored just before
            // fillChargeState ran.
            mBatteryCurrentProgress = mCurrentBatteryLevel;
            isProgressUpdating = true;
            mHandler.sendEmptyMessage(MSG_UPDATE_BATTERY_LEVEL);
        }
    }

    /** 停止充电动画 */
    private void stopChargeAnimation() {
        isProgressUpdating = false;
        // Removing the queued step ends the chain at once; the cleared flag also makes any step
        // that still arrives do nothing and not re-post.
        mHandler.removeMessages(MSG_UPDATE_BATTERY_LEVEL);
    }

    /** 启动充电阶段状态检测 */
    private void startDetectedTimer() {
        // Only one timer exists at a time; the task runs immediately and then every 1000 ms on the
        // Timer's own background thread.
        if (mTimer == null) {
            TimerTask timerTask = new DetectedTimerTask();

            mTimer = new Timer();
            mTimer.schedule(timerTask, 0, 1000);
        }
    }

    /** 取消充电阶段状态检测 */
    private void cancelDetectedTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot schedule new tasks, so the field is nulled to let
            // startDetectedTimer create a fresh one.
            mTimer = null;
        }
    }

    /**
     * 填充充电视图状态，该方法可根据用户进入当前界面时当前电池状态、充电时间等决策初始化界面，该方法也充当电池状态改变后处理器，处理恒流、连续、涓流状态的切换.
     * @param batteryStatus BatteryManager.BATTERY_STATUS_XXX状态
     */
    private void fillChargeState(int batteryStatus, int batteryLevel) {
        // Time accumulated at full charge, persisted by ChargeSetting and advanced by
        // DetectedTimerTask.
        long chargeTime = mChargeSetting.getChargeTimeOnFull();

        // Picks the stage from chargeTime in order: at or above the trickle time gives COMPLETE,
        // else at or above the continuous time gives TRICKLE, else a non-negative value gives
        // CONTINUOUS. For example, with thresholds of 1800000 and 3600000 ms, a chargeTime of
        // 2400000 falls to TRICKLE; a negative value leaves the view's state unchanged.
        if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            // 如果当前电量为100%，通过充电时间判断是否连续 ,涓流
            if (batteryLevel == 100) {
                // At 100% while still charging, the level cannot rise further, so the looping
                // animation stops and the status is handled the same way as full.
                stopChargeAnimation();
                if (chargeTime >= mChargeSetting.getTrickleTime()) {
                    mMonitoringChargeView
                            .updateState(MonitoringChargeView.STATE_COMPLETE);
                } else if (chargeTime >= mChargeSetting.getContinuousTime()) {
                    mMonitoringChargeView
                            .updateState(MonitoringChargeView.STATE_TRICKLE_CHARGE);
                } else if (chargeTime >= 0
                        && chargeTime < mChargeSetting.getContinuousTime()) {
                    mMonitoringChargeView
                            .updateState(MonitoringChargeView.STATE_CONTINUOUS_CHARGE);
                }
                startDetectedTimer();
            } else {
                // Full以下启动充电动画，该充电动画使用Handler不断从当前电量涨到100%，重置充电时间,更新充电视图状态，取消涓流、连续阶段检测
                mBatteryCurrentProgress = batteryLevel;
                // Below 100%, the bar loops upward from the current level to show that charging is
                // in progress.
                startChargeAnimation();
                // Resetting the accumulated time means the stages are counted from zero again once
                // the battery next reaches full.
                mChargeSetting.setChargeTimeOnFull(0L);
                mMonitoringChargeView
                        .updateState(MonitoringChargeView.STATE_FAST_CHARGE);
                // Without this, the timer would keep adding time and overwrite FAST_CHARGE with a
                // continuous or trickle stage.
                cancelDetectedTimer();
            }
            // 屏幕转到充电视图
            if (isShowFlipperToCharge) {
                isShowFlipperToCharge = false;
                // Clearing the flag before posting keeps later battery broadcasts from scheduling
                // the flip again.
                sendMsgShowChargeView();
            }
        } else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
            // Full阶段停止充电动画，通过充电时间判断是否为连续，涓流充电，填充剩余时间并启动阶段检测
            stopChargeAnimation();

            if (chargeTime >= mChargeSetting.getTrickleTime()) {
                mMonitoringChargeView
                        .updateState(MonitoringChargeView.STATE_COMPLETE);
            } else if (chargeTime >= mChargeSetting.getContinuousTime()) {
                mMonitoringChargeView
                        .updateState(MonitoringChargeView.STATE_TRICKLE_CHARGE);
            } else if (chargeTime >= 0 && chargeTime < mChargeSetting.getContinuousTime()) {
                mMonitoringChargeView
                        .updateState(MonitoringChargeView.STATE_CONTINUOUS_CHARGE);
            }
            // Shows the estimates and label for 100%, replacing the values that
            // onBatteryLevelChange filled from the reported level just before.
            fillRemaingTime(100);
            // Starts the 1 s tick that moves the view from continuous to trickle to complete as
            // time at full accumulates.
            startDetectedTimer();
            // 屏幕转到充电视图
            if (isShowFlipperToCharge) {
                isShowFlipperToCharge = false;
                sendMsgShowChargeView();
            }
        } else if (batteryStatus == BatteryManager.BATTERY_STATUS_UNKNOWN
                || batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                || batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            // 非充电状态下，停止充电动画，取消涓流,连续充电状态检测，不再自动转到充电视图
            stopChargeAnimation();
            mMonitoringChargeView
                    .updateState(MonitoringChargeView.STATE_NONE);
            cancelDetectedTimer();
            // Once a non-charging status has been seen, a later charging status will not flip to
            // the charge view by itself; plug events still flip it through
            // onPowerPluginStateChanged.
            isShowFlipperToCharge = false;
        }
    }

    /** 延时显示充电界面 */
    private void sendMsgShowChargeView() {
        // The 1 s delay goes through mHandler, so the pending flip is dropped along with the other
        // messages in onDestroy.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_CHARGING, 1000);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled along with the receivers. Otherwise its thread would keep ticking
        // and posting stage updates after the activity is gone. Pending messages, such as the
        // charge animation's next step, are dropped for the same reason.
        mDeviceStateReceiver.unregister(getBaseContext());
        // Pairs with registerReceiver() in onCreate for the brightness-changed broadcast.
        unRegisterReceiver();
        cancelDetectedTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the strategy button id is handled; it switches the home page to the optimization
        // tab.
        switch (v.getId()) {
            case R.id.current_strategy:
                HomePageActivity.setSelectedTab(HomePageActivity.TAB_INDEX_OPTIMIZATION);
                break;
        }
    }

    /** 电池广播事件监听 */
    private final BatteryStateListener mBatteryStateListener = new BatteryStateListener() {

        @Override
        public void onBatteryLevelChange(int status, int curLevel) {
            // Stored first because startChargeAnimation seeds the animation from this field during
            // the fillChargeState call below.
            mCurrentBatteryLevel = curLevel;
            // 填充当前电量剩余时间
            fillRemaingTime(curLevel);
            // 填充当前的充电状态
            fillChargeState(status, curLevel);
        }
    };

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates it;
     * since this field is initialized during activity construction, timer ticks and brightness
     * requests are handled on the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_BATTERY_LEVEL:
                    // Each step shows the current value, then adds 10 capped at 100, and wraps
                    // from 100 back to 0. Starting at 95 the bar shows 95, then 100, then 0, 10,
                    // and so on, once per second until stopped.
                    if (isProgressUpdating) {
                        updateBatteryProgress(mBatteryCurrentProgress);
                        if (mBatteryCurrentProgress == 100) {
                            mBatteryCurrentProgress = 0;
                        } else {
                            if (mBatteryCurrentProgress + 10 > 100) {
                                mBatteryCurrentProgress = 100;
                            } else {
                                mBatteryCurrentProgress += 10;
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_LEVEL,
                                UPDATE_BATTERY_DELAY_TIME);
                    }
                    break;
                case MSG_UPDATE_CHARGE_STATE:
                    // The stage chosen by DetectedTimerTask arrives in the bundle under the
                    // "nextState" key.
                    int nextState = msg.getData().getInt("nextState");
                    mMonitoringChargeView.updateState(nextState);
                    break;
                case MSG_UPDATE_TIPS_VIEW:
                    int[] locations = new int[2];
                    mStrategyBtn.getLocationOnScreen(locations);
                    // Before layout, the screen position and width read as zero; the check retries
                    // every second until both coordinates and the width are non-zero.
                    if (locations[0] == 0 || locations[1] == 0 ||   mStrategyBtn.getWidth() == 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIPS_VIEW, 1000);
                    } else {
                        // The guide overlay is shown by the home activity through its static
                        // instance, using the four regions measured above.
                        HomePageActivity.showIndicatorLayout(HomePageActivity.mInstance,
                                getIndicatorCorrdinate());
                    }
                    break;
                case MSG_UPDATE_SCREEN_BRIGHTNESS:
                    // arg1 carries the brightness value supplied through sendMsg by the brightness
                    // toggle.
                    int levelBrightness = msg.arg1;
                    DeviceControler.setBrightness(getBaseContext(), levelBrightness);
                    break;
                case MSG_START_ADVANCED_AUTOBRIGHTNESS: {
                    // The auto-brightness services are started and stopped by broadcast actions
                    // that those service classes declare.
                    Intent intent = new Intent(AdvancedService.ACTION_START_BRIGHTNESS_SERVER);
                    sendBroadcast(intent);
                    break;
                }
                case MSG_START_SUPER_AUTOBRIGHTNESS: {
                    Intent intent = new Intent(ExtremeService.ACTION_START_BRIGHTNESS_SERVER);
                    sendBroadcast(intent);
                    break;
                }
                case MSG_STOP_ADVANCED_AUTOBRIGHTNESS: {
                    Intent intent = new Intent(AdvancedService.ACTION_STOP_BRIGHTNESS_SERVER);
                    sendBroadcast(intent);
                    break;
                }
                case MSG_STOP_SUPER_AUTOBRIGHTNESS: {
                    Intent intent = new Intent(ExtremeService.ACTION_STOP_BRIGHTNESS_SERVER);
                    sendBroadcast(intent);
                    break;
                }
                case MSG_SHOW_CHARGING:
                    // Handles the delayed flip requested by sendMsgShowChargeView.
                    mFlipperView.showChargeView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns user taps in the phone-state view into device changes, each followed by a toast that
     * reflects the requested state.
     */
    private final MonitoringPhoneStateView.OnPhoneStateListener mPhoneStateListener = new MonitoringPhoneStateView.OnPhoneStateListener() {

        @Override
        public void onWifiStaetChange(int state) {
            // The toggle call takes no target state; the state argument only chooses the toast
            // text.
            DeviceControler.forceToggleWifi(getBaseContext());
            if (MonitoringPhoneStateView.STATE_CANCEL == state) {
                mToastManager.show(getString(R.string.toast_wifi_off));
            } else {
                mToastManager.show(getString(R.string.toast_wifi_on));
            }
        }

        @Override
        public void onGpsStateChange(int state) {

        }

        @Override
        public void onBluetoothStateChange(int state) {
            // As with Wi-Fi, Bluetooth is toggled and the state only decides which toast appears.
            DeviceControler.forceToggleBluetooth();
            if (MonitoringPhoneStateView.STATE_CANCEL == state) {
                mToastManager.show(getString(R.string.toast_bluetooth_off));
            } else {
                mToastManager.show(getString(R.string.toast_bluetooth_on));
            }

        }

        @Override
        public void onDataStateChange(int state) {
            // Unlike Wi-Fi and Bluetooth, mobile data gets an explicit target: enabled only when
            // the requested state is STATE_USE.
            DeviceControler.forceMobileDataEnable(getBaseContext(), MonitoringPhoneStateView.STATE_USE == state);
            if (MonitoringPhoneStateView.STATE_CANCEL == state) {
                mToastManager.show(getString(R.string.toast_mobile_data_off));
            } else {
                mToastManager.show(getString(R.string.toast_mobile_data_on));
            }
        }

        @Override
        public void onBrightneddStateChnage(int state, int oldState) {
            // Fixed levels are applied through the handler: 80 for normal, 150 for bright, 20 for
            // dim; only the dim case looks at oldState to leave the previous mode first.
            switch (state) {
                case MonitoringPhoneStateView.BRIGHTNESS_SYS_AUTO:
                    // 自动亮度
                    mToastManager.show(getString(R.string.toast_brightness_auto));
                    DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    break;
                case MonitoringPhoneStateView.BRIGHTNESS_SYS_NORMAL:
                    // 普通亮度
                    mToastManager.show(getString(R.string.toast_brightness_normal));
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS,
                            80);
                    break;
                case MonitoringPhoneStateView.BRIGHTNESS_SYS_BRIGHT:
                    // 高亮度
                    mToastManager.show(getString(R.string.toast_brightness_high));
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS,
                            150);
                    break;
                case MonitoringPhoneStateView.BRIGHTNESS_SAVIOR_AUTO:
                    // 节能亮度，按当前策略启动对应的自动亮度
                    mToastManager.show(getString(R.string.toast_brightness_saving));
                    // Manual mode is set first, then a saver service is started only for the SUPER
                    // or ADVANCED strategy; other strategies get manual mode alone.
                    DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    int strategy = StrategyManager.getInstance().getStrategy();
                    if (strategy == Strategy.SUPER.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_START_SUPER_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    } else if (strategy == Strategy.ADVANCED.getValue()) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_START_ADVANCED_AUTOBRIGHTNESS;
                        msg.sendToTarget();
                    }
                    break;
                case MonitoringPhoneStateView.BRIGHTNESS_SYS_DIM:
                    // 低亮度，先退出之前的自动或节能模式
                    if (oldState == MonitoringPhoneStateView.BRIGHTNESS_SYS_AUTO) {
                        DeviceControler.setBrightnessMode(getBaseContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    } else if (oldState == MonitoringPhoneStateView.BRIGHTNESS_SAVIOR_AUTO) {
                        int currentStrategy = StrategyManager.getInstance().getStrategy();
                        if (currentStrategy == Strategy.SUPER.getValue()) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_STOP_SUPER_AUTOBRIGHTNESS;
                            msg.sendToTarget();
                        } else if (currentStrategy == Strategy.ADVANCED.getValue()) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_STOP_ADVANCED_AUTOBRIGHTNESS;
                            msg.sendToTarget();
                        }
                    }
                    mToastManager.show(getString(R.string.toast_brightness_low));
                    sendMsg(MSG_UPDATE_SCREEN_BRIGHTNESS,
                            20);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Mirrors system broadcasts about feature state into the phone-state view so its toggles match
     * the device.
     */
    private final OnReceivePhoneStateListener mReceivePhoneStateListener = new OnReceivePhoneStateListener() {
        @Override
        public void onWifiStateChanged(boolean isEnable) {
            mPhoneStateView.updateWifi(isEnable ? MonitoringPhoneStateView.STATE_USE : MonitoringPhoneStateView.STATE_CANCEL);
        }

        @Override
        public void onPowerPluginStateChanged(boolean isConnect) {
            // Plug events flip the view directly, independent of the one-time flip in
            // fillChargeState.
            if (isConnect) {
                mFlipperView.showChargeView();
            } else {
                mFlipperView.showPhoneStateView();
            }
        }

        @Override
        public void onMobileDataStateChanged(boolean isEnable) {
            // The isEnable argument is not used; the displayed state is read fresh from
            // DeviceControler.
            boolean enable = DeviceControler.isMobileDataEnable(getBaseContext());
            mPhoneStateView.updateData(enable ? MonitoringPhoneStateView.STATE_USE : MonitoringPhoneStateView.STATE_CANCEL);
        }

        @Override
        public void onGpsStateChanged(boolean isEnable) {
            mPhoneStateView.updateGps(isEnable ? MonitoringPhoneStateView.STATE_USE : MonitoringPhoneStateView.STATE_CANCEL);
        }

        @Override
        public void onBluetoothStateChanged(boolean isEnable) {
            mPhoneStateView.updateBluetooth(isEnable ? MonitoringPhoneStateView.STATE_USE : MonitoringPhoneStateView.STATE_CANCEL);
        }
    };

    /** 充电阶段计时器，每1s检测一次，累加每个阶段的充电时间,维护当前的充电阶段 */
    private class DetectedTimerTask extends TimerTask {
        /**
         * Time of the previous tick, so each run adds only the milliseconds since then.
         */
        private long mLastTime = 0L;

        public DetectedTimerTask() {
            mLastTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Runs on the Timer thread. With a stored total of 59000 ms and a tick 1000 ms after
            // the last one, the new total is 60000 ms, which is classified by the same thresholds
            // as fillChargeState and saved back.
            long epalsedTime = System.currentTimeMillis() - mLastTime;
            long totalChargeTime = epalsedTime + mChargeSetting.getChargeTimeOnFull();
            int nextState = MonitoringChargeView.STATE_NONE;
            if (totalChargeTime >= mChargeSetting.getTrickleTime()) {
                nextState = MonitoringChargeView.STATE_COMPLETE;
            } else if (totalChargeTime >= mChargeSetting.getContinuousTime()) {
                nextState = MonitoringChargeView.STATE_TRICKLE_CHARGE;
            } else if (totalChargeTime >= 0 && totalChargeTime < mChargeSetting.getContinuousTime()) {
                nextState = MonitoringChargeView.STATE_CONTINUOUS_CHARGE;
            }
            mChargeSetting.setChargeTimeOnFull(totalChargeTime);
            // The stage goes to mHandler because the charge view must be updated from the
            // handler's thread, not from this timer thread.
            Message msg = mHandler.obtainMessage(MSG_UPDATE_CHARGE_STATE);
            Bundle data = new Bundle();
            data.putInt("nextState", nextState);
            msg.setData(data);
            mHandler.sendMessage(msg);
            // Resetting after the update means the next tick counts only the time since this one.
            mLastTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts to mHandler with the value in arg1; MSG_UPDATE_SCREEN_BRIGHTNESS reads it from there.
     */
    private void sendMsg(int msgType, int param) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgType;
        msg.arg1 = param;
        msg.sendToTarget();
    }

    /**
     * Any ACTION_BRIGHTNESS_CHANGED broadcast makes the phone-state view re-read its states.
     */
    private final BroadcastReceiver mBrightnessChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPhoneStateView.refreshState();
        }
    };

    /**
     * This no-argument helper calls the Context overload that takes a receiver and a filter; it is
     * called once in onCreate and undone by unRegisterReceiver in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BRIGHTNESS_CHANGED);
        registerReceiver(mBrightnessChangedReceiver, filter);
    }

    private void unRegisterReceiver() {
        unregisterReceiver(mBrightnessChangedReceiver);
    }
}
