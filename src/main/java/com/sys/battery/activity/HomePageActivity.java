/*
 * Runs the main screen as an ActivityGroup: a tab controller plus a frame layout into which the
 * decor views of child activities are swapped. Tab changes and other screens send broadcasts
 * carrying show-actions. The receiver registered in onCreate maps each action to a child activity
 * class and tag, then calls setActivityView, which starts or reuses that child through
 * LocalActivityManager and makes its view the visible content. Static fields (mInstance,
 * mTabController, the lazily inflated indicator and notice views) let other code select tabs,
 * quit, or show and hide the help overlays without holding a reference; finishHome and onDestroy
 * clear them. A delayed handler message loads an interstitial ad three seconds after creation.
 */
package com.sys.battery.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.battery.savior.view.OnTabChangeListener;
import com.battery.savior.view.TabController;
import com.google.utils.LogHelper;
import com.google.utils.NetworkUtil;
import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.core.CustomTitleActivity;
import com.sys.battery.manager.Config;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.Coordinate;
import com.sys.battery.view.CheckStateButton;
import com.ucweb.union.mediation.MediationAdRequest;
import com.ucweb.union.mediation.MediationInterstitial;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HomePageActivity extends ActivityGroup implements View.OnClickListener{
	/**
	 * Set at the end of onCreate and cleared by finishHome and onDestroy; showIndicatorLayout uses
	 * it as the Context for the views it creates, so that call needs onCreate to have finished.
	 */
	public static HomePageActivity mInstance;
	/**
	 * Static so the static setSelectedTab can reach it; assigned in initContentView, which must
	 * run before any setSelectedTab call.
	 */
	private static TabController mTabController;
	private CheckStateButton mToolsBtn;
	
	public static final int TAB_INDEX_BATTERY_INFO = 0;
	public static final int TAB_INDEX_OPTIMIZATION = 1;
	public static final int TAB_INDEX_CONSUMPTION = 2;
	public static final int TAB_INDEX_TOOLS = 3;
	public static final int TAB_INDEX_TUTORIALS = 4;
	
	/**
	 * Indexed by the real tab position (controller index halved), so entries 0 to 3 give the
	 * broadcast action sent when that tab is chosen.
	 */
	private static String[] TAB_ACTION_ARRAY = new String[] {
			BaseIntent.ActivityViewIntent.ACTION_SHOW_BATTERY_INFO,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_TUTORIALS,
			BaseIntent.ActivityViewIntent.ACTION_SHOW_TOOLS};
	
	/**
	 * Used both as item ids in onCreateOptionsMenu and as the cases matched in
	 * onOptionsItemSelected.
	 */
	private final int MENU_INDEX_QUIT = 0;
	private final int MENU_INDEX_RATING_US = 1;
	private final int MENU_INDEX_TEST = 2;
	private final int MENU_INDEX_SETTING = 3;
	private final int MENU_INDEX_SHARE = 4;
	private final int MENU_INDEX_HELP = 5;
	private final int MENU_INDEX_FAQ = 6;
	
	/**
	 * Container that receives the decor view of each child activity shown by setActivityView.
	 */
	private FrameLayout frameLayoutContentView;
	private LocalActivityManager mActivityManager;
	/**
	 * Decor view of the child now on screen; setActivityView hides it before showing the next one.
	 */
	private View mCurrentView;
	
	public static final int ADS_INIT = 0xF3;
	/**
	 * Message what value that MyHandler turns into a showAds call.
	 */
	public static final int SHOW_ADS = 0xF4;
	/**
	 * MyHandler holds the activity weakly, so the three-second ad message does not keep a
	 * destroyed activity alive.
	 */
	private final MyHandler mHandler = new MyHandler(this);
	private final OnTabChangeListener mTabChangeListener = new OnTabChangeListener() {
		@Override
		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			// The controller has two children per tab, so the child index is halved; for example,
			// child index 6 gives real position 3, the tools tab.
			int realPosition = newIndex/2;
			Intent mIntent = new Intent(getActionAtIndex(realPosition));
			// The broadcast reaches mBroadcastReceiver later on the main thread, and that receiver
			// swaps the content; nothing is switched here directly.
			sendBroadcast(mIntent);
			
			if (realPosition == TAB_INDEX_TOOLS)
				handleToolsBtnClick();
		}
	};
	
	private void handleToolsBtnClick(){}
	
	private String getActionAtIndex(int index) {
		return TAB_ACTION_ARRAY[index];
	}
	
	public static void setSelectedTab(int index) {
		// each tab occupies two child positions in the tab controller
		int realIndex = index*2;
		// Bounds check on the doubled index: tab 2 becomes child 4, so it needs at least five
		// children; negative or too-large indexes are ignored with no effect.
		if (realIndex < 0 || realIndex >= mTabController.getChildCount()) {
			return;
		}
		
		mTabController.setSelectedIndex(realIndex);
	}
	
	/**
	 * Pairs a LocalActivityManager tag with an intent. getContentView starts the child under that
	 * tag (the manager reuses an existing child with the same tag where it can) and returns the
	 * child window's decor view ready for display.
	 */
	private class IntentContentStrategy {
        private final String mTag;
        private final Intent mIntent;
        
        private IntentContentStrategy(String tag, Intent intent) {
            mTag = tag;
            mIntent = intent;
        }

        public View getContentView() {        	
           LocalActivityManager manager = getLocalActivityManager();
	       Window w = manager.startActivity(mTag, mIntent);
           View view = w.getDecorView();
           view.setFadingEdgeLength(0);
           
           if (view != null) {
               view.setVisibility(View.VISIBLE);
               // Focusable in touch mode with FOCUS_AFTER_DESCENDANTS, so the child's own views
               // get focus first and the decor view takes it only if none of them want it.
               view.setFocusableInTouchMode(true);
               ((ViewGroup) view).setDescendantFocusability(
                       ViewGroup.FOCUS_AFTER_DESCENDANTS);
           }
           return view;
        }
    }
	
	private void setActivityView(String tag, Intent intent){
		IntentContentStrategy intentStrategy = new IntentContentStrategy(tag, intent);
		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}

		// The window already registered under this tag is looked up before starting, so the code
		// can tell whether that decor view is already in the frame.
		Activity mLastActivity = mActivityManager.getActivity(tag);
		Window w = null;
		if (mLastActivity != null)
			w = mLastActivity.getWindow();
		View wd = null;
		if (w != null)
			wd = w.getDecorView();

		// mCurrentView is replaced only after the old one was hidden above, so the previous child
		// stays GONE once the new one is shown.
		mCurrentView = intentStrategy.getContentView();
		
		// Remove the foreground drawable of the content's first child.
		ViewGroup vGroup = (ViewGroup)mCurrentView;
		View childView = vGroup.getChildAt(0);
		if (childView instanceof FrameLayout){
			FrameLayout fl = (FrameLayout)childView;
			fl.setForeground(null);
		}

		// Three cases: no earlier window for the tag, so add the view; the same decor view came
		// back, so make it visible again (it may have been set GONE above); or a new decor view
		// replaced the old one for this tag, so swap them in the frame.
		if (wd == null) {
			frameLayoutContentView.addView(mCurrentView);
		} else if (wd == mCurrentView) {
			wd.setVisibility(View.VISIBLE);
		} else {
			frameLayoutContentView.removeView(wd);
			frameLayoutContentView.addView(mCurrentView);
		}

		// Fallback so the view is always attached, full size, if none of the branches above gave
		// it a parent.
		if (mCurrentView.getParent() == null) {
			frameLayoutContentView.addView(mCurrentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Inflated once from its ViewStub and cached statically; recycleStaticView clears it so a
	 * later activity inflates its own copy.
	 */
	private static View mIndicatorView = null;
	
	private static View mNoticeView = null;
	/**
	 * Maps each show-action to a child activity and its tag from TAG_INTENT. The tools action does
	 * nothing here. The settings screens get the hide-bottom display extra. General and
	 * intelligent settings share NormalSettingActivity, set apart by the strategy extra and by
	 * separate tags, so each keeps its own instance.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_BATTERY_INFO)){
				Intent	mIntent = new Intent(HomePageActivity.this, MonitoringActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_BATTERY_INFO], mIntent);		
				
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION)){
				Intent mIntent = new Intent(HomePageActivity.this, OptimizationActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_OPTIMIZATION], mIntent);	
			
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_CONSUMING)){
				Intent mIntent = new Intent(HomePageActivity.this, ConsumingActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_CONSUMING], mIntent);
				
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_TOOLS)){
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_TUTORIALS)){
				Intent mIntent = new Intent(HomePageActivity.this, TutorialsActivity.class);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_TUTORIALS], mIntent);
				
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER)){
				Intent mIntent = new Intent(HomePageActivity.this, SuperPowerActivity.class);
				mIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_SUPER_POWER], mIntent);
			
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_GENERALMODE_SETTING)){
				Intent mIntent = new Intent(HomePageActivity.this, NormalSettingActivity.class);
				mIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				// Tells NormalSettingActivity which strategy's preferences to edit; the
				// intelligent branch below passes Strategy.INTELLIGENT instead.
				mIntent.putExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY,
						Strategy.GENERAL.getValue());
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_GENERALMODE_SETTING], mIntent);
			
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_INTELLIGENT_SETTING)){
				Intent mIntent = new Intent(HomePageActivity.this, NormalSettingActivity.class);
				mIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				mIntent.putExtra(BaseIntent.EXTRA_NORMAL_SET_PREFERENCE_STRATEGY,
						Strategy.INTELLIGENT.getValue());
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_INTELLIGENTMODE_SETTING], mIntent);
			
			}else if(action.equals(BaseIntent.ActivityViewIntent.ACTION_SHOW_ADVANCED_SETTING)){
				Intent mIntent = new Intent(HomePageActivity.this, AdvancedSettingActivity.class);
				mIntent.putExtra(BaseIntent.EXTRA_SETTING_DISPLAY_TYPE, BaseIntent.SET_DISPLAY_TYPE_HIDE_BOTTOM);
				setActivityView(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_ADVANCED_SETTING], mIntent);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_home);
		// Must come before setSelectedTab, which reads the static mTabController that this call
		// assigns.
		initContentView();
		
		// Registered before the first broadcast is sent, so the battery info action below is not
		// missed.
		registerActivityViewReceiver();
		
		// Assigned after the broadcast line in source order but still in time, because the
		// receiver runs only after onCreate returns and setActivityView reads this field.
		mActivityManager = getLocalActivityManager();
		Intent mIntent = new Intent(BaseIntent.ActivityViewIntent.ACTION_SHOW_BATTERY_INFO);
		sendBroadcast(mIntent);
		// Highlights the first tab, which becomes controller child 0.
		setSelectedTab(TAB_INDEX_BATTERY_INFO);
		
		mInstance = this;
		// init net work util for internet connection
		NetworkUtil.init(this);
		Config.checkShowRateDiaog(this);
		
		// display ads
		mHandler.sendEmptyMessageDelayed(SHOW_ADS, 3000);
	}
	
	/**
	 * Does nothing if no home instance exists or it is already finishing. If the saved strategy is
	 * ADVANCED, it runs executeStragety on it with false before finishing, then drops the static
	 * overlay views and the instance.
	 */
	public static void finishHome(){		
		if (mInstance == null || mInstance.isFinishing())
			return;
		StrategyManager strategyManager = StrategyManager.getInstance();
		int strategyType = strategyManager.getStrategy();
		
		if(strategyType == Strategy.ADVANCED.getValue())
			strategyManager.executeStragety(strategyType, false);
		mInstance.finish();
		recycleStaticView();
		mInstance = null;
	}

	MediationAdRequest mAdRequest;
	MediationInterstitial mInterstitial;
	
	/**
	 * Load an interstitial ad.
	 */
	private void showAds() {	    
	    // The request and interstitial are built once and reused on later calls; any exception
	    // from the ad library is caught and dropped, so ads never interrupt the screen.
	    try {
	        if (mAdRequest == null) {
	            mAdRequest = MediationAdRequest.build("YOUR_AD_SLOT_ID");
	        }
	        if (mInterstitial == null) {
	            mInterstitial = new MediationInterstitial(this);
	        }
	    
	        mInterstitial.loadAd(mAdRequest);
	    } catch (Exception e) {
        }
	}
	
	/******************************* For Indicator Layout ************************************/
	
	private static void recycleStaticView(){
		// Drops the cached overlay views so the next getIndicatorView or getNoticeView call
		// inflates from the current activity's layout.
		mIndicatorView = null;
		mNoticeView = null;
	}
	
	@Override
	protected void onResume(){
		// Reapplies the system screen brightness to this window each time the screen comes back to
		// the front.
		DeviceControler.applyBrightnessOnActivity(this, DeviceControler.getScreenBrightness(this));
		super.onResume();
	}
	
	private void registerActivityViewReceiver(){
		IntentFilter sIntentFilter = new IntentFilter();
		
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_CONSUMING);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_BATTERY_INFO);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_OPTIMIZATION);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_TOOLS);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_TUTORIALS);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_GENERALMODE_SETTING);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_INTELLIGENT_SETTING);
		sIntentFilter.addAction(BaseIntent.ActivityViewIntent.ACTION_SHOW_ADVANCED_SETTING);
		
		// Covers all nine show-actions the receiver handles; onDestroy unregisters it.
		registerReceiver(mBroadcastReceiver, sIntentFilter);
	}	
		
	private void initContentView(){
		frameLayoutContentView = (FrameLayout) findViewById(R.id.main_panel);
		mTabController = (TabController)findViewById(R.id.tab_controller);
        mTabController.setOnTabChangeListener(mTabChangeListener);
	}
	
	private static View getIndicatorView(HomePageActivity activity){
		// A ViewStub can be inflated only once (it leaves the hierarchy), so the inflated view is
		// cached and reused on later calls.
		if (mIndicatorView == null) {
			ViewStub mViewStub = (ViewStub) activity
					.findViewById(R.id.viewstub_indicator_layout);
			mIndicatorView = mViewStub.inflate();
		}
		return mIndicatorView;
	}
	
	private static View getNoticeView(HomePageActivity activity){
		if (mNoticeView == null) {
			ViewStub mViewStub = (ViewStub) activity
					.findViewById(R.id.viewstub_notice_layout);
			mNoticeView = mViewStub.inflate();
		}
		return mNoticeView;
	}
	
	public static void showNoticeLayout(HomePageActivity activity) {
		View mNoticeView = getNoticeView(activity);
		if (mNoticeView != null) {
			mNoticeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the overlays' layout space. The notice is marked as shown in ConfigManager
	 * even if neither overlay was ever inflated.
	 */
	public static void hideIndicatorAndNotice(HomePageActivity activity){
		if (mIndicatorView != null) {
			mIndicatorView.setVisibility(View.INVISIBLE);
		}
		if (mNoticeView != null) {
			mNoticeView.setVisibility(View.INVISIBLE);
		}
		ConfigManager.getInstance().setEverShowNotice(true);
	}
	
	public static boolean isIndicatorLayotVisible(){
		return (mIndicatorView != null && mIndicatorView.getVisibility() == View.VISIBLE );
	}
	
	public static boolean isNoticeLayoutVisible(){
		return (mNoticeView != null && mNoticeView.getVisibility() == View.VISIBLE );
	}
	
	/**
	 * Places the image at the coordinate at its current size; for example, x=10, y=20 with a 30x40
	 * image gives bounds 10,20 to 40,60.
	 */
	private static void layoutImageView(ImageView mImageView, Coordinate mCoordinate){
		mImageView.layout(mCoordinate.x, 
				mCoordinate.y, 
				mCoordinate.x + mImageView.getWidth(), 
				mCoordinate.y + mImageView.getHeight());

		mImageView.postInvalidate();
	}
	
	/**
	 * Hides the indicator container while children are added, then shows it. Index i from 0 up to
	 * INDICATOR_IMAGE_ID.length selects both the image and its map entry, and indexes with no
	 * coordinate are skipped. A Next button is added last so it sits above the images.
	 */
	public static void showIndicatorLayout(HomePageActivity activity, HashMap<Integer, Coordinate> coordinateMap){
		View mIndicatorView = getIndicatorView(activity);
		if (mIndicatorView != null) {
			// Hide the layout, and then set the view's layout params.
			final ViewGroup mIndicatorLayout = (ViewGroup)mIndicatorView.findViewById(R.id.indicator_layout);
			mIndicatorLayout.setVisibility(View.INVISIBLE);
			
			for(int i = 0; i < Coordinate.INDICATOR_IMAGE_ID.length; ++i){
				Coordinate mCoordinate = coordinateMap.get(i);
				if (mCoordinate != null) {
					ImageView mImageView = generateIndicatorImage(mInstance,
							Coordinate.INDICATOR_IMAGE_ID[i],
							mCoordinate);
					mIndicatorLayout.addView(mImageView);
				}
			}
			
			// The button's click opens the notice overlay, so the help flow runs indicator, then
			// notice, then OK.
			mIndicatorLayout.addView(generateNextBtn(activity, mInstance));
			mIndicatorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a bottom-right Next button whose click shows the notice overlay of the given
	 * activity.
	 */
	private static Button generateNextBtn(final HomePageActivity activity, Context mContext){
		Button mButton = new Button(mContext);
		
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mButton.setLayoutParams(mLayoutParams);
		mButton.setBackgroundResource(R.drawable.btn_next);
		
		mButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        showNoticeLayout(activity);
			}
		});
		
		return mButton;
	}
	
	/**
	 * Positions the image with top and left margins in a FrameLayout; a coordinate of x=120, y=300
	 * places it 120 px from the left and 300 px from the top.
	 */
	private static ImageView generateIndicatorImage(Context mContext, int ResID, Coordinate mCoordinate){
		ImageView mImageView = new ImageView(mContext);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(mCoordinate.x, mCoordinate.y, 0, 0);
		mLayoutParams.gravity = Gravity.TOP;
		mImageView.setLayoutParams(mLayoutParams);
		mImageView.setImageResource(ResID);
		
		return mImageView;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bResult = false;
    	// Back first closes any visible overlay and consumes the key; only with no overlay does it
    	// reach the default handling, which leaves the screen.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if (isIndicatorLayotVisible() || isNoticeLayoutVisible()) {
    			hideIndicatorAndNotice(mInstance);
    			return true;
			}
    		bResult = super.onKeyDown(keyCode, event);
    	}else {
			LogHelper.d("", "--------------KeyDown Test---------------");
			bResult = super.onKeyDown(keyCode, event);
		}
        return bResult;
    }
    
    @Override
	protected void onDestroy() {
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
    	recycleStaticView();
    	// Drops the static references to this instance, unless a newer home screen holds them.
    	if (mTabController == findViewById(R.id.tab_controller)) {
    		mTabController = null;
    		mInstance = null;
    	}


		super.onDestroy();
	}
    
    /**
	 * Setup menu and add it to Menu item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share order 0, so they appear in the order they are added.
		menu.add(0, MENU_INDEX_SHARE, 0, R.string.share).setIcon(
				R.drawable.ic_menu_share);
		menu.add(0, MENU_INDEX_RATING_US, 0, R.string.rating_us).setIcon(
				R.drawable.ic_menu_rate_us);
		menu.add(0, MENU_INDEX_FAQ, 0, R.string.faq).setIcon(
				R.drawable.ic_menu_faq);
		menu.add(0, MENU_INDEX_QUIT, 0, R.string.quit).setIcon(
				R.drawable.ic_menu_exit);
		menu.add(0, MENU_INDEX_HELP, 0, R.string.help).setIcon(
				R.drawable.ic_menu_help);
		menu.add(0, MENU_INDEX_SETTING, 0, R.string.setting).setIcon(
				R.drawable.ic_menu_setting);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent = null;
		switch (item.getItemId()) {
		case MENU_INDEX_RATING_US:
			CustomTitleActivity.openRatingPage(this.getBaseContext(),
					getPackageName());
			break;
		case MENU_INDEX_SETTING:
			mIntent = new Intent(this, SettingActivity.class);
			mIntent.setAction(Intent.ACTION_VIEW);
			startActivity(mIntent);	
			break;
		case MENU_INDEX_TEST:
			mIntent = new Intent(this, TestSettingActivity.class);
			mIntent.setAction(Intent.ACTION_VIEW);
			startActivity(mIntent);
			break;
		case MENU_INDEX_SHARE:
			SettingActivity.shareApp(this.getBaseContext());
			break;
		case MENU_INDEX_QUIT:
			// Goes through finishHome, not finish, so the ADVANCED strategy is re-run and static
			// state is cleared.
			HomePageActivity.finishHome();
			break;
		case MENU_INDEX_HELP:
			showNoticeLayout(this);
			break;
		case MENU_INDEX_FAQ:
			mIntent = new Intent(this.getBaseContext(), FAQActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_ok:
			hideIndicatorAndNotice(HomePageActivity.this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static nested class with a weak reference, so pending messages hold no strong link to the
	 * activity; a message that arrives after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler {
	    private final WeakReference<HomePageActivity> mActivity;

	    public MyHandler(HomePageActivity activity) {
	        mActivity = new WeakReference<HomePageActivity>(activity);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        HomePageActivity activity = mActivity.get();
	        if (activity != null) {
	            switch (msg.what) {
	            case SHOW_ADS:
	                activity.showAds();
	                break;
                default:
                    break;
                }
	        }
	    }
	};
}
