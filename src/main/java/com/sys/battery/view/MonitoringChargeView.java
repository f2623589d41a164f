/*
 * Three-stage charging progress panel in which fast, continuous and trickle charge each have an
 * icon and a status text. After the constructor inflates the layout, updateState maps one of five
 * stage constants to a waiting, ongoing or finished image and string for each stage. Until
 * updateState is first called, the icons and texts show whatever the layout defines.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class MonitoringChargeView extends LinearLayout {
	
	private ImageView mImgFastCharge;
	
	private ImageView mImgContinuousCharge;
	
	private ImageView mImgTrickleCharge;
	
	private TextView mStateFastCharge;
	
	private TextView mStateContinuousCharge;
	
	private TextView mStateTrickleCharge;
	
	/**
	 * The constants are ordered stage numbers: fast is 1, continuous 2 and trickle 3. A stage
	 * numbered below the state shows finished, the one equal to it shows ongoing, and any above it
	 * show waiting. So 0 leaves all three waiting, and 4 marks all three finished.
	 */
	public static final int STATE_NONE = 0;
	
	public static final int STATE_FAST_CHARGE = 1;
	
	public static final int STATE_CONTINUOUS_CHARGE = 2;
	
	public static final int STATE_TRICKLE_CHARGE = 3;
	
	public static final int STATE_COMPLETE = 4;
	
	public MonitoringChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}
	
	public MonitoringChargeView(Context context) {
		super(context);
		initContentView();
	}
	
	private void initContentView(){
		// Using this view as the inflate root attaches the children directly to it, so the six
		// lookups below search them. The constructor does this before updateState can ever be
		// called.
		inflate(getContext(), R.layout.monitoring_charge, this);
		mImgFastCharge = (ImageView) findViewById(R.id.fastCharge);
		mImgContinuousCharge = (ImageView) findViewById(R.id.continuousCharge);
		mImgTrickleCharge = (ImageView) findViewById(R.id.trickleCharge);
		mStateFastCharge = (TextView) findViewById(R.id.fast_charge_state);
		mStateContinuousCharge = (TextView) findViewById(R.id.continuous_charge_state);
		mStateTrickleCharge = (TextView) findViewById(R.id.trickle_charge_state);
	}
	
	/**
	 * Any other int matches no case, so the views keep their previous images and texts. Repeating
	 * the same state just sets the same resources again.
	 */
	public void updateState(int state) {
		
		switch (state) {
		case STATE_NONE:
			/*
			 * no charge stage has started yet, all three are waiting.
			 */
			mImgFastCharge.setImageResource(R.drawable.state_charge_waiting);
			mImgContinuousCharge.setImageResource(R.drawable.state_charge_waiting);
			mImgTrickleCharge.setImageResource(R.drawable.state_charge_waiting);
			mStateFastCharge.setText(R.string.state_waiting);
			mStateContinuousCharge.setText(R.string.state_waiting);
			mStateTrickleCharge.setText(R.string.state_waiting);
			
			break;

		case STATE_FAST_CHARGE:
			/*
			 * we use fast-charge for now, but other two charges are waiting.
			 */
			mImgFastCharge.setImageResource(R.drawable.state_charge_on_going);
			mImgContinuousCharge.setImageResource(R.drawable.state_charge_waiting);
			mImgTrickleCharge.setImageResource(R.drawable.state_charge_waiting);
			mStateFastCharge.setText(R.string.state_ongoing);
			mStateContinuousCharge.setText(R.string.state_waiting);
			mStateTrickleCharge.setText(R.string.state_waiting);
			
			break;
			
		case STATE_CONTINUOUS_CHARGE:
			/*
			 * we use continuous-charge for now, but fast-charge has done, and trickle-charge is waiting.
			 */
			mImgFastCharge.setImageResource(R.drawable.state_charge_finished);
			mImgContinuousCharge.setImageResource(R.drawable.state_charge_on_going);
			mImgTrickleCharge.setImageResource(R.drawable.state_charge_waiting);
			mStateFastCharge.setText(R.string.state_finish);
			mStateContinuousCharge.setText(R.string.state_ongoing);
			mStateTrickleCharge.setText(R.string.state_waiting);
			
			break;

		case STATE_TRICKLE_CHARGE:
			/*
			 * we use trickle-charge for now, but fast-charge and continuous-charge has done.
			 */
			mImgFastCharge.setImageResource(R.drawable.state_charge_finished);
			mImgContinuousCharge.setImageResource(R.drawable.state_charge_finished);
			mImgTrickleCharge.setImageResource(R.drawable.state_charge_on_going);
			mStateFastCharge.setText(R.string.state_finish);
			mStateContinuousCharge.setText(R.string.state_finish);
			mStateTrickleCharge.setText(R.string.state_ongoing);
			
			break;

		case STATE_COMPLETE:
			/*
			 * all three charges are completed.
			 */
			mImgFastCharge.setImageResource(R.drawable.state_charge_finished);
			mImgContinuousCharge.setImageResource(R.drawable.state_charge_finished);
			mImgTrickleCharge.setImageResource(R.drawable.state_charge_finished);
			mStateFastCharge.setText(R.string.state_finish);
			mStateContinuousCharge.setText(R.string.state_finish);
			mStateTrickleCharge.setText(R.string.state_finish);
			
			break;
		}
	}
}
