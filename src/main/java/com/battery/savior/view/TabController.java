/*
 * Turns a LinearLayout's children into mutually exclusive tabs. Each child clicks through onClick
 * into setSelectedIndex. That method flips every child's selected state and then tells the single
 * listener the new and old index.
 */
package com.battery.savior.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs in which child i is tab i. A click on a child, or setSelectedIndex, marks that
 * child selected and tells the listener.
 */
public class TabController extends LinearLayout implements View.OnClickListener {
	private OnTabChangeListener mOnTabChangeListener;
	/**
	 * -1 means no tab has been chosen yet, and it is passed as oldIndex on the first change.
	 */
	private int mSelectedIndex = -1;

	public TabController(Context context) {
		super(context);
	}

	public TabController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children present when inflation finishes get the click listener; children added
		// later never select.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// indexOfChild gives -1 for a view that is not a child, and setSelectedIndex ignores -1.
		setSelectedIndex(indexOfChild(v));
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	/**
	 * Indexes outside the children are ignored.
	 */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		int oldIndex = mSelectedIndex;
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		// The listener is told even when index equals the current selection, and it is told after
		// every child's state is updated.
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onSelectedTabIndexChanged(index, oldIndex);
		}
	}
}
