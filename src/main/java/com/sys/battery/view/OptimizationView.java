/*
 * Lists five power-saving modes as OptimizationItemView rows, reports which row the user taps, and
 * checks the row for a given mode. The attribute constructors inflate the layout, attach one
 * shared click listener to every row and then fill in titles and details. That order matters,
 * because the later steps use the rows found during inflation. A tap only reports a mode number;
 * the check mark moves only when updateSelectedModeView is called.
 */
package com.sys.battery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sys.battery.control.R;

public class OptimizationView extends LinearLayout {

	/**
	 * The mode numbers also serve as indexes into the row array in updateSelectedModeView, so
	 * their values and that array's order must change together.
	 */
	public static final int NORMAL_MODE = 0;
	public static final int GENERAL_MODE = 1;
	public static final int INTELLIGENT_MODE = 2;
	public static final int SUPER_MODE = 3;
	public static final int ADVANCED_MODE = 4;

	private OptimizationItemView mOptSuper, mOptGeneral, mOptHp,
			mOptIntelligent, mOptAdvanced;

	private OnOptimizationItemClickListener mOptimizationItemClickListener;

	public interface OnOptimizationItemClickListener {
		void onOptimizationItemClick(int strategyState);
	}

	public void setOnOptimizationItemClickListener(
			OnOptimizationItemClickListener onOptimizationItemClickListener) {
		this.mOptimizationItemClickListener = onOptimizationItemClickListener;
	}

	public OptimizationView(Context context) {
		this(context, null);
	}

	public OptimizationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
		registerClickListenerToItems();
		initTextInfo();
	}

	@SuppressLint("NewApi")
	public OptimizationView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initContentView();
		registerClickListenerToItems();
		initTextInfo();
	}

	private void initContentView() {
		View.inflate(getContext(), R.layout.optimization_view, this);
		mOptSuper = (OptimizationItemView) findViewById(R.id.superPowerSavingMode);
		mOptGeneral = (OptimizationItemView) findViewById(R.id.generalPowerSavingMode);
		mOptHp = (OptimizationItemView) findViewById(R.id.hpPowerSavingMode);
		mOptIntelligent = (OptimizationItemView) findViewById(R.id.intelligentPowerSavingMode);
		mOptAdvanced = (OptimizationItemView) findViewById(R.id.advancedCustomizedPowerSavingMode);
	}

	private void initTextInfo() {
		mOptSuper.setOptimizationTitle(R.string.super_power_saving_mode);
		mOptSuper.setOptimizationDetail(R.string.super_power_saving_mode_detail);

		mOptGeneral.setOptimizationTitle(R.string.general_power_saving_mode);
		mOptGeneral
				.setOptimizationDetail(R.string.general_power_saving_mode_detail);

		mOptHp.setOptimizationTitle(R.string.hp_power_saving_mode);
		mOptHp.setOptimizationDetail(R.string.hp_power_saving_mode_details);

		mOptIntelligent.setOptimizationTitle(R.string.intelligent_power_saving_mode);
		mOptIntelligent
				.setOptimizationDetail(R.string.intelligent_power_saving_mode_detail);

		mOptAdvanced.setOptimizationTitle(R.string.advanced_customized_mode);
		mOptAdvanced
				.setOptimizationDetail(R.string.advanced_customized_mode_detail);
	}

	public void initView(int mode) {
		updateSelectedModeView(mode);
	}

	public void updateSelectedModeView(int mode) {
		// The array order matches the mode constants: hp is 0 (normal), general 1, intelligent 2,
		// super 3 and advanced 4. For mode 3, only the super row ends up checked. A mode outside 0
		// to 4 unchecks every row.
		OptimizationItemView[] optimizationItemViews = {mOptHp, mOptGeneral,
				mOptIntelligent, mOptSuper, mOptAdvanced};
		for(int i = 0 ; i < optimizationItemViews.length; i++){
			if(i == mode){
				optimizationItemViews[i].enableSelectedState();
			}else{
				optimizationItemViews[i].disableSelectedState();
			}
		}
	}

	private void registerClickListenerToItems() {
		mOptSuper.setOnClickListener(mClickListener);
		mOptGeneral.setOnClickListener(mClickListener);
		mOptHp.setOnClickListener(mClickListener);
		mOptIntelligent.setOnClickListener(mClickListener);
		mOptAdvanced.setOnClickListener(mClickListener);
	}

	/**
	 * Field initializers run before the constructor bodies, so this listener is already set when
	 * registerClickListenerToItems uses it.
	 */
	private final OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the five rows carry this listener, so the default branch and its normal-mode
			// fallback are reached only if another view is given it.
			int curentMode = NORMAL_MODE;
			switch (v.getId()) {
			case R.id.hpPowerSavingMode:
				curentMode = NORMAL_MODE;
				break;
			case R.id.generalPowerSavingMode:
				curentMode = GENERAL_MODE;
				break;
			case R.id.intelligentPowerSavingMode:
				curentMode = INTELLIGENT_MODE;
				break;
			case R.id.superPowerSavingMode:
				curentMode = SUPER_MODE;
				break;
			case R.id.advancedCustomizedPowerSavingMode:
				curentMode = ADVANCED_MODE;
				break;
			default:
				break;
			}

			if (mOptimizationItemClickListener != null) {
				mOptimizationItemClickListener.onOptimizationItemClick(curentMode);
			}
		}
	};

}
