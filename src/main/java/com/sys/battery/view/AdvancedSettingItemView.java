/*
 * Expandable settings row with a title, a checkbox and an arrow. Clicking the row flips an open
 * state that shows or hides a separately supplied tag view and swaps the arrow and background
 * drawables. The constructor reads the initial checked and open state, whether clicks may toggle,
 * and the drawables from layout attributes. setTagView links the panel and applies the current
 * state to it at once. Clicks go through toggle, which also reports to the toggle listener along
 * with the group registered with it; open and close change the state without any report. Checkbox
 * changes go separately to the checked-change listener.
 */
package com.sys.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class AdvancedSettingItemView extends RelativeLayout {
	
	/**
	 * Marks which section a row belongs to; in this class it is only stored and passed back in
	 * onToggle.
	 */
	public static enum Group {
		
		NONE,
		
		GENERAL,
		
		NETWORK,
		
		SCREEN,
		
		SCHEDULE
	}
	
	public static interface OnAdvancedItemCheckedChangeListener {
		
		public void onCheckChanged(AdvancedSettingItemView itemView, boolean isChecked);
	}
	
	public static interface OnToggleListener {
		
		public void onToggle(AdvancedSettingItemView itemView, Group group, boolean isOpen);
	}
	
	private TextView mTitle;
	
	private ImageView mArrow;

	private CheckBox mCheckBox;
	
	private OnAdvancedItemCheckedChangeListener mListener;
	
	private View mTagView;
	
	private Drawable mOpenArrow;
	
	private Drawable mCloseArrow;
	
	private Drawable mOpenBg;
	
	private Drawable mCloseBg;
	
	/**
	 * Stays true unless both custom backgrounds are given; while it is true, open and close never
	 * touch the background.
	 */
	private boolean isUseDefaultBg = true;
	
	/**
	 * Re-entry guard for toggle; see the check inside toggle.
	 */
	private boolean isRespondingToggle = false;
	
	private OnToggleListener mToggleListener;
	
	private Group mGroup;
	
	private boolean isOpen = false;
	
	/**
	 * When false, clicks leave the open state alone, but open and close still change it.
	 */
	private boolean openCloseAble = true;
	
	public AdvancedSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
		// Attributes are read by index in styleable order: 0 title, 1 initial checked state, 2
		// initial open state, 3 whether clicks may toggle, 4 and 5 close and open arrows, 6 and 7
		// open and close backgrounds.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AdvancedSettingItemView);
		String title = t.getString(R.styleable.AdvancedSettingItemView_advancedTitle);
		boolean checked = t.getBoolean(R.styleable.AdvancedSettingItemView_advancedChecked, true);
		isOpen = t.getBoolean(R.styleable.AdvancedSettingItemView_opened, false);
		openCloseAble = t.getBoolean(R.styleable.AdvancedSettingItemView_openCloseAble, true);
		mCloseArrow = t.getDrawable(R.styleable.AdvancedSettingItemView_closeArrow);
		mOpenArrow = t.getDrawable(R.styleable.AdvancedSettingItemView_openArrow);
		mOpenBg = t.getDrawable(R.styleable.AdvancedSettingItemView_openBg);
		mCloseBg = t.getDrawable(R.styleable.AdvancedSettingItemView_closeBg);
		t.recycle();
		// Without an advancedTitle attribute the title keeps the text from the inflated layout.
		if (title != null) {
			mTitle.setText(title);
		}
		// The checkbox starts checked unless the layout sets advancedChecked to false; no item
		// listener hears this because mListener cannot be set yet.
		mCheckBox.setChecked(checked);
		
		/*
		 * Use the custom backgrounds only when both of them are set, otherwise keep the default background.
		 */
		if (mOpenBg != null && mCloseBg != null) {
			isUseDefaultBg = false;
		}
		if (isOpen) {
			mArrow.setImageDrawable(mOpenArrow);
			if (!isUseDefaultBg) {
				setBackgroundDrawable(mOpenBg);
			}
		} else {
			mArrow.setImageDrawable(mCloseArrow);
			if (!isUseDefaultBg) {
				setBackgroundDrawable(mCloseBg);
			}
		}
	}
	
	public AdvancedSettingItemView(Context context) {
		// Passing null attrs makes every attribute fall back to its default: checked, closed,
		// clickable to toggle, and no arrow or background drawables.
		this(context, null);
	}
	
	private void initContentView() {
		View.inflate(getContext(), R.layout.advanced_setting_item, this);
		mTitle = (TextView) findViewById(R.id.item_title);
		mArrow = (ImageView) findViewById(R.id.list_arrow);
		mCheckBox = (CheckBox) findViewById(R.id.item_check);
		// The listener field is already initialised here because instance initialisers run right
		// after super returns, before initContentView is called.
		mCheckBox.setOnCheckedChangeListener(mCheckBoxListener);
	}
	
	public void setTagView(View view) {
		mTagView = view;
		/*
		 * Apply the current open state to the newly set tag view.
		 */
		if (isOpen) {
			performOpen();
		} else {
			performClose();
		}
	}
	
	@Override
	public boolean performClick() {
		// toggle runs before super.performClick, so any OnClickListener already sees the new open
		// state.
		toggle();
		return super.performClick();
	}
	
	private void toggle() {
		// An early return here still lets performClick call super, so click listeners fire even
		// though nothing opens.
		if (!openCloseAble) {
			return;
		}
		isOpen = !isOpen;
		if (isOpen) {
			performOpen();
		} else {
			performClose();
		}
		// If the listener synchronously clicks this same row again, the nested toggle still flips
		// the state but does not report it a second time, which prevents endless recursion.
		if (!isRespondingToggle) {
			isRespondingToggle = true;
			if (mToggleListener != null) {
				mToggleListener.onToggle(this, mGroup, isOpen);
			}
			isRespondingToggle = false;
		}
	}
	
	private void performOpen() {
		if (mTagView != null) {
			mTagView.setVisibility(View.VISIBLE);
		}
		mArrow.setImageDrawable(mOpenArrow);
		if (!isUseDefaultBg) {
			setBackgroundDrawable(mOpenBg);
		}
	}
	
	private void performClose() {
		if (mTagView != null) {
			mTagView.setVisibility(View.GONE);
		}
		mArrow.setImageDrawable(mCloseArrow);
		if (!isUseDefaultBg) {
			setBackgroundDrawable(mCloseBg);
		}
	}
	
	/**
	 * Does nothing when the row is already open; unlike toggle it ignores openCloseAble and never
	 * calls the toggle listener.
	 */
	public void open() {
		if (!isOpen) {
			isOpen = true;
			performOpen();
		}
	}
	
	/**
	 * Mirror of open: a no-op when the row is already closed, with no listener call.
	 */
	public void close() {
		if (isOpen) {
			isOpen = false;
			performClose();
		}
	}
	
	public void setCheckedChangeListener(OnAdvancedItemCheckedChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * The group stored here is handed back in every onToggle, so one listener can serve several
	 * rows and tell them apart.
	 */
	public void setToggleListener(Group group, OnToggleListener listener) {
		mGroup = group;
		mToggleListener = listener;
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}
	
	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}
	
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}
	
	private final CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CheckBox.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mListener != null) {
				mListener.onCheckChanged(AdvancedSettingItemView.this, isChecked);
			}
		}
	};
}
