/*
 * Alert dialog with its own layout that shows a title, an icon, either a tappable item list or a
 * message, and up to two buttons. Setters only store values in fields. onCreate, which runs during
 * the first show, binds those fields to the inflated views and then arranges the buttons, so
 * setters called later do not update what is shown. The Builder writes into a single dialog
 * instance, sometimes straight into its private fields, and show returns that instance. Each
 * button or item tap calls the stored listener, if there is one, and then dismisses the dialog.
 */
package com.sys.battery.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.utils.DensityUtil;
import com.sys.battery.control.R;

public class CustomAlertDialog extends AlertDialog {

	/**
	 * Only Builder methods change the mode; the last of setItems and setMessage called on the
	 * Builder wins.
	 */
	private static final int MODE_LIST = 0;

	private static final int MODE_MESSAGE = 1;

	/**
	 * Width in dip that a lone button gets in initBtn.
	 */
	private static final int BTN_MAX_WIDTH = 143;

	private int mCurrentMode;

	private final View.OnClickListener mPositiveOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPositiveButtonListener != null) {
				// which is 0 for this button and 1 for the negative one, so a shared listener can
				// tell the two apart by those values.
				mPositiveButtonListener.onClick(CustomAlertDialog.this,0);
			}
			dismiss();
		}
	};
	
	private final View.OnClickListener mNegativeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mNegativeButtonListener != null) {
				mNegativeButtonListener.onClick(CustomAlertDialog.this, 1);
			}
			dismiss();
		}
	};
	
	/**
	 * Reports the tapped item's position as which, then dismisses whether or not a listener was set.
	 */
	private final AdapterView.OnItemClickListener mItemOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mItemClickListener != null) {
				mItemClickListener.onClick(CustomAlertDialog.this, position);
			}
			dismiss();
		}
	};
	
	private Drawable mIcon;

	private CharSequence mTitle;

	private ListView mListView;

	private TextView mTitleView;

	private ImageView mIconView;

	private CharSequence[] mItems;

	private CharSequence mMessage;
	
	private TextView mMessageView;
	
	private DialogInterface.OnClickListener mPositiveButtonListener;
	
	private DialogInterface.OnClickListener mNegativeButtonListener;
	
	private DialogInterface.OnClickListener mItemClickListener;
	
	private Button positiveButton; 
	
	private Button negativeButton;
	
	private CharSequence mPositiveButtonText;
	
	private CharSequence mNegativeButtonText;
	
	/**
	 * Both buttons stay hidden unless the Builder's button setters or the visibility setters mark
	 * them VISIBLE.
	 */
	private int mPositiveBtnVisibility = View.GONE;
	
	private int mNegativeBtnVisibility = View.GONE;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_alert_dialog);
		mListView = (ListView) findViewById(R.id.list);
		mMessageView = (TextView) findViewById(R.id.message);
		mTitleView = (TextView) findViewById(R.id.title);
		mIconView = (ImageView) findViewById(R.id.icon);
		positiveButton = (Button) this.findViewById(R.id.my_dailog_ok);
		negativeButton = (Button) this.findViewById(R.id.my_dialog_cancle);
		// The texts are null for a button that was never configured; initBtn hides such a button.
		positiveButton.setText(mPositiveButtonText);	
		negativeButton.setText(mNegativeButtonText);	
		positiveButton.setOnClickListener(mPositiveOnClickListener);
		negativeButton.setOnClickListener(mNegativeOnClickListener);
		
		mTitleView.setText(mTitle);
		// Falls back to a default list icon when none was set; it is applied as a background, so
		// it stretches to fill the icon view.
		if (null == mIcon) {
			mIcon = this.getContext().getResources()
					.getDrawable(R.drawable.pop_list);
		}
		mIconView.setBackgroundDrawable(mIcon);
		initMessage();	
		initBtn();
	}
	
	/**
	 * mCurrentMode starts at MODE_LIST, so list mode, with an empty list, is used when neither items
	 * nor a message were set; otherwise the last of setItems and setMessage decides.
	 */
	private void initMessage() {
		switch (mCurrentMode) {
		case MODE_LIST:
			mListView.setAdapter(new DialogListAdapter(getContext(), mItems == null ? new CharSequence[0] : mItems));
			mListView.setOnItemClickListener(mItemOnClickListener);
			mListView.setDivider(getContext().getResources().getDrawable(R.drawable.horizontal_line_list));
			mListView.setVisibility(View.VISIBLE);
			mMessageView.setVisibility(View.GONE);
			break;
		case MODE_MESSAGE:
			mMessageView.setText(mMessage);
			mListView.setVisibility(View.GONE);
			mMessageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This String overload only stores the title, as the CharSequence and resource versions do;
	 * none of them update a dialog that is already showing.
	 */
	public void setTitle(final String text) {
		mTitle = text;
	}

	@Override
	public void setTitle(int titleId) {
		mTitle = getContext().getText(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	@Override
	public void show() {
		// onCreate, and with it all view binding, runs inside the first call to show.
		super.show();
	}
	
	private void initBtn() {

		// Only VISIBLE counts as shown; INVISIBLE and GONE both hide the button.
		boolean isPositiveBtnVisible = mPositiveBtnVisibility == View.VISIBLE ? true
				: false;
		boolean isNegativeBtnVisible = mNegativeBtnVisibility == View.VISIBLE ? true
				: false;
		// These casts require both buttons to sit directly inside a LinearLayout in the dialog's
		// layout.
		LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) positiveButton
				.getLayoutParams();
		LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) negativeButton
				.getLayoutParams();
		if (isPositiveBtnVisible && !isNegativeBtnVisible) {
			// A single button gets a fixed width converted from dip to pixels, weight 0 so it does
			// not stretch, and horizontal centring.
			okParams.width = DensityUtil.dipToPixel(BTN_MAX_WIDTH);
			okParams.weight = 0;
			okParams.gravity = Gravity.CENTER_HORIZONTAL;
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.GONE);

		} else if (!isPositiveBtnVisible && isNegativeBtnVisible) {
			cancelParams.width = DensityUtil.dipToPixel(BTN_MAX_WIDTH);
			cancelParams.weight = 0;
			cancelParams.gravity = Gravity.CENTER_HORIZONTAL;
			negativeButton.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.GONE);

		} else if (isNegativeBtnVisible && isPositiveBtnVisible) {
			positiveButton.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			positiveButton.setVisibility(View.GONE);
			negativeButton.setVisibility(View.GONE);
		}
		// requestLayout makes the changed layout params take effect.
		positiveButton.requestLayout();
		negativeButton.requestLayout();
	}
	
	@Override
	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}
	
	@Override
	public void setIcon(int resId) {
		this.mIcon = this.getContext().getResources().getDrawable(resId);
	}
	
	private void setCurrentMode(int mode) {
		mCurrentMode = mode;
	}
	
	/**
	 * Unlike the Builder's setItems, this does not switch to list mode, so the previous mode is
	 * kept.
	 */
	public void setItems(CharSequence[] items) {
		this.mItems = items;
	}
	
	@Override
	public void setMessage(CharSequence message) {
		// Like setItems, this does not switch the mode; the Builder's setMessage also selects
		// message mode.
		mMessage = message;
	}
	
	public void setPositiveBtnVisibility(final int visibility) {
		mPositiveBtnVisibility = visibility;
	}

	public void setNegativeBtnVisibility(final int visibility) {
		mNegativeBtnVisibility = visibility;
	}

	/**
	 * Each Builder creates one dialog when it is constructed; every call on it configures that
	 * same instance, and repeated show calls show it again.
	 */
	public static class Builder {

		private final CustomAlertDialog mDialog;

		private final Resources mResources;

		public Builder(Context context) {
			mResources = context.getResources();
			mDialog = new CustomAlertDialog(context);
		}

		public CustomAlertDialog.Builder setItems(CharSequence[] items,
				DialogInterface.OnClickListener onClickListener) {
			mDialog.setItems(items);
			// A static nested class may write the outer class's private fields, so the listener is
			// stored without a setter.
			mDialog.mItemClickListener = onClickListener;
			mDialog.setCurrentMode(MODE_LIST);
			return this;
		}
		
		/**
		 * This and the setTitle and setIcon methods return void, so they cannot be chained like
		 * the other Builder calls.
		 */
		public void	setCancelable(boolean cancelable) {
			mDialog.setCancelable(cancelable);
		}
		
		public CustomAlertDialog.Builder setItems(int itemsId,
				DialogInterface.OnClickListener onClickListener) {
			mDialog.setItems(mResources.getStringArray(itemsId));
			mDialog.mItemClickListener = onClickListener;
			mDialog.setCurrentMode(MODE_LIST);
			return this;
		}
		
		public void setTitle(final int titleId) {
			mDialog.setTitle(titleId);
		}
		
		public void setTitle(CharSequence title) {
			mDialog.setTitle(title);
		}
		
		public void setIcon(final int iconId) {
			mDialog.setIcon(iconId);
		}

		public void setIcon(Drawable icon) {
			mDialog.setIcon(icon);
		}

		public CustomAlertDialog.Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			mDialog.setCurrentMode(MODE_MESSAGE);
			return this;
		}
		
		public CustomAlertDialog.Builder setMessage(int messageId) {
			mDialog.setMessage(mResources.getText(messageId));
			mDialog.setCurrentMode(MODE_MESSAGE);
			return this;
		}
		
		/**
		 * Any Throwable from showing is printed and swallowed, and the dialog is returned even if
		 * it never appeared.
		 */
		public AlertDialog show() {
            try {
            	mDialog.show();
            } catch (Throwable e) {
            	e.printStackTrace();
            }
			return mDialog;
		}
		
		public CustomAlertDialog.Builder setPositiveButton(final int resId,
				DialogInterface.OnClickListener listener) {

			// Resolves the resource text and then delegates, so both overloads set the text, the
			// listener and visibility the same way.
			setPositiveButton(mResources.getText(resId), listener);

			return this;
		}

		public CustomAlertDialog.Builder setPositiveButton(
				final CharSequence text, DialogInterface.OnClickListener listener) {
			mDialog.mPositiveButtonText = text;
			mDialog.mPositiveButtonListener = listener;
			mDialog.setPositiveBtnVisibility(View.VISIBLE);			

			return this;
		}

		public CustomAlertDialog.Builder setNegativeButton(final int resId,
				DialogInterface.OnClickListener listener) {

			setNegativeButton(mResources.getText(resId), listener);

			return this;
		}

		public CustomAlertDialog.Builder setNegativeButton(
				final CharSequence text, DialogInterface.OnClickListener listener) {
			mDialog.mNegativeButtonText = text;
			mDialog.mNegativeButtonListener = listener;
			mDialog.setNegativeBtnVisibility(View.VISIBLE);			
			return this;
		}
	}
	
	/**
	 * Passes 0 as the layout resource to ArrayAdapter because getView inflates its own row layout.
	 */
	private class DialogListAdapter extends ArrayAdapter<CharSequence> {
		
		private final LayoutInflater mInflater;
		
		public DialogListAdapter(Context context, CharSequence[] list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.my_dialog_item, null);
			}
			// Recycled rows keep their CacheView in the tag, so findViewById runs only once per
			// row view.
			CacheView view = (CacheView) convertView.getTag();
			if (null == view) {
				view = new CacheView();
				view.mItemText = (TextView) convertView.findViewById(R.id.dialog_item);
			}
			view.mItemText.setText(getItem(position));
			convertView.setTag(view);
			return convertView;
		}
		
		private class CacheView {
			
			public TextView mItemText;
		}
	}
}
