/*
 * Drives Wi-Fi display mirroring and the camera launch through DisplayManager and the
 * SemDisplayManager helper. The constructor must receive a non-null context, because appContext
 * and mDisplayManager are set only there. Scan, connect, pause, resume and disconnect each pass
 * mDisplayManager to a SemDisplayManager call. Turning the feature on writes the global
 * "wifi_display_on" setting and requests the ProviderServiceImpl agent once. That agent is kept in
 * a static field that ScreenUnlockReceiver reads through getProviderServiceImpl. The static flags
 * isPaused and isWfdFeatureOn record the last pause/resume and on/off calls for all instances.
 */
package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Display;

import com.samsung.android.sdk.accessory.SAAgentV2;

public class WifiDisplayCtrl{
	Context appContext = null;
    DisplayManager mDisplayManager = null;
    /**
     * Held only for the length of one camera launch and reset to null afterwards;
     * connectWifiDisplay starts its timer only while this is null.
     */
    Intent intentForActivity = null;
    /**
     * Non-null while the 500 ms timer is running; onFinish clears it, so a second connect inside
     * that window does not create another timer.
     */
    CountDownTimer countDownTimer = null;
    public static boolean isPaused = false;
    public static boolean isWfdFeatureOn = false;
    /**
     * Static so that every instance and ScreenUnlockReceiver share the single agent obtained here.
     */
    private static ProviderServiceImpl mProviderServiceImpl = null;
    
    public WifiDisplayCtrl(Context appContext){
		Debug.logd(new Exception(), "");
		
		if (appContext == null) {
			Debug.loge(new Exception(), "appContext is not existed. So, It cannot make init.");
		} else {
			this.appContext = appContext;
			mDisplayManager = (DisplayManager)appContext.getSystemService(Context.DISPLAY_SERVICE); 
			
			// The presentation displays are queried only so their count can be logged.
			Display[] presentationDisplays = mDisplayManager.getDisplays(android.hardware.display.DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            Debug.logd(new Exception(),"display num:"+presentationDisplays.length);
		}
	}

    /**
     * This method is used to launch camera.
     *
     */
    public void wifiDisplayLaunchCamera(){
    	Debug.logd(new Exception(), "");
    	
		Debug.logd(new Exception(),"launch camera");

		if(intentForActivity == null)
			intentForActivity = new Intent();
		
		Bundle extras = new Bundle();

		// NEW_TASK is required to start an activity from a non-Activity context, and CLEAR_TASK
		// discards any existing task for the camera before it starts.
		intentForActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentForActivity.setClassName("com.sec.android.app.camera","com.sec.android.app.camera.Camera");
		extras.putBoolean("from_watch", true);
		intentForActivity.putExtras(extras);

		appContext.startActivity(intentForActivity);
		
		// Cleared so the next launch builds a new Intent instead of reusing these flags and
		// extras.
		intentForActivity = null;
	}
    
    public void wifiDisplayFeatureOn(){
		Debug.logd(new Exception(), "wifiDisplayFeatureOn()");
		
		try {
			// Writing a global setting can throw when the app lacks permission; the exception is
			// only logged, and isWfdFeatureOn still becomes true.
			Settings.Global.putInt(appContext.getContentResolver(),"wifi_display_on",1);
		} catch ( Exception e) {
			Debug.logd(new Exception(), e.toString());
		}
		isWfdFeatureOn = true;
		
		// The agent is requested only while none is stored, so repeated calls after a successful
		// callback make no further requests.
		if(mProviderServiceImpl == null){
			SAAgentV2.requestAgent(appContext, ProviderServiceImpl.class.getName(), new SAAgentV2.RequestAgentCallback() {
				public void onAgentAvailable(SAAgentV2 agent) {
					Debug.logd(new Exception(), "onAgentAvailable()");
					mProviderServiceImpl = (ProviderServiceImpl)agent;
		            if(mProviderServiceImpl == null)
		            	Debug.logd(new Exception(), "===========mProviderServiceImpl is null");
				}
				public void onError(int errorCode, String message) {
					Debug.logd(new Exception(), "onError");
				}
		    });
		}
	}

	public void wifiDisplayFeatureOff(){
		Debug.logd(new Exception(), "wifiDisplayFeatureOff()");
		
		try {
			Settings.Global.putInt(appContext.getContentResolver(),"wifi_display_on",0);
		} catch ( Exception e) {
			Debug.logd(new Exception(), e.toString());
		}
		isWfdFeatureOn = false;
	}

    /**
     * This method is used to search Wi-Fi Display device.
     *
     */
    public void startSearchWifiDisplayDevice(){
		Debug.logd(new Exception(), "startSearchWifiDisplayDevice()");
		SemDisplayManager.semStartScanWifiDisplays(mDisplayManager, 1);
	}
    
    /**
     * This method is used to stop searching Wi-Fi Display device.
     *
     */
    public void stopSearchWifiDisplayDevice(){
		Debug.logd(new Exception(), "stopSearchWifiDisplayDevice()");
		SemDisplayManager.semStopScanWifiDisplays(mDisplayManager);
	}
    
    /**
     * This method is used to disconnect Wi-Fi Display device.
     *
     */
    public void disconnectWifiDisplay(){
		Debug.logd(new Exception(), "disconnectWifiDisplay()");

		// A disconnect also ends any pause, so isPaused is reset here just as in
		// resumeWifiDisplay.
		isPaused = false;
		SemDisplayManager.semDisconnectWifiDisplay(mDisplayManager);
	}
    
    /**
     * This method is used to pause Wi-Fi Display device.
     *
     */
    public void pauseWifiDisplay(){
		Debug.logd(new Exception(), "pauseWifiDisplay()");

		isPaused = true;
		SemDisplayManager.semPauseWifiDisplay(mDisplayManager);
	}
    
    /**
     * This method is used to resume Wi-Fi Display device.
     *
     */
    public void resumeWifiDisplay(){
		Debug.logd(new Exception(), "resumeWifiDisplay()");

		isPaused = false;
		SemDisplayManager.semResumeWifiDisplay(mDisplayManager);
	}
    
    /**
     * This method is used to connect Wi-Fi Display device.
     *
     */
    public void connectWifiDisplay(String macAddressOfPeer){
		Debug.logd(new Exception(), "connectWifiDisplay()");
		
		if( macAddressOfPeer == null ){
			Debug.logd(new Exception(), "macAddressOfPeer is null");
		}else{
			int displayState = SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager).getActiveDisplayState();

			// 0: not connected, 1: connecting, 2: connected
			if(displayState==0){
				Debug.logd(new Exception(), "State of Wifi Display is not connected. So, It will be to make connection.");
				SemDisplayManager.semConnectWifiDisplay(mDisplayManager, -1, macAddressOfPeer);
				
				// The timer does no work beyond logging; its onFinish only clears countDownTimer
				// after 500 ms.
				if( intentForActivity==null && countDownTimer==null ){
					countDownTimer = new CountDownTimer(500,500){
						@Override
						public void onTick(long millisUntilFinished){
							Debug.logd(new Exception(), "");
						}
						@Override
						public void onFinish(){
							// This guard skips the log and reset if the field has already been
							// cleared.
							if( countDownTimer != null ){
								Debug.logd(new Exception(), "!!!!! startActivity() !!!!!");
								countDownTimer = null;
							}
						}
					};
					countDownTimer.start();
				}
			}else if(  displayState == 1
					|| displayState == 2 ){
				Debug.logd(new Exception(), "State of Wifi Display is already connected. So, It is not necessary.");
			}
		}
	}
    
    /**
     * Returns true only for state 1 or 2, and false for state 0, for any other value, or when the
     * constructor got no context and mDisplayManager is null.
     */
    public boolean isConnecting(){
    	Debug.logd(new Exception(), "");
    	boolean retVal = false;
    	
    	if( mDisplayManager == null ){
    		Debug.logd(new Exception(), "mDisplayManager is null. So, It is not possible to check wifi display connecting state.");
    	}else{
	    	
			int displayState = SemDisplayManager.semGetWifiDisplayStatus(mDisplayManager).getActiveDisplayState();
			
			// 1: connecting, 2: connected
			if(  displayState == 1
					|| displayState == 2 ){
				Debug.logd(new Exception(), "Display state is already connecting or connected.");
				retVal = true;
			}
    	}
		
    	return retVal;
    }
    
    /**
     * Returns null until the agent callback from wifiDisplayFeatureOn has run.
     */
    public static ProviderServiceImpl getProviderServiceImpl(){
		return mProviderServiceImpl;
	}
}
