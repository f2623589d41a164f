/*
 * Swipes a ViewFlipper between its children in response to horizontal drags, and lets callers move
 * one child at a time in code. Every touch passes through dispatchTouchEvent into a
 * GestureDetector. Its onScroll callback picks the direction, sets the matching slide animations
 * and calls showNext or showPrevious. mCurIndex mirrors the shown child and mChildCount is
 * captured after inflation, so both must stay in step with each flip.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.sys.battery.control.R;

public class MonitoringFlipperView extends ViewFlipper implements
		GestureDetector.OnGestureListener {
	private static final String TAG = "MonitoringFlipperView";
	/**
	 * Minimum horizontal step, in pixels, that a single scroll callback must exceed before the
	 * view flips.
	 */
	private static final int MIN_FLIPPER_STEP = 5;

	private Context mContext;
	private GestureDetector mDetector;
	private int mChildCount = 0;
	private int mCurIndex = 0;
	private Animation left_in, left_out, right_in, right_out;

	public MonitoringFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initFlipper();
		initAnimation();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Counted once, when inflation ends. Until then it is 0, so every bounds check below
		// refuses to move. Children added later are not counted.
		mChildCount = this.getChildCount();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the superclass detach is caught, and flipping is
			// stopped instead, so detaching does not throw.
			stopFlipping();
		}
	}

	private void initAnimation() {
		left_in = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		left_out = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
		right_in = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		right_out = AnimationUtils
				.loadAnimation(mContext, R.anim.push_right_out);
	}

	private void initFlipper() {
		mDetector = new GestureDetector(this.mContext, this);
		mCurIndex = 0;

	}

	public void showChargeView() {
		// Refuses when already on the second child (index 1) or on the last one. For example, with
		// three children at index 0 it advances to 1, and a second call does nothing.
		if (mCurIndex == 1 || mCurIndex >= mChildCount - 1)
			return;
		setInAnimation(left_in);
		setOutAnimation(left_out);
		this.showNext();
		mCurIndex++;
	}

	public void showPhoneStateView() {
		if (mChildCount == 0 || mCurIndex <= 0)
			return;
		setInAnimation(right_in);
		setOutAnimation(right_out);
		this.showPrevious();
		mCurIndex--;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector reports the event as handled, the event is turned into a cancel before
		// the children see it, so a drag does not also act as a press on a child. onScroll always
		// returns true.
		if (mDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// distanceX is the previous x minus the current x, so a positive value means the finger
		// moved left and the next child slides in. Each callback flips at most one child. For
		// example, distanceX 8 at index 0 of 3 children shows index 1.
		if (distanceX > MIN_FLIPPER_STEP) {
			setInAnimation(left_in);
			setOutAnimation(left_out);
			if (mCurIndex < mChildCount - 1) {
				this.showNext();
				mCurIndex++;
			}
		} else if (distanceX < -MIN_FLIPPER_STEP) {
			setInAnimation(right_in);
			setOutAnimation(right_out);
			if (mCurIndex > 0) {
				this.showPrevious();
				mCurIndex--;
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
