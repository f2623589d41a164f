/*
 * Displays the bundled faq.html asset in a WebView, switching to an error text view instead if
 * starting the load throws.
 */
package com.sys.battery.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;

public class FAQActivity extends BaseActivity {

	private final static int LOAD_SUCCESS = 0;

	private final static int LOAD_FAIL = 1;

	private WebView mFaqInfoView;

	private TextView mErrorTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		mErrorTextView = (TextView) findViewById(R.id.error_msg);
		mFaqInfoView = (WebView) findViewById(R.id.faq_info);
		fillData();
	}

	/**
	 * loadUrl starts loading asynchronously, so LOAD_SUCCESS only means the call did not throw;
	 * errors while the page loads are not seen here.
	 */
	private void fillData() {
		try {
			String url = "file:///android_asset/faq.html";
			Uri uri = Uri.parse(url);
			mFaqInfoView.loadUrl(uri.toString());
			setLoadState(LOAD_SUCCESS);
		} catch (Throwable th) {
			th.printStackTrace();
			setLoadState(LOAD_FAIL);
		}
	}

	/**
	 * Makes exactly one of the two views visible; any other state value leaves visibility
	 * unchanged.
	 */
	private void setLoadState(int state) {
		switch (state) {
		case LOAD_SUCCESS:
			mErrorTextView.setVisibility(View.GONE);
			mFaqInfoView.setVisibility(View.VISIBLE);
			break;
		case LOAD_FAIL:
			mErrorTextView.setVisibility(View.VISIBLE);
			mFaqInfoView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
