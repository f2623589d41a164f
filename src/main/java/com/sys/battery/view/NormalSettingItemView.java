/*
 * A setting row with a title, a detail line and a checkbox, inflated from a layout and optionally
 * filled from XML attributes. Checkbox changes are forwarded to a single
 * OnNormalItemCheckedChangeListener, together with the row itself, so one shared listener can tell
 * rows apart.
 */
package com.sys.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class NormalSettingItemView extends RelativeLayout {
	private TextView mTitle, mDetail;
	private CheckBox mCheckBox;

	private OnNormalItemCheckedChangeListener mListener;

	/**
	 * Forwards every change of the checkbox, including changes made through setChecked, because
	 * the checkbox calls it whenever its state changes. With no listener set, the change is
	 * dropped.
	 */
	private final CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mListener != null) {
				mListener.onCheckChanged(NormalSettingItemView.this, isChecked);
			}
		}
	};

	public interface OnNormalItemCheckedChangeListener {
		void onCheckChanged(NormalSettingItemView itemView, boolean checkValue);
	}

	public NormalSettingItemView(Context context) {
		this(context, null);
	}

	public NormalSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The views must exist before the attribute values are applied to them.
		initContentView();

		// Attributes are read by index in the styleable's declared order: 0 is the title, 2 the
		// detail, and 1 the initial checked state.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.NormalSettingItemView);
		String title = typedArray.getString(R.styleable.NormalSettingItemView_title);
		String detail = typedArray.getString(R.styleable.NormalSettingItemView_detail);
		boolean checked = typedArray.getBoolean(R.styleable.NormalSettingItemView_checked, true);

		// A missing attribute leaves whatever text the layout already gives.
		if (title != null) {
			mTitle.setText(title);
		}
		if (detail != null) {
			mDetail.setText(detail);
		}

		// The checkbox starts checked unless the layout sets checked to false.
		mCheckBox.setChecked(checked);
		// The TypedArray is returned to the pool and must not be read after this. The earlier
		// setChecked ran before any outside listener could be set, so the initial value reaches no
		// listener.
		typedArray.recycle();
	}

	private void initContentView() {
		View.inflate(getContext(), R.layout.normal_setting_item, this);
		mTitle = (TextView) findViewById(R.id.item_title);
		mDetail = (TextView) findViewById(R.id.item_detail);
		mCheckBox = (CheckBox) findViewById(R.id.item_check);
		mCheckBox.setOnCheckedChangeListener(mCheckBoxListener);
	}

	public void setCheckedChangeListener(OnNormalItemCheckedChangeListener listener) {
		this.mListener = listener;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDetail(int id) {
		mDetail.setText(id);
	}

	public void setTitle(int id) {
		mTitle.setText(id);
	}

	public void setDetail(String detail) {
		mDetail.setText(detail);
	}

	/**
	 * A change made here reaches the listener, just as a tap would.
	 */
	public void setChecked(boolean value) {
		mCheckBox.setChecked(value);
	}

	public boolean isChecked() {
		return mCheckBox.isChecked();
	}
}
