/*
 * Button that can draw a "new" badge bitmap over its normal content. Each constructor decodes the
 * badge once in init. showNewMarkIcon and dismissNewMarkIcon flip a flag and request a redraw.
 * onDraw paints the badge after the button itself, so the badge sits on top.
 */
package com.sys.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.sys.battery.control.R;

public class CheckStateButton extends Button {

	private Bitmap mNewBitmap;

	private float mNewPaddingLeft;

	private float mNewPaddingTop;

	private boolean isNew;

	private int mGravity;

	public CheckStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckStateButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		mNewBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_new);
		mGravity = Gravity.CENTER;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isNew) {
			float left = 0f;
			float top = 0f;
			// mGravity is only ever set to CENTER, so the badge is centred and then shifted by the
			// paddings. For example, a 100x40 button with a 20x10 badge and a left padding of 30
			// gives left 40+30=70 and top 15.
			if (mGravity == Gravity.CENTER) {
				left = (getWidth() - mNewBitmap.getWidth()) / 2f;
				top = (getHeight() - mNewBitmap.getHeight()) / 2f;
			}
			if (mNewPaddingLeft != 0) {
				left += mNewPaddingLeft;
			}
			if (mNewPaddingTop != 0) {
				top += mNewPaddingTop;
			}
			canvas.drawBitmap(mNewBitmap, left, top, null);

		}
	}

	public void showNewMarkIcon() {
		isNew = true;
		// postInvalidate queues the redraw through the view's message loop, so these methods may
		// be called off the UI thread.
		postInvalidate();
	}

	public void dismissNewMarkIcon() {
		isNew = false;
		postInvalidate();
	}

	public boolean isShowNew() {
		return isNew;
	}

	public void setNewPaddingLeft(float newPaddingLeft) {
		// The padding setters do not invalidate, so a new offset shows only on the next redraw.
		this.mNewPaddingLeft = newPaddingLeft;
	}

	public void setNewPaddingTop(float newPaddingTop) {
		this.mNewPaddingTop = newPaddingTop;
	}
}
