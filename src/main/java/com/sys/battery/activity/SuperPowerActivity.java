/*
 * Settings screen for the super power-saving strategy, with a brightness slider and its on/off
 * item, a collapsible app list, and apply and cancel buttons. The slider maps Strategy.SUPER's
 * brightness value onto progress 0 to 200. It previews each change on the window while dragging
 * and stores the value only when the drag stops. The launch extra held in mDisplayType decides
 * whether the bottom buttons show and whether brightness changes go to this activity or to its
 * parent. Strategy.SUPER is committed on pause, on the back key, and after each accepted toggle of
 * the brightness item.
 */
package com.sys.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.battery.savior.utils.ActivityJumpHelper;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.manager.BrightnessManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.service.ExtremeService;
import com.sys.battery.view.AdvancedSettingItemView;

public class SuperPowerActivity extends BaseActivity implements AdvancedSettingItemView.OnAdvancedItemCheckedChangeListener, View.OnClickListener
{
    private View mSuperAppLaunch;

    /**
     * Toggle item whose tag view is the brightness detail panel; this activity listens for its
     * check changes.
     */
    private AdvancedSettingItemView mBatteryBrightness;

    private SeekBar mBatteryBrightnessSeekBar;

    private TextView mBatteryBrightnessThresholdText;

    private View mBatteryBrightnessDetail;

    private TextView mTitle;

    private View mSuperConfigureDetail;

    private ImageView mListArrow;

    private Button mBtnConfigureApp;

    // 为了区分启动场景
    private int mDisplayType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.super_setting);
        // Defaults to the show-bottom type when the launching intent carries no extra, so a plain
        // launch shows the apply and cancel buttons.
        mDisplayType = getIntent().getIntExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM);
        setupView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-syncs the item on each resume: it shows as on only when the strategy has it enabled
        // and the device reports a light sensor.
        mBatteryBrightness.setChecked(checkBrightnessRadioOn());
    }

    private void setupView()
    {
        mTitle = (TextView) findViewById(R.id.setting_title);
        mTitle.setText(R.string.super_mode);
        mSuperAppLaunch = findViewById(R.id.super_applaunch);
        mListArrow = (ImageView) findViewById(R.id.app_list_arrow);
        mBtnConfigureApp = (Button) findViewById(R.id.btn_configigure_apps);
        // 用户配置的详情
        mSuperConfigureDetail = findViewById(R.id.super_app_launcher_detail);

        mSuperAppLaunch.setOnClickListener(mAppConfigureListener);
        mBtnConfigureApp.setOnClickListener(mBtnAppLaunchListener);

        mBatteryBrightness = (AdvancedSettingItemView) findViewById(R.id.batterybrightness);
        mBatteryBrightnessDetail = findViewById(R.id.batterybrightness_detail);

        mBatteryBrightness.setTagView(mBatteryBrightnessDetail);

        float batteryBrightnessFloatValue = Strategy.SUPER.getBatteryBrightnessVaule();
        // Maps the stored value onto the slider by adding one and scaling by 100: a stored 0.5
        // gives progress 150, and -1 gives 0.
        int batteryBrightnessValue = (int) ((1 + batteryBrightnessFloatValue) * 100);
        mBatteryBrightnessSeekBar = (SeekBar) findViewById(R.id.batterybrightness_seekbar);
        mBatteryBrightnessThresholdText = (TextView) findViewById(R.id.batterybrightness_text);

        // Progress 100 is the zero point, so the range covers -100% to +100%.
        mBatteryBrightnessSeekBar.setMax(200);
        mBatteryBrightnessSeekBar.setProgress(batteryBrightnessValue);
        mBatteryBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        fillBatteryBrightnessValue(batteryBrightnessValue);
        mBatteryBrightness.setCheckedChangeListener(this);
        mBatteryBrightness.setChecked(Strategy.SUPER.isBatteryBrightnessEnable());
        if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_SHOW_BOTTOM)
        {
            findViewById(R.id.bottom_btns).setVisibility(View.VISIBLE);
        }
    }

    private boolean checkBrightnessRadioOn()
    {
        return Strategy.SUPER.isBatteryBrightnessEnable() && BrightnessManager.getInstance().havaLightSensor();
    }

    private void sendBroadcastToExtremeService(Intent intent)
    {
        sendBroadcast(intent);
    }

    private void fillBatteryBrightnessValue(int value)
    {
        // Shows the offset from the midpoint: progress 150 displays 50%, and progress 40 displays
        // -60%.
        mBatteryBrightnessThresholdText.setText(new StringBuilder(String.valueOf(value - 100)).append("%").toString());
    }

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            int progress = seekBar.getProgress();
            // Inverse of the mapping in setupView: progress 150 gives 0.5, and progress 0 gives
            // -1.0.
            float value = (progress - 100) / 100.0f;
            // Only the value at the moment the finger lifts is stored; onProgressChanged previews
            // without storing.
            Strategy.SUPER.setBatteryBrightnessValue(value);
            BrightnessManager.percentChanedUpdateBrightnessOnWindow(getBaseContext(), value);
            // When embedded (mDisplayType 1), this activity's own window is not the one to adjust, so the
            // parent activity gets the change.
            if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM)
            {
                Activity activity = getParent();
                BrightnessManager.percentChanedUpdateBrightnessOnActivity(activity, value);
            } else
            {
                BrightnessManager.percentChanedUpdateBrightnessOnActivity(SuperPowerActivity.this, value);
            }
            int strategy = StrategyManager.getInstance().getStrategy();
            if (strategy == Strategy.SUPER.getValue())
            {
                // The manager's percent parameter is pushed only when super is the strategy in
                // use; otherwise the value just stays in Strategy.SUPER.
                BrightnessManager.getInstance().setPercentParam(value);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Updates the label and previews brightness on every step without storing anything,
            // using the same parent-or-self choice as onStopTrackingTouch.
            fillBatteryBrightnessValue(progress);
            float value = (progress - 100) / 100.0f;
            if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM)
            {
                Activity activity = getParent();
                BrightnessManager.percentChanedUpdateBrightnessOnActivity(activity, value);
            } else
            {
                BrightnessManager.percentChanedUpdateBrightnessOnActivity(SuperPowerActivity.this, value);
            }
        }
    };

    private final View.OnClickListener mBtnAppLaunchListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 处理配置应用
            Intent intent = new Intent();
            // Opens the per-app detail screen for the super mode.
            intent.setClass(getBaseContext(), SuperPowerDetailsActivity.class);

            startActivity(intent);
        }
    };

    private final View.OnClickListener mAppConfigureListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Toggles the detail panel. Any state other than GONE, including INVISIBLE, collapses
            // it, and the arrow icon changes to match.
            int visivle = mSuperConfigureDetail.getVisibility();
            if (visivle != View.GONE)
            {
                mSuperConfigureDetail.setVisibility(View.GONE);
                mListArrow.setImageResource(R.drawable.list_arrow);
            } else
            {
                mSuperConfigureDetail.setVisibility(View.VISIBLE);
                mListArrow.setImageResource(R.drawable.list_arrow_open);
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Commits before leaving. In the hide-bottom mode, back shows the optimization view
            // and consumes the event; in other modes it falls through to the default back
            // handling.
            Strategy.SUPER.commit(this.getBaseContext());
            if (mDisplayType == BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM)
            {
                ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        // Also commits on every pause, so values stored in Strategy.SUPER are committed even when
        // the screen is left without the back key.
        Strategy.SUPER.commit(this.getBaseContext());
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Apply and cancel act only outside the hide-bottom mode, that is, when the bottom buttons
        // are in use.
        if (mDisplayType != BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM)
        {
            switch (v.getId())
            {
                case R.id.btn_apply:
                    // Switches the running mode to super, shows a toast with its name, returns to
                    // the optimization view and finishes.
                    OptimizationActivity.changeMode(this.getBaseContext(), Strategy.SUPER.getValue());
                    StringBuilder sBuilder = new StringBuilder(getString(Strategy.SUPER.getStrategyName())).append(" ")
                            .append(getString(R.string.mode_applay_toast));
                    Toast.makeText(getBaseContext(), sBuilder.toString(), Toast.LENGTH_SHORT).show();
                    ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
                    finish();
                    break;
                case R.id.btn_cancel:
                    ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckChanged(final AdvancedSettingItemView item, final boolean isChecked)
    {
        // Without a light sensor the item is forced back off and nothing is stored, which matches
        // what checkBrightnessRadioOn shows on resume.
        boolean isLightSensorCanUse = BrightnessManager.getInstance().havaLightSensor();
        if (!isLightSensorCanUse)
        {
            Toast.makeText(this, R.string.toast_check_brightness, Toast.LENGTH_SHORT).show();
            item.setChecked(false);
        } else
        {
            Strategy.SUPER.setBatteryBrightnessEnable(isChecked);
            mBatteryBrightnessSeekBar.setEnabled(isChecked);
            // After the flag is stored and the slider is enabled or disabled to match,
            // ExtremeService is told by broadcast, then the strategy is committed.
            Intent intent = new Intent(ExtremeService.ACTION_RADIO_ENABLE);
            intent.putExtra(ExtremeService.EXTRA_ENABLE, isChecked);
            sendBroadcastToExtremeService(intent);
            Strategy.SUPER.commit(this);
        }
    }
}
