package com.sys.battery.control;

import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.utils.LogHelper;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.manager.TrackManager;
import com.sys.battery.manager.WIFIConnectManager;

/**
 * Control the peripheral devices
 */
public class DeviceControler {
	
	private static  boolean wifiEnabling = false;
	
	private static boolean wifiDisabling = false;
	
	private static final float BASE_MUSIC_BATTERY = 10.0f;
	
	private static final float PHONE_TIME_RATE = 0.6f;
	
	private static final float NET_TIME_RATE = 0.4f;
	
	private static final float VIDEO_TIME_RATE = 0.5f;
	
	private static final float BLUETOOTH_TIME_RATE = 0.35f;
	
	
	/**
	 * Used as the log tag for the execute* traces.
	 */
	private static final String TAG = DeviceControler.class.getSimpleName();
	
	/**
	 * Read once when the class loads. The version checks below are not synchronized and only
	 * compare against this value.
	 */
	private static  int sSdkVersion = Build.VERSION.SDK_INT;  
		
	
	/**
	 * Check if  WIFI is connected
	 * @param mContext
	 * @return
	 */
    public static synchronized  boolean isWifiConnected(Context mContext) {		
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no Wi-Fi network info, for example on a device without
		// Wi-Fi. It also returns false for every state other than CONNECTED, such as CONNECTING.
		NetworkInfo wifiNetInfo   = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
       
		boolean isWIFI = false;
		
		if (wifiNetInfo != null)
		{
			if (wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				isWIFI = true;
			}
			else
			{
				isWIFI = false;
			}
		}
		return isWIFI;
	}
	
    /**
     * Check if the WiFi state is enabled in the settings
     * @param context
     * @return
     */
    public static synchronized boolean isWifiEnable(Context context) {
      WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      
      boolean isWifiEnabled = false;
      if( mWifiManager != null)
      {
    	  // isWifiEnabled is true only in the fully enabled state, so this still reports false
    	  // while Wi-Fi is turning on.
    	  isWifiEnabled = mWifiManager.isWifiEnabled();
      }
      return isWifiEnabled;
    }
    
    
    /**
     * Toggle a state of Wifi in the settings.
     * @param context
     */
    public static void forceToggleWifi(Context context )
    {
    	WifiManager wifiMananger = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	
    	if( wifiMananger != null)
    	{
    		// Toggling bypasses the strategy checks and the manual-off flag, and it does not touch
    		// the Wi-Fi monitor.
    		boolean enable = wifiMananger.isWifiEnabled();
    		
    		if(enable)
    		{
    			forceDisableWifi(context);
    		}
    		else
    		{
    			forceEnableWifi(context);
    		}
    	}
    }
    
    /**
     * force to enable the WIFI state in the settings
     * @param mContext
     */
    public static void forceEnableWifi(Context mContext)
    {
    	try
    	{
    		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    		
    		if( wifiManager != null)
    		{
    			
    			if(!wifiManager.isWifiEnabled())
    			{
    				wifiManager.setWifiEnabled(true);
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * force to disable the WIFI connection state in the settings
     * @param mContext
     */
    public static void forceDisableWifi(Context mContext)
    {
    	WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);   	
    	
    	if( wifiManager != null)
    	{
    		if(wifiManager.isWifiEnabled())
    		{
    			wifiManager.setWifiEnabled(false);
    		}
    	}
    }
    
        
    /**
     * Enable WIFI, if it isn't enabled
     * 
     * @return If the wifi is disabled before this call, it returns true.
     *         If WIFI is enabled already, it returns false.
     */
    public static synchronized boolean enableWifi(Context mContext)
    {       
        boolean isExecuting = false;
        
        // Guards against re-entry into the enable path. The method is synchronized on the class,
        // so another thread already waits for the lock; the flag only matters if something called
        // from inside the block comes back here on the same thread. It is reset only when the
        // block finishes normally.
        if(!wifiEnabling)
        {
        	wifiEnabling = true;
		
		    StrategyManager stragetyManager = StrategyManager.getInstance();    	
			int currentStrategy = stragetyManager.getStrategy();
			
			// Only the ADVANCED strategy looks at the per-feature switch. Any other strategy value
			// always performs the action. All the enable and disable methods below follow the same
			// rule.
			if(currentStrategy == Strategy.ADVANCED.getValue())
			{  		
				if(Strategy.ADVANCED.isWifiControlEnable())
				{
					isExecuting = executeEnableWifi(mContext);
				}
				else
				{
					TrackManager.getInstance().recordAction("[WIFI] control [disable],won't connect [WIFI].");
				}
			}
			else
			{
				isExecuting = executeEnableWifi(mContext);
			}
          wifiEnabling = false;
        }
        
        // The monitor starts only when an enable was actually requested. It runs outside the
        // guard, so it also runs after the flag has been reset.
        if(isExecuting)
        {
        	
			/**
        	 * Start monitoring the WIFI connection
        	 */
            	WIFIConnectManager.getInstance().startMonitor(true);
			  
			
		}
			
		return isExecuting;
	}
    
    
    /**
     * Do enable WIFI
     * 
     * @return
     */
    private static synchronized boolean executeEnableWifi(Context mContext)
    {
    	LogHelper.d(TAG,"executeEnableWifi");
    	WifiManager wifiMananger = null;
    	
    	boolean isExecuting = false;
    	
    	ConfigManager configManager = ConfigManager.getInstance();
    	
    	wifiMananger = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiMananger != null) {
			
			
			//1.check WIFI enabled state			
			if (!wifiMananger.isWifiEnabled()) {		    
		    				
				TrackManager trackManager = TrackManager.getInstance();
				if(!configManager.isWifiManualOff())
				{
					// 1. Enabling WIFI
					try {
						// The radio turns on asynchronously. A true result means the request was
						// made, not that Wi-Fi is already on.
						wifiMananger.setWifiEnabled(true);
						isExecuting = true;			
						// Set only after setWifiEnabled returns without throwing and cleared only
						// in executeDisableWifi. While it is set, this method will not turn Wi-Fi
						// on again, so a second enable needs a disable through this class in
						// between.
						configManager.setWifiManualOff(true);
						
						trackManager.recordAction("[WIFI] Action open");			
		
						trackManager.recordAction("[WIFI] Enabling...");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else
				{
					trackManager.recordAction("[WIFI] is [OFF] manually,won't enable [WIFI].");
				}
			}
			else
			{
				//1.2 Already enabled
				TrackManager.getInstance().recordAction("[WIFI] Enabled.");
			}
		}
    	
    	return isExecuting;
		
	}
    
    /**
	 * Disable WIFI
	 * 
	 * @return If WIFI is enabled already, executing disable WIFI, it returns True.
	 *         Else returns false.
	 */
	public static synchronized boolean disableWifi(Context mContext){
		
		boolean isExecuting = false;			
		
		//1.Force stop checking WIFI connection state;
		WIFIConnectManager.getInstance().stopMonitor();
		
		if(!wifiDisabling)
	    {
			wifiDisabling = true;
			StrategyManager stragetyManager = StrategyManager.getInstance();
			int strategy = stragetyManager.getStrategy();
			if( strategy == Strategy.ADVANCED.getValue())
			{		
				if(Strategy.ADVANCED.isWifiControlEnable())
				{
					isExecuting = executeDisableWifi(mContext);			
				}
				else
				{
					TrackManager.getInstance().recordAction("[WIFI] control [disable],won't disable [WIFI]");
				}
			}
			else
			{
				isExecuting = executeDisableWifi(mContext);
			}
			
			wifiDisabling = false;
		}			
		return isExecuting;	
		
	}
	
	
	/**
	 * Do disable WIFI
	 * 
	 * @return
	 */
	private static synchronized boolean executeDisableWifi(Context mContext)
	{
		LogHelper.d(TAG, "executeDisableWifi");
		boolean isExecuting = false;
		
		WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		if( wifiManager != null)
	    {	    	
	    	TrackManager trackManager = TrackManager.getInstance();
	    	
	    	//1.check WIFI enabled state 	
	    	if(wifiManager.isWifiEnabled())
	    	{ 		    		
	    		//2.1 call API
	    		try
				{
	    		// Recorded before the call, so the message appears even when setWifiEnabled
	    		// throws.
	    		trackManager.recordAction("[WIFI] Disabling...");			
    			wifiManager.setWifiEnabled(false);
    			isExecuting = true;
    			// Clearing the flag here is what lets executeEnableWifi turn Wi-Fi on again later.
    			// It is only cleared when Wi-Fi was on and the disable call did not throw.
    			ConfigManager.getInstance().setWifiManualOff(false);
    			
    			trackManager.recordAction("[WIFI] action close");				
    			trackManager.recordAction("[WIFI] manual off false");
	    		}
	    		catch(Exception ex )
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
	    	else
	    	{
	    		trackManager.recordAction("[WIFI] disabled");	
	    	}
	    }
		
		return isExecuting;
	}
    
	
	
	/**
	 * Check if the mobile network is connected
	 * 
	 * @param mContext
	 * @return
	 */
	public static synchronized boolean isMobileNetworkConnected(Context mContext)
	{
		return MobileDataUtil.isMobileNetworkConnected(mContext);		
	}
	
		

	/**
	 * Check Mobile network if is OPEN
	 * 
	 * @param mContext
	 * @return
	 */
	public static synchronized boolean isMobileDataEnable(Context mContext) {
		

		boolean isMobileNetOn = false;
		
		try{
			isMobileNetOn = MobileDataUtil.isMobileDataEnable(mContext);			        
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return isMobileNetOn;

	}

	/**
     * Disable Mobile data network
     * 
     * @param mContext
     */
	public static synchronized boolean disableMobileNetwork(Context mContext)
	{
		boolean isExecuting = false;
		
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();
		
		if( strategy == Strategy.ADVANCED.getValue())
		{
			if(Strategy.ADVANCED.isMobileControlEnable())
			{
				isExecuting = executeDisableMobileNetwork(mContext);	
			}
			else
			{
				TrackManager.getInstance().recordAction("[Mobile Data] control [disable],won't disconnect [Mobile Data]");
			}
		}
		else
		{
			isExecuting = executeDisableMobileNetwork(mContext);
		}
		
		return isExecuting;        
    }
	
	/**
	 * Enable mobile Data network
	 * @param mContext
	 */
	public static synchronized boolean enableMobileNetwork(Context mContext)
	{
		boolean isExecuting = false;
		
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();
		
		if( strategy == Strategy.ADVANCED.getValue())
		{
			if(Strategy.ADVANCED.isMobileControlEnable())
			{
				isExecuting = executeEnableMobileNetwork(mContext);
			}
			else
			{
				TrackManager.getInstance().recordAction("[Mobile Data] control [disable],won't connect [Mobile Data]");
			}
		}
		else
		{
			isExecuting = executeEnableMobileNetwork(mContext);
		}
		
		return isExecuting;    
	}
	
	
	/**
     * Enable mobile data network
     * @param mContext
	 * @return 
     */
   private static synchronized boolean executeEnableMobileNetwork(Context mContext)
    {
	   boolean isEnabled = false;
	   
	   try{
		   isEnabled = MobileDataUtil.enableMobileData(mContext);
		   
	   }catch(Exception ex)
	   {
		   ex.printStackTrace();
	   }
	   
	   return isEnabled;
  }
   
   /**
    * Disable mobile data network
    */
   private static synchronized boolean executeDisableMobileNetwork(Context mContext)
   {
	   // Unlike the enable path, exceptions from the helper are not caught here and reach the
	   // caller of disableMobileNetwork.
	   return MobileDataUtil.disableMobileData(mContext);   
   }
   
   /**
    * Enable mobile data on a device by setting the corresponding system setting
    * @param mContext
    */
    public static synchronized void forceEnableMobileData(Context mContext){
	       MobileDataUtil.outerEnableMobileData(mContext);
    }
    /**
     * Disable mobile data on a device by setting the correponding system setting
     * @param mContext
     */
    public static synchronized void forceDisableMobileData(Context mContext){
	       MobileDataUtil.outerDisableMobileData(mContext);
   }
 
    /**
     * Change a state of mobile data on a device by setting the corresponding system setting.
     * if mobile data is on, set it to OFF; Otherwise, set it to ON.
     * @param mContext
     */
    public static synchronized void forceToggleMobileData(Context mContext)
    {
    	// Bypasses the strategy checks. A read that fails counts as off, so the toggle then tries
    	// to enable.
    	boolean enable = isMobileDataEnable(mContext);
    	
    	if(enable)
    	{
    		forceDisableMobileData(mContext);
    	}
    	else
    	{
    		forceEnableMobileData(mContext);
    	}    	
    }
    
    /**
     * Force the state of mobile data network in the settings to be the specific state.
     * @param mContext
     * @param isEnable
     */
    public static synchronized void forceMobileDataEnable(Context mContext,boolean isEnable)
    {
    	if(isEnable)
    	{
    		forceEnableMobileData(mContext);
    	}
    	else
    	{
    		forceDisableMobileData(mContext);
    	}
    }

	/**
	 * Check if Bluetooth is opening
	 * 
	 * @return
	 */
	public static synchronized boolean isBluetoothEnable() {		
		boolean isBluetooghEnable = false;
		
		try {
			
			BluetoothAdapter bluetoothAdpater = BluetoothAdapter
					.getDefaultAdapter();

			// 1.devices exist
			if (bluetoothAdpater != null) {
				// 2.Bluetooth is opening
				isBluetooghEnable = bluetoothAdpater.isEnabled();
			} 

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return isBluetooghEnable;
	}
	
	/**
	 * Enable the bluetooth state in the settings.
	 */
	public static synchronized void forceEenableBluetooth()
	{
		// Does nothing below API 5, and also when no adapter exists.
		if (isEclairOrLater()) {
			
			BluetoothAdapter bluetoothAdpater = BluetoothAdapter
					.getDefaultAdapter();

			if (bluetoothAdpater != null) {
			    // Unlike forceDisableBluetooth, exceptions from enable() are not caught here.
			    bluetoothAdpater.enable();
			} 
		}
	}

	
	
	/**
	 * Disable the connection state of bluetooth in the settings.
	 */
	public static synchronized void forceDisableBluetooth() {


		if (isEclairOrLater()) {
			
			try {

				BluetoothAdapter bluetoothAdpater = BluetoothAdapter
						.getDefaultAdapter();

				if (bluetoothAdpater != null) {
					bluetoothAdpater.disable();
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Toggle a state of bluetooth in the settings.
	 */
	public static synchronized void forceToggleBluetooth(){
		// Bypasses the strategy checks. A failed read counts as off, so the toggle then enables.
		boolean enable = isBluetoothEnable();		
		if(enable)
		{
			forceDisableBluetooth();
		}else
		{
			forceEenableBluetooth();
		}		
	}

	/**
	 * Enable Bluetooth
	 * 
	 * @return
	 */
	public static synchronized boolean enableBluetooth() {
		
		boolean isExecuting = false;
		
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();
		
		
		
		// 1.API >= = 2.0
		if (isEclairOrLater()) {

			try {
								
				if( strategy == Strategy.ADVANCED.getValue())
				{				
					if(Strategy.ADVANCED.isBluetoothControlEnable())
					{
						isExecuting = executeEnableBluetooth();
					}
					else
					{
						TrackManager.getInstance().recordAction("[Bluetooth] control [disable],won't connect [Bluetooth]");
					}
				}
				else
				{
					isExecuting = executeEnableBluetooth();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return isExecuting;
	}
	
	/**
	 * Do enable bluetooth
	 * 
	 * @return
	 */
	private static synchronized boolean executeEnableBluetooth()
	{
		boolean isExecuting = false;
		
		BluetoothAdapter bluetoothAdpater = BluetoothAdapter
				.getDefaultAdapter();

		// 2.devices exist
		if (bluetoothAdpater != null) {
			
			TrackManager trackManager = TrackManager.getInstance();
			
			// 3.Bluetooth is opening
			if (!bluetoothAdpater.isEnabled()) {  

				trackManager.recordAction("[Bluetooth] Connecting...");
				// enable() only starts the radio turning on. The adapter may still report off
				// right after this returns.
				bluetoothAdpater.enable();
				
				isExecuting = true;
			} else {
				trackManager.recordAction("[Bluetooth] connected");
			}			 
	    }
		
		return isExecuting;
	}

	
	
	/**
	 * Disable Bluetooth
	 * 
	 * @return
	 */
	public static synchronized boolean disableBluetooth() {
		boolean isExecuting = false;
		
		if (isEclairOrLater()) {
			try {
				
                StrategyManager stragetyManager = StrategyManager.getInstance();
				
				int strategy = stragetyManager.getStrategy();
				
				if( strategy == Strategy.ADVANCED.getValue())
				{				
					if(Strategy.ADVANCED.isBluetoothControlEnable())
					{
						isExecuting = executeDisableBluetooth();
					}
					else
					{
						TrackManager.getInstance().recordAction("[Bluetooth] control [disable],won't disconnect Bluetooth");
					}
				}
				else
				{
					isExecuting = executeDisableBluetooth();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isExecuting;
	}
	
	/**
	 * Do disable bluetooth
	 * 
	 * @return
	 */
	private static synchronized boolean executeDisableBluetooth()
	{
		boolean isExecuting = false;
		
		BluetoothAdapter bluetoothAdpater = BluetoothAdapter
				.getDefaultAdapter();

		// 2.devices exist
		if (bluetoothAdpater != null) {
			// 3.Bluetooth is opening
			TrackManager trackManager = TrackManager.getInstance();
			
			if (bluetoothAdpater.isEnabled())
			{
				trackManager.recordAction("[Bluetooth] Disconnecting...");
				// disable() only starts the radio turning off. The adapter may still report on
				// right after this returns.
				bluetoothAdpater.disable();
				isExecuting = true;
			}
			else
			{
                trackManager.recordAction("[Bluetooth] disconnected");
			}			 
		}		
		return isExecuting;
	}
	
	
	/**
	 * Check if GPS is enabled
	 * 
	 * @param mContext
	 * @return
	 */
	public static synchronized boolean isGPSEnable(Context mContext){
		
		boolean isGpsEnable = false;
		
			// 1.Read settings
			String str = Settings.Secure.getString(mContext
					.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	
			// 2.Analyse LOCATION
			if (!TextUtils.isEmpty(str)) {
				// The setting holds a comma-separated list of allowed providers, and a substring
				// test finds "gps" in it. A null or empty list counts as disabled.
				isGpsEnable = str.contains("gps");	
			}
		
	
		return isGpsEnable;
	}
	
	public static synchronized void startGPSSettingActivity(Context mContext)
	{
		Intent GPSIntent = new Intent();
		// Opens the system location settings screen. The new-task flag is needed because the
		// context may not be an Activity.
		GPSIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mContext.startActivity(GPSIntent);
	}
	
	/**
	 * Check if AutoSync is enabled in the settings
	 * @return
	 */
	public static synchronized boolean isAutoSyncEnable(){
		
		return ContentResolver.getMasterSyncAutomatically();
	}
	
	/**
	 * Force to enable autoSync in the settings
	 */
	public static synchronized void forceEnableAutoSync(){
		
				// Unlike executeEnableAutoSync, this writes without checking the current state and
				// without recording an action.
				ContentResolver.setMasterSyncAutomatically(true);
	
	}
	
	/**
	 * Force to disable AutoSync in the settings
	 */
	public static synchronized void forceDisableAutoSync(){
		ContentResolver.setMasterSyncAutomatically(false);
	}
	
	
	/**
	 * Toggle a state of autoSync in the settings.
	 */
	public static synchronized void forceToggleAutoSync()
	{
		boolean enable = isAutoSyncEnable();
		if(enable)
		{
			forceDisableAutoSync();
		}
		else
		{
			forceEnableAutoSync();
		}		
	}
	
	
	/**
	 * Enable Auto Sync
	 * 
	 * @return
	 */
	public static synchronized boolean enableAutoSync() {
		
		boolean isExecuting = false;
		
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();  
		
		if( strategy == Strategy.ADVANCED.getValue())
		{
			if(Strategy.ADVANCED.isAutoSyncControlEnable())
			{
				isExecuting = executeEnableAutoSync();
				
				// The notification schedule is refreshed only when the sync state actually
				// changed, not when sync was already on.
				if( isExecuting)
				{
				   ScheduleManager scheduleManger = ScheduleManager.getInstance();
				   scheduleManger.refreshNotificationSchedule(null);
				}
			}
			else
			{
				TrackManager.getInstance().recordAction("[AutoSync] control [disable],won't enable [AutoSync]");
			}
		}
		else
		{
			isExecuting = executeEnableAutoSync();
			
			if( isExecuting)
			{
			    ScheduleManager scheduleManger = ScheduleManager.getInstance();
				scheduleManger.refreshNotificationSchedule(null);			 
			}
		}	

		return isExecuting;
	}
	
	/**
	 * Do enable Auto Sync
	 * 
	 * @return
	 */
	private static synchronized boolean executeEnableAutoSync()
	{
		boolean isExecuting = false;
		
		TrackManager trackManager = TrackManager.getInstance();

		// 1.Auto sync is OFF
		if (!isAutoSyncEnable()) {

			trackManager.recordAction("[AutoSync] Enabling...");        		
			ContentResolver.setMasterSyncAutomatically(true);
			isExecuting = true;

		} else {
			// 1.2 Already enabled
            trackManager.recordAction("[AutoSync] enabled.");			
		}
		
		return isExecuting;
	}

	/**
	 * Disable Auto Sync
	 * 
	 * @return
	 */
	public static synchronized boolean disableAutoSync() {
		
		boolean isExecuting = false;
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();  
		
		if( strategy == Strategy.ADVANCED.getValue())
		{
			if(Strategy.ADVANCED.isAutoSyncControlEnable())
			{
				isExecuting = executeDisableAutoSync();
				
				// The notification schedule is refreshed only when sync was actually switched off.
				if(isExecuting)
				{
				    ScheduleManager scheduleManger = ScheduleManager.getInstance();
				    scheduleManger.refreshNotificationSchedule(null);				    
				}
			}
			else
			{
				TrackManager.getInstance().recordAction("[AutoSync] control [disable],won't disable [AutoSync]");
			}
		}
		else
		{
			isExecuting = executeDisableAutoSync();
			
			if(isExecuting)
			{
			    ScheduleManager scheduleManger = ScheduleManager.getInstance();
			    scheduleManger.refreshNotificationSchedule(null);		    
			}
		}	
		
		return isExecuting;
	}
	
	
	/**
	 * Do disable Auto Sync
	 * 
	 * @return
	 */
	private static synchronized boolean executeDisableAutoSync()
	{
		boolean isExecuting = false;
		
		TrackManager trackManager = TrackManager.getInstance();
		
		// step 1.switch off autoSync
		if (isAutoSyncEnable()) {
			  
			  trackManager.recordAction("[AutoSync] Disabling...");
			  ContentResolver.setMasterSyncAutomatically(false);
			  	
			  isExecuting = true;
			} else {
				
				trackManager.recordAction("[AutoSync] disabled");
			}		
			
		return isExecuting;
	}

	/**
	 * Get the setting of Haptic Feedback
	 * @param mContext
	 * @return
	 */
	public static synchronized boolean isHapticFeedbackEnable(Context mContext){
		
		// A missing setting counts as enabled, because the default is 1.
		return Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
	}
	
	/**
	 * Set the state of Haptic Feedback to be disabled
	 * @param mContext
	 */
	public static synchronized void disableHapticFeedback(Context mContext){
		// 1.Disable HAPTIC FEED BACK
		TrackManager.getInstance().recordAction("[Haptic Feedback] disabling...");
		// Writes the system setting directly, with no strategy check.
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
	}
	
	/**
	 * Enable the Haptic Feedback
	 */
	public static synchronized void enableHapticFeedback(Context mContext)
	{
		TrackManager.getInstance().recordAction("[Haptic Feedback] enabling...");
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
	}
	
	

	/**
	 * Get the interval of Screen Timeout(mil-seconds)
	 * @param mContext
	 * @return
	 */
	public static synchronized int getScreenOffTimeout(Context mContext){
		ContentResolver resolver = mContext.getContentResolver();
		int screenTimeout = 0;
		try {
			// The value is in milliseconds. A missing setting returns 0.
			screenTimeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return screenTimeout;
	}

	/**
	 * Change Screen Timeout
	 * @param mContext
	 * @param screenTimeout
	 */
	public static synchronized boolean setScreenOffTimeout(Context mContext,int screenTimeout)
	{
		boolean isExecuting = false;
		
		StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();    	
		
		TrackManager trackManager = TrackManager.getInstance();
		if(strategy == Strategy.ADVANCED.getValue())
		{
            if(Strategy.ADVANCED.isScreenTimeoutControlEnable())
            {        
		        // The log shows whole seconds by integer division, for example 15000 gives "15s"
		        // and 1500 gives "1s". The value written stays in milliseconds.
		        trackManager.recordAction("[Screen Timeout] set to "+(screenTimeout/1000)+ "s");
		        writeScreenTimeout(mContext,screenTimeout);
		        isExecuting = true;
            }
            else
            {
            	trackManager.recordAction("[Screen Timeout] control [disable],won't change Screen Timeout");
            }
		}
		else
		{
			trackManager.recordAction("[Screen Timeout] set to "+(screenTimeout/1000)+ "s");
	        writeScreenTimeout(mContext,screenTimeout);
	        isExecuting = true;
		}
		
		return isExecuting;
	}
	
	/**
	 * Writes the raw value in milliseconds with no range check.
	 */
	private static synchronized void writeScreenTimeout(Context mContext,int screenTimeout) {
		//1.write
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
	}



    /**
     * get if the screen brightness is controlled by system
     * 
     * @param mContext
     * @return
     */
    public static synchronized boolean isAutoBrightness(Context mContext) {   
    	boolean automicBrightness = false;    
        try {
        	// A missing setting returns false, that is manual.
        	if (Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        		automicBrightness = true;
            } else {
            	automicBrightness = false;  
            }
        	
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        } 
        
        return automicBrightness;
    }
    
    
    /**
     * Change the brightness of screen
     * @param activity
     * @param brightness
     * @return
     */
    public static synchronized boolean setActivityBrightness(Activity activity,int brightness)
    {
    	boolean isExecuting = false;
    	
    	StrategyManager stragetyManager = StrategyManager.getInstance();
		
		int strategy = stragetyManager.getStrategy();
		
		if(strategy == Strategy.ADVANCED.getValue())
		{
            // When ADVANCED control is off, this returns false without recording an action, unlike
            // the other controls.
            if(Strategy.ADVANCED.isScreenBrightnessControlEnable())
            {
            	setBrightnessToScreen(activity,brightness);
            	isExecuting = true;
            }		
		}
		else
		{
			setBrightnessToScreen(activity,brightness);
			isExecuting = true;
		}		
		
		return isExecuting;
    }
    
    /**
     * set the value of the brightness 
     * @param activity
     * @param brightness
     */
    private static synchronized void setBrightnessToScreen(Activity activity,int brightness)
    {
    	//1.Change brightness value
   	 	android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
   	 	// Maps 0..255 to the 0..1 range of screenBrightness, for example 255 gives 1.0 and 128
   	 	// gives about 0.502. Negative inputs give a negative value, which the window manager reads
   	 	// as "use the preferred brightness". Inputs above 255 give more than 1.0.
   	 	lp.screenBrightness = brightness * (1f / 255f);
   	 	activity.getWindow().setAttributes(lp);
    }
    
    /**
     * Save the brightness value
     * @param context
     * @param value
     */
    public static synchronized void saveBrightness(Context context, int value) {
    	TrackManager.getInstance().recordAction("[Screen Brightness] save to "+value);
        writeBrightnessValue(context, value);
    } 
   
    

    
    /**
     * Apply brightness
     * This step can change the brightness in the systems from 0 to 255
     * @param context
     * @param brightness
     */
   private static synchronized void applyBrightnessOnWindow(Context context,int brightness)
   {
	   WindowManager                windowManager  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
       WindowManager.LayoutParams   params         = new WindowManager.LayoutParams();
       params.width                                = 0;
       params.height                               = 0;
       params.screenBrightness                     = brightness * (1f / 255f);
       // A zero-size toast window that carries the brightness is added and removed at once. This
       // makes the window manager apply the value without an Activity, and the view has no area to
       // show. addView fails if the app may not add this window type.
       params.type                                 = WindowManager.LayoutParams.TYPE_TOAST;
       View view = new View(context);
       windowManager.addView(view, params);
       windowManager.removeView(view); 
      TrackManager.getInstance().recordAction("change brightness:"+brightness); 
   }
   
   /**
    * Use Activity to set the brightness of screen
    * This step can change the brightness in the without systems operation.
    * @param activity
    * @param brightness
    */
   public static synchronized void applyBrightnessOnActivity(Activity activity,int brightness)
   {
	   if(activity != null)
	   {
   	      //1.Change brightness value
   	      android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
   	      // A null activity is ignored without error. The value maps as 0..255 to 0..1, for
   	      // example 64 gives about 0.251.
   	      lp.screenBrightness = brightness * (1f / 255f);
   	      activity.getWindow().setAttributes(lp);
	   }
   }
    
   /**
    * Set brightness Value in the systems
    * @param context
    * @param value
    */
   public static synchronized void setBrightness(Context context, int value)
   {
	   // The order matters. The setting is saved first, so the value applied to the window matches
	   // what other readers of the setting see.
	   saveBrightness(context,value);
       applyBrightnessOnWindow(context,value);
   }   
   
   /**
    * set brightness value on Screen operated by a user
    * @param activity
    * @param brightness
    */
   public static synchronized void setBrightnessOnActivity(Activity activity,int brightness)
   {
	   applyBrightnessOnActivity(activity,brightness);
   }
   
    

   /**
    * write the brightness value
    * @param context
    * @param value
    */
   private static synchronized void writeBrightnessValue(Context context, int value) {
       ContentResolver resolver = context.getContentResolver();
       // Writes the system-wide setting. The current window changes only when the value is also
       // applied to a window.
       Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);   
       Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
       // Observers registered on this setting get the change immediately, without waiting to poll
       // it.
       resolver.notifyChange(uri, null);
   }
   
    
  
   /**
    * Start automatic control of screen
    * @param context
    */
   public static synchronized void startAutoBrightness(Context context) {
       ContentResolver resolver = context.getContentResolver();
       Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
       // Observers are notified on the brightness URI, not on the mode URI. Only listeners
       // registered for the brightness value are told that the mode changed. The same holds for
       // stopAutoBrightness and setBrightnessMode.
       Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
       resolver.notifyChange(uri, null);
   }
  
   /**
    * stop automatic control of screen
    * @param context
    */
   public static synchronized void stopAutoBrightness(Context context) {
       ContentResolver resolver = context.getContentResolver();
       Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
       Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
       resolver.notifyChange(uri, null);
   }
  
     
   
   /**
    * get brightness value
    * @param context
    * @return
    */
   public static synchronized int getScreenBrightness(Context context)
   {
   	int nowBrightnessValue = 0; 
       try {
       	// Returns 0 when the setting cannot be read.
       	nowBrightnessValue = android.provider.Settings.System.getInt(
                   context.getContentResolver(),
                   Settings.System.SCREEN_BRIGHTNESS);
       } catch (Exception e) {
           e.printStackTrace();
       }     
       
       return nowBrightnessValue;
   }
  
   
   /**
    * Set the brightness mode
    * @param context
    * @param brightnessMode
    */
	 public static synchronized void setBrightnessMode(Context context,int brightnessMode) {
	       ContentResolver resolver = context.getContentResolver();
	       Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
	       Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
	       resolver.notifyChange(uri, null);
	 }
		  
		  /**
		   * Import brightness mode setting
		   * 
		   * @param context
		   *        The context.
		   *
		   * @return The screen brightness mode, automatic if the setting is missing.
		   */
	 public static synchronized int getBrightnessMode(Context context) {
	     // Automatic is returned when the setting is missing.
	     int screenBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		 try {
		        screenBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		 } catch (Settings.SettingNotFoundException e) {
	       }
		  return screenBrightnessMode;
	  }
	
	  
	  /**
	   * Check if the mobile data is enabled
	   * @param context
	   * @return
	   */
	  public static synchronized boolean isMobileNetworkEnable(Context context)
	  {
		   return MobileDataUtil.isMobileDataEnable(context);		  
	  }
	
	  
	  /**
	   * Get the remaining time on music
	   */
      public static synchronized float getRemainingTimeOnMusic(int battery)
      {
    	  // The music estimate is linear in the battery percentage, for example 50 gives 50 * 10 /
    	  // 100 = 5.0. The other estimates scale this value: phone gives 3.0, net gives 2.0, video
    	  // gives 2.5 and Bluetooth gives 1.75.
    	  return (float) (battery*BASE_MUSIC_BATTERY/100.0);
      }
      
      
      /**
       * Get the remaining time on Phone
       * @param battery
       * @return
       */
      public static synchronized float getRemaintingTimeOnPhone(int battery)
      {
    	  float timeRemainOnMusic = getRemainingTimeOnMusic(battery);
    	  
    	  return timeRemainOnMusic*PHONE_TIME_RATE;
      }
      
      /**
       * Get the remaining time on Data network
       * @param battery
       * @return
       */
      public static synchronized float getRemaintingTimeOnNet(int battery)
      {
    	  float timeRemainOnMusic = getRemainingTimeOnMusic(battery);
    	 
    	  return timeRemainOnMusic*NET_TIME_RATE;
      }
      
      /**
       * Get the remaining time on video
       * @param battery
       * @return
       */
      public static synchronized float getRemaintingTimeOnVideo(int battery)
      {
    	  float timeRemainOnMusic = getRemainingTimeOnMusic(battery);
    	  
    	  return timeRemainOnMusic*VIDEO_TIME_RATE;
      }
      
      /**
       * Get the remaining time on bluetooth
       * @param battery
       * @return
       */
      public static synchronized float getRemaintingTimeOnBluetooth(int battery)
      {
    	  float timeRemainOnMusic = getRemainingTimeOnMusic(battery);
    	  
    	  return timeRemainOnMusic*BLUETOOTH_TIME_RATE;
      }	  
      
    
	  /**
	   * Check the status of current SDK 
	   * @return
	   */
	  public static  boolean isEclairOrLater()
	  {
		  boolean isEclair = false;
		  // API level 5 is Eclair.
		  if(sSdkVersion >= Build.VERSION_CODES.ECLAIR)
		  {
			  isEclair =  true;
		  }
		  
		  return isEclair;
	  }
	  
	  public static  boolean isFroyoOrLater()
	  {
		  boolean isFroyo = false;
		  // API level 8 is Froyo.
		  if(sSdkVersion >= Build.VERSION_CODES.FROYO)
		  {
			  isFroyo =  true;
		  }
		  
		  return isFroyo;
	  }
	  
	  public static  boolean isGingerbreadOrlater()
	  {
		  boolean IsGingerbread = false;
		  // API level 9 is Gingerbread.
		  if(sSdkVersion >= Build.VERSION_CODES.GINGERBREAD)
		  { 
			  IsGingerbread = true;
		  }
		  return IsGingerbread;
	  }
	  
	  /**
	   * Check the status of current SDK 
	   * @return
	   */
	  public static  boolean isHoneyOrlater()
	  {
		  boolean isHoney = false;
		  // API level 11 is Honeycomb.
		  if(sSdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		  { 
			  isHoney = true;
		  }
		  
		  return isHoney;
	  }
	  
	  public static  boolean isIceCreamSandwichOrLater()
	  {
		  boolean isIceCreamSandwich = false;
		  // API level 14 is Ice Cream Sandwich.
		  if(sSdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		  { 
			  isIceCreamSandwich = true;
		  }
		  
		  return isIceCreamSandwich;
	  }
	  
	  public static boolean isScreenLocked(Context mContext) {

		  KeyguardManager mKeyguardManager=(KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
 
		  // True while the keyguard is shown or input is restricted by it.
		  return mKeyguardManager.inKeyguardRestrictedInputMode();
	 }
	  
};
