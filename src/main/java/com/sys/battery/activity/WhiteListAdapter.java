/*
 * List adapter for a network white list of InternetApp entries. A row whose package name equals
 * APP_TEXT_PACKAGE is drawn as a text header. Every other row is an AppCheckItemView showing the
 * app's icon and name, a checkbox ticked when the app is allowed network access, and an enabled
 * state that depends on the app's state. updateItem applies the enabled rule to one visible row
 * and then asks the list to redraw.
 */
package com.sys.battery.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sys.battery.control.R;
import com.sys.battery.model.InternetApp;

import java.util.List;

public class WhiteListAdapter extends ArrayAdapter<InternetApp>{

	/**
	 * Marker package name: an item carrying it is not an app but a header row.
	 */
	public static final  String APP_TEXT_PACKAGE="111111.111111";
	private final LayoutInflater mInflater;

	public WhiteListAdapter(Context context, List<InternetApp> objects) {
		super(context,0,objects);
		mInflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InternetApp selectedApp = getItem(position);

		if(APP_TEXT_PACKAGE.equals(selectedApp.getPackageName())){
			// Header rows are inflated fresh each time rather than reused. The instanceof check
			// below stops a header view from being recycled into an app row.
			convertView=mInflater.inflate(R.layout.super_power_details_item_2, null);
			((TextView)convertView.findViewById(R.id.super_details)).setText(R.string.intent_apps);
		}else{

			if(convertView == null || !(convertView instanceof AppCheckItemView)){
				convertView = new AppCheckItemView(getContext());
			}

			AppCheckItemView itemView = (AppCheckItemView) convertView;
			String textString = (String) selectedApp.getAppName();

			// Apps without an icon bitmap get the no_icon drawable, so a recycled row never keeps
			// another app's icon.
			Bitmap icon = selectedApp.getIcon();
			if(icon != null){
				itemView.setIcon(icon);
			}else{
				itemView.setIcon(R.drawable.no_icon);
			}
			itemView.setAppName(textString);
			// The row remembers its list position so that callers holding the view can read it
			// back through getPosition.
			itemView.setPosition(position);

			// state 2: app is in the white list
			if(selectedApp.getAppState() == InternetApp.STATE_ALLOW_NETWORK){
				itemView.setChecked(true);
			}else{
				itemView.setChecked(false);
			}
			// A recycled row may have been disabled for another app, so the rule of updateItem is
			// applied for this one.
			itemView.setEnabled(selectedApp.getAppState() != InternetApp.STATE_NEED_CONFIRM && selectedApp.getAppState() != InternetApp.STATE_IGNORE);
		}

		return convertView;
	}

	/**
	 * Disables the row when the app's state is NEED_CONFIRM or IGNORE and enables it otherwise.
	 * Null views and views that are not app rows, such as headers, are left untouched.
	 */
	public void updateItem(View view, InternetApp app){
		if(view != null && view instanceof AppCheckItemView){
			AppCheckItemView itemView = (AppCheckItemView) view;
			int state = app.getAppState();
			if(state == InternetApp.STATE_NEED_CONFIRM 
					|| state == InternetApp.STATE_IGNORE){
				itemView.setEnabled(false);
			}else{
				itemView.setEnabled(true);
			}
			// notifyDataSetChanged makes the list call getView again, and getView reapplies the
			// same enabled rule from the app's state.
			notifyDataSetChanged();
		}
	}

	/**
	 * Row view whose children come from the super_power_details_item layout, with this
	 * LinearLayout as the row root.
	 */
	private class AppCheckItemView extends LinearLayout{
		private ImageView mImageView;
		private TextView mTextView;
		private CheckBox mCheckBox;
		private int mPosition;

		public AppCheckItemView(Context context) {
			super(context);
			initContentView();
		}

		private void initContentView(){
			// Passing this as the root attaches the inflated children to this view, which the
			// findViewById calls below rely on.
			View.inflate(getContext(), R.layout.super_power_details_item, this);
			mImageView = (ImageView) findViewById(R.id.super_power_image);
			mTextView = (TextView) findViewById(R.id.super_power_text);
			mCheckBox = (CheckBox) findViewById(R.id.super_power_checkBox);
		}
		
		public void setIcon(int resID){
			mImageView.setImageResource(resID);
		}
		
		public void setIcon(Bitmap bitmap){
			mImageView.setImageBitmap(bitmap);
		}
		
		public void setIcon(Drawable drawable){
			mImageView.setImageDrawable(drawable);
		}
		
		public void setAppName(String name){
			mTextView.setText(name);
		}
		
		public void setAppName(int resID){
			mTextView.setText(resID);
		}
		
		public void setChecked(boolean isChecked){
			mCheckBox.setChecked(isChecked);
		}
		
		public boolean isChecked(){
			return mCheckBox.isChecked();
		}
		
		public void setPosition(int position){
			mPosition = position;
		}
		
		public int getPosition(){
			return mPosition;
		}
	}

}
