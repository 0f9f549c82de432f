/*
 * Turns launch and web-search requests from a connected peer into Android intents and reports a
 * result code in a MessageStruct. start parses each request, checks it against the screen and lock
 * state through checkFlags, and routes it through launchApplication to startActivity or a
 * broadcast. startActivity wakes the screen with the shared WakeLock. When the keyguard is
 * showing, it parks the intent in mDismissHandler until UnlockReceiver sees ACTION_USER_PRESENT,
 * while ScreenOnReceiver and mScreenHandler dismiss the keyguard once the screen turns on.
 * Notification IDs whose package is not yet known wait in pendingApps until mHandler receives
 * MESSAGE_LAUNCH_PENDING_APPS.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.AppInfo;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.MessageStruct;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ResponseCallbackListner;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.WebSearchInfo;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

@SuppressWarnings("deprecation")
public class SAContextManager  {
	
   private static final String TAG = "SAContextManager";
   private Context mContext; 
   private KeyguardManager mKeyguardManager;

   /**
    * Replaced on every launch made while the keyguard shows; its MESSAGE_START_ACTIVITY starts the
    * parked intent.
    */
   private Handler mDismissHandler;
   /**
    * Replaced on every startActivity call; on MESSAGE_SCREEN_ON it dismisses the keyguard and
    * unregisters screenOnReceiver.
    */
   private Handler mScreenHandler;
   /**
    * Runs the delayed WakeLock release 3 seconds after each startActivity.
    */
   private final Handler mWakeHandler = new Handler();
   
   private ScreenOnReceiver screenOnReceiver;
   private UnlockReceiver unlockReceiver;
	
   private SAContextApplicationMap mAppsMap;
   private SAContectICHostManagerService mICHostManagerService;
	
   /**
    * Holds notification IDs queued by start until their package name is known; every access
    * synchronizes on the list itself, separately from the lock that start holds on this.
    */
   private List<Integer> pendingApps;
   
   final static public int MESSAGE_LAUNCH_PENDING_APPS = 0;
   final static public int MESSAGE_START_ACTIVITY = 1;
   final static public int MESSAGE_SCREEN_ON = 100;
   
   public SAContextManager(Context context, ResponseCallbackListner listener, SAContectICHostManagerService icHostService){
   	this.mContext = context;
   	this.mICHostManagerService = icHostService;
   	// mHandler is a field initializer, so it already exists here, because Java runs field
   	// initializers before the constructor body; the service is given it, and mHandler drains
   	// pendingApps on MESSAGE_LAUNCH_PENDING_APPS.
   	this.mICHostManagerService.setHandler(mHandler);
   	String[] application_map_set = mContext.getResources().getStringArray(R.array.application_map);
   	mAppsMap = new SAContextApplicationMap(application_map_set);
   	mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
   	
   	pendingApps = new ArrayList<Integer>();
   	
   	// The wake lock is static, so a lock left by an earlier instance is released here.
   	WakeLock.release();
   }
   
   public synchronized MessageStruct start(String nodeId, String messageType, String messageBody) {
   	AppInfo req = new AppInfo();
   	WebSearchInfo webSearch_req = new WebSearchInfo();
   	 
   	
   	Log.d(TAG, "start with = " +messageType);
   	 
   	MessageStruct res = new MessageStruct();
   	res.mPeerId = nodeId;
   	res.mPfMsg = messageType;
   	 //if not any message sent
   	res.mCode = "error-unknown";

   	if ("context-launchapplication-req".equals(messageType)) {
   		res.mPfMsg = "context-launchapplication-rsp";
   		try {
   			req.fromJSON(messageBody);
   			//check conditions of application 
   			if( checkFlags(req.getFlags()) == true ) {
   				//only hard coded application
   				if (!req.hasExtra() && !req.hasType())
   				{ 
   					// A null name comes back as UNKNOWN_APP, and a name with no map entry is used
   					// unchanged as a package name.
   					String packageName = mAppsMap.revertToPackageName(req.getName());
   					// more notification
   					if(packageName != null && packageName.startsWith("more.notification.ID.")){
   						// Keeps the text after the last dot, so "more.notification.ID.42" becomes
   						// "42" and then notiID 42; the suffix must be decimal digits for parseInt.
   						packageName = packageName.substring(packageName.lastIndexOf(".")+1);
   						
   						int notiID = Integer.parseInt(packageName);
   						Log.d(TAG, "It's a more notification, id = "+notiID);
   						//check pending apps
   						String moreNotiPkgName = mICHostManagerService.getPackageName(notiID);
   						// A known package launches now; otherwise the ID is queued and "success"
   						// is returned before anything starts, with the real launch happening when
   						// mHandler drains the list.
   						if( moreNotiPkgName != null ) {
							res.mCode = launchApplication(getLaunchIntentForPackage(moreNotiPkgName), moreNotiPkgName);
   						} else {
   							synchronized(pendingApps) {
   								Log.d(TAG, "added to list of pendingApps, id = "+notiID);
   								pendingApps.add(notiID);
   								res.mCode = "success";
   							}
   						}
   					}
   					// launch application by general way
   					else {
   						// PackageManager gives null for a package without a launcher activity,
   						// which launchApplication reports as error-no-matching; the request name,
   						// not the resolved package, is passed as the second argument.
   						res.mCode = launchApplication(getLaunchIntentForPackage(packageName), req.getName());
   					}
   				}
   				//special case
   				else
   				{
   					// A type or extra data means SAContextActivityHandler builds the intent, and
   					// it is told whether the intent may show on a closed cover.
   					Intent intent = SAContextActivityHandler.getIntent(mContext, req.getName(), req.getType(), req.getExtraData(), shouldShowInCover());
   					res.mCode = launchApplication(intent, req.getName()); 
   				}
   			} else {
   				Log.d(TAG, "startActivity : ignore " +messageType);
   			}
   		} catch(JSONException e) {
   			// Any JSON parse failure in the request replaces the default code.
   			res.mCode = "error-in-json";
   			e.printStackTrace();
   		}
   	} else if ("context-websearch-req".equals(messageType)) {
   		res.mPfMsg = "context-websearch-rsp";
   		try {
   			webSearch_req.fromJSON(messageBody);
   			String startUrl = webSearch_req.getUrl();
   			
   			if( startUrl != null ) {	
   				Log.d(TAG, "Start URL : " + startUrl );
   				
   				if(isEmail(startUrl)) {
   					Log.d(TAG,"Email");

   					Intent showLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
   					Uri uri = Uri.parse("mailto:?subject=&body=&to=" + startUrl );
   					showLaunch.setData(uri);
               	
   					showLaunch.putExtra("isGear", true);
   					// Because the flags are now non-zero, addDefaultFlag in startActivity keeps
   					// them as set.
   					showLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
   					res.mCode = startActivity(showLaunch);
   				} else {
   					Log.d(TAG,"web page");
   					Uri uri = Uri.parse(startUrl);
    
   					if ((uri.getScheme() == null) || (uri.getScheme().isEmpty())) {
   						Log.d(TAG,"Url:" + uri);
   						uri = Uri.parse("http://" + startUrl);
   						Log.d(TAG,"Url:" + uri);
   					}
    
   					String scheme = uri.getScheme();
   					// Only http and https reach a browser; any other scheme, for example "file",
   					// returns "failure" without starting anything.
   					if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
   						Log.e(TAG, "Unsupported URL scheme : " + scheme);
   						res.mCode = "failure";
   					} else {
   						Intent showLaunch = new Intent(Intent.ACTION_VIEW, uri);
   						showLaunch.addCategory(Intent.CATEGORY_BROWSABLE);
   						showLaunch.putExtra("isGear", true);
    
   						showLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
   						res.mCode = startActivity(showLaunch);
   					}
   				}
   			} else {
   				// A request without a URL starts nothing.
   				res.mCode = "failure";
   			}
   		} catch(JSONException e) {
   			res.mCode = "error-in-json";
   			e.printStackTrace();
   		}
   	} else if ("unknown".equals(messageType)) {
   		res.mPfMsg = messageType;
   		// A message typed "unknown" gets its own error code, while other unrecognised types keep
   		// "error-unknown".
   		res.mCode = "error-illegal-message";
   		Log.e(TAG, "start with = unknown");
   	}
		return res;
	}
	
	/**
	 * Returns true when no flags are given; otherwise it returns true only if at least one flag
	 * matches the current state, so an empty array or only unrecognised flags gives false. The
	 * three states are exclusive: screen off, on and locked, or on and unlocked. For example,
	 * {"flag-launch-when-screen-on"} with the screen on and locked gives false.
	 */
	private boolean checkFlags( String[] flags ) {
		 boolean flagRet = false;
		 boolean isScreenLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
		 boolean isScreenOn = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		 
		 if( flags == null ) {
			 return true;
		 }
		 for( String flag : flags ) {
			 Log.d(TAG, "checkFlags = " + flag);
			 if("flag-launch-when-screen-off".equals(flag)) {
				 if(!isScreenOn) flagRet = true;
			 } else if("flag-launch-when-locked".equals(flag)) {
				 if(isScreenOn && isScreenLocked) flagRet = true;
			 } else if("flag-launch-when-screen-on".equals(flag)) {
				 if(isScreenOn && !isScreenLocked) flagRet = true;
			 }
		 }
		 
		 return flagRet;
	}
	
	/**
	 * Returns "success" or "error-no-matching"; on the locked path "success" is returned before
	 * the activity starts, and a later ActivityNotFoundException is only logged.
	 */
	private String startActivity(final Intent intent) {
        String ret;
        
        IntentFilter screenOnReceiverFilter = new IntentFilter();
        // Only one screen-on receiver is registered at a time, so the previous one is unregistered
        // before the new one replaces it.
        if (screenOnReceiver != null) {
        	mContext.unregisterReceiver(screenOnReceiver);
        }
        screenOnReceiver = new ScreenOnReceiver();
        screenOnReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(screenOnReceiver, screenOnReceiverFilter);
        
        // The lock turns the screen on and times out after 5 seconds, and the posted release ends
        // it after 3.
        WakeLock.acquire(mContext);
		mWakeHandler.postDelayed(
	        new Runnable(){
	        	@Override
	        	public void run() {
	        		WakeLock.release();
	        	}
	        }, 3000
		);
		
        addDefaultFlag(intent);
        
        // With the screen already on, no ACTION_SCREEN_ON will arrive, so the handler from the
        // previous call, if any, is messaged directly. Since the receiver above is already
        // registered, that handler unregisters the new receiver. On the first call the handler is
        // null and only a log line results.
        if( WakeLock.isScreenon(mContext) ) {// true when screen is on
        	Log.d(TAG, "Screen is on");
        	if(mScreenHandler!=null){
        		mScreenHandler.sendEmptyMessage(MESSAGE_SCREEN_ON);
        	} else{
        		Log.d(TAG, "mScreenHandler is null");
        	}
        } else//false when screen is off.
        	Log.d(TAG, "Screen is off");
        
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        mScreenHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);

        		switch(msg.what){
        		case MESSAGE_SCREEN_ON:
        			Log.d(TAG, "MESSAGE_SCREEN_ON received");
        			dismissKeyguard();
        			Log.d(TAG, "ScreenOnReceiver:"+mScreenHandler);
        			if(screenOnReceiver!=null){
        				try{
        					mContext.unregisterReceiver(screenOnReceiver);
        					Log.d(TAG, "unregisterReceiver : screenOnReceiver");
        				} catch (IllegalArgumentException e) {
							Log.e(TAG, "IllegalArgumentException : screen On Receiver");
						}

        				screenOnReceiver = null;
        				Log.d(TAG, "unregister screenOnReceiver");
        			}
        			break;
        		}
        	}
        };

        Log.d(TAG, "Keyguard Status : " +(mKeyguardManager.inKeyguardRestrictedInputMode()));
        
        // check Keyguard
        if(mKeyguardManager.inKeyguardRestrictedInputMode()) {// true when the keyguard is showing
        	IntentFilter unlockReceiverFilter = new IntentFilter();
        	unlockReceiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        	// A launch still waiting for the unlock is kept and started together with this one.
        	final Handler previousDismissHandler = (unlockReceiver != null) ? mDismissHandler : null;
        	// Only one unlock receiver is kept; the old one is dropped after its handler has been
        	// captured above.
        	if (unlockReceiver != null) {
        		mContext.unregisterReceiver(unlockReceiver);
        	}
        	unlockReceiver = new UnlockReceiver();
        	mContext.registerReceiver(unlockReceiver, unlockReceiverFilter);
         
        	try {
        		mDismissHandler = new Handler() {
        			@Override
        			public void handleMessage(Message msg) {
        				super.handleMessage(msg);
             	
        				switch(msg.what) {
        				case MESSAGE_START_ACTIVITY:
        					Log.d(TAG, "MESSAGE_START_ACTIVITY received");
        					// Earlier parked handlers run first and synchronously, so waiting
        					// intents start oldest first, each guarded against
        					// ActivityNotFoundException.
        					if (previousDismissHandler != null) {
        						previousDismissHandler.handleMessage(msg);
        					}
        					try {
        						mContext.startActivity(intent);
        					} catch (ActivityNotFoundException e) {
        						Log.e(TAG, "MESSAGE_START_ACTIVITY : ActivityNotFoundException");
        					}
        					// UnlockReceiver clears the field right after sending this message,
        					// and the check avoids a second unregister.
        					if (unlockReceiver != null) {
        						mContext.unregisterReceiver(unlockReceiver);
        						unlockReceiver = null;
        						Log.d(TAG, "unregister");
        					}
        					break;
        				}
        			}
        		};
        		
        		// The deferred launch has not happened yet when this result is set.
        		ret = "success";
        	} catch (ActivityNotFoundException e) {
        		Log.e(TAG, "startActivity : ActivityNotFoundException");
        		ret = "error-no-matching";
        	}
        } else {
        	try {
        		Log.d(TAG, "Keyguard FALSE : startActivity");
        		// With no keyguard, the activity starts immediately.
        		mContext.startActivity(intent);
        		ret = "success";
        	} catch (ActivityNotFoundException e){
        		Log.e(TAG, "Keyguard FALSE : ActivityNotFoundException");
        		ret = "error-no-matching";
        	}
        }

        return ret;
	}
	
	public static boolean isEmail(String email) {  
		Log.d(TAG, "Email check : "+email);
		String str="[0-9a-zA-Z]+(.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
		return Pattern.matches(str,email);
	}  

	/**
	 * The second argument is looked up through SAContextModel.Applications.getName; a null intent
	 * gives error-no-matching before any lookup.
	 */
	private String launchApplication(Intent intent, String packageName) {
		 String ret;
		 
		 if (intent == null) {
			 Log.e(TAG, "launchApplication : intent is null!");
			 ret = "error-no-matching";
		 } else {	 
			 String name = SAContextModel.Applications.getName(packageName);
			 if ("unknown".equals(name)) {
				 Log.d(TAG, "launchApplication : package name = " + packageName);
			 } else {
				 Log.d(TAG, "launchApplication : " + name);
			 }
			 // These flags replace any existing ones outright, so addDefaultFlag does not add
			 // CLEAR_TASK.
			 if("facebook".equals(name)) {
				 intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				 ret = startActivity(intent);
			 } else if ("svoice".equals(name)) {
				 // This case is not started as an activity: its intent is rebuilt from the name
				 // with the cover argument false and sent as a broadcast.
				 intent = SAContextActivityHandler.getIntent(mContext, packageName, null, null, false);
				 if(intent != null) {
					 ret = sendBroadcast(intent);
				 } else {
					 ret = "error-no-matching";
				 }
			 } else {
				ret = startActivity(intent); 
			 }
		 }
		 
		 return ret;
	 }
	
	/**
	 * This wake lock has no posted release and ends by its 5-second timeout; the result is always
	 * "success".
	 */
	private String sendBroadcast(Intent intent) {
		WakeLock.acquire(mContext);
		BroadcastHelper.sendBroadcast(mContext, intent);
		return "success";
	}
	
	private void addDefaultFlag(Intent intent) {
    	//add default flags when none are set
    	if(intent.getFlags() == 0) {
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	}
    }
	
	private Intent getLaunchIntentForPackage(String packageName) {
		// Gives null when the package has no launcher activity.
		return mContext.getPackageManager().getLaunchIntentForPackage(packageName);
	}
	
	private void dismissKeyguard() {    
		Log.d(TAG, "dismissKeyguard()");
		final KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);		
		// A fresh KeyguardManager is fetched and handed to the WindowManagerFactory
		// implementation, which performs the dismissal.
		WindowManagerFactory.get().dismissKeyguard(km);
	}
	
	/**
	 * True only with an insecure keyguard, cover support on and the cover closed; a secure
	 * keyguard always gives false.
	 */
	private boolean shouldShowInCover() {
	    if(mKeyguardManager.isKeyguardSecure()) {//the security is set on the keyguard
			Log.i(TAG,"the keyguard is secured");
	    } else {
			if(SAContextSystemRes.FLAG_SUPPORT_SVIEW_COVER_V2){
				if(SAContextProviderImpl.isCoverOpen()) {
					Log.d(TAG,"cover is opened");
				} else { // Could be shown in a small cover UI when the cover is closed
					Log.d(TAG,"cover is closed");
					return true;
				}
			}
		}
		return false;
	}
	
private class UnlockReceiver extends BroadcastReceiver {
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Messages the newest mDismissHandler, which chains to earlier ones, then unregisters
		// itself and clears the field so the handler skips its own unregister.
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			Log.d(TAG, "dismissKeyguard complete");

			if(mDismissHandler!=null){
				mDismissHandler.sendEmptyMessage(MESSAGE_START_ACTIVITY);
			} else{
				Log.d(TAG, "mDismissHandler is null");
			}
			if (unlockReceiver != null) {
				Log.d(TAG, "mDismissHandler unregisterReceiver()");
				mContext.unregisterReceiver(unlockReceiver);
				unlockReceiver = null;
			}
		}
	}
}

private class ScreenOnReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Queues MESSAGE_SCREEN_ON first and unregisters afterwards, so the handler later finds
		// the field null and leaves the receiver alone.
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Log.d(TAG, "ACTION_SCREEN_ON");

			if(mScreenHandler != null){
				mScreenHandler.sendEmptyMessage(MESSAGE_SCREEN_ON);
			} else {
				Log.d(TAG, "mScreenHandler is null");
			}
			Log.d(TAG, "ACTION_SCREEN_ON ends");
			if(screenOnReceiver != null) {
				Log.d(TAG, "mScreenHandler unregisterReceiver()");
				mContext.unregisterReceiver(screenOnReceiver);
				screenOnReceiver = null;
			}
		}
	}
}

/**
 * One static lock is shared by every instance and call, and each method synchronizes on the class.
 */
private static class WakeLock {
	private static PowerManager.WakeLock sWakeLock;
	synchronized static void acquire(Context context) {
		// Releasing a held lock first keeps only one lock alive and restarts the 5-second timeout
		// with each acquire.
		if(sWakeLock!=null && sWakeLock.isHeld()){
			sWakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on.
		sWakeLock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP |  
        								PowerManager.SCREEN_BRIGHT_WAKE_LOCK), TAG);
		sWakeLock.acquire(5000);
		Log.d(TAG, "wake lock");
	}
	synchronized static void release(){
		if(sWakeLock!=null){
			sWakeLock.release();
			sWakeLock = null;
		}
		
	}
	synchronized static boolean isScreenon(Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}

/**
 * Created during field initialization on the constructing thread's Looper, and handed to the host
 * service in the constructor.
 */
Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);

    	switch(msg.what) {
    	case MESSAGE_LAUNCH_PENDING_APPS:
    		synchronized(pendingApps) {
    			// For each queued ID the package is looked up again and launched, and the results
    			// are not reported back.
    			for(int notiID : pendingApps) {
    				String pkgName = mICHostManagerService.getPackageName(notiID);
    				Log.d(TAG, "launch a pending app, packageName = "+pkgName+" , appID = "+notiID);
    				launchApplication(getLaunchIntentForPackage(pkgName), pkgName);
    			}
    			
    			// Every ID is dropped after one pass, whether or not its launch succeeded.
    			pendingApps.clear();
    		}
    		break;
    	}
    }
};

}
