/*
 * Dispatches wearable responses and events, posted as Message objects, to the host manager on the
 * main thread. msg.what selects which Bundle keys are read and which IUHostManager method gets
 * them. Most codes forward the device id, the code itself and at most one string or int. A few
 * also write shared preferences, update restore state or send broadcasts. Codes not listed fall to
 * a default that forwards only the id and code. Senders must use the exact key names read here,
 * because a missing key gives null for strings, 0 for ints and false for booleans.
 */
package com.samsung.android.hostmanager.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManagerThroughGear;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.Log;

/**
 * Callers post to the single shared instance, and handleMessage runs later on the main thread, not
 * on the thread that sent the message.
 */
public class HMSetupHandler extends Handler {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static HMSetupHandler instance;
    private static final String TAG = HMSetupHandler.class.getSimpleName();
    static final int ERROR = 1;
    
	/**
	 * Bound to the main looper, so every message is handled on the UI thread whichever thread
	 * posts it.
	 */
	private HMSetupHandler() {
		super(Looper.getMainLooper());		
	}
	
	/**
	 * The first call creates the handler; every later call returns that same object.
	 */
	public static HMSetupHandler getInstance() {
		if(instance == null) {
			instance = new HMSetupHandler();
		}
		return instance;			
	}
	
    @Override
	public void handleMessage(Message msg) {
		Log.i(TAG, "handleMessage() - msg : " + msg);
       
        // Assigned only in the 4008 case; every other path leaves it null.
        String appName = null;
        // Read before the switch for every code, even codes whose branch never uses it; null when
        // the sender left out "deviceId".
        String deviceId = msg.getData().getString("deviceId");
        switch(msg.what) {        
        // 1001 and 1010 follow the same path: the "formattedstring" value, possibly null, is
        // forwarded with the original code so the receiver can tell them apart.
        case 1001:
	    	String formattedstring= msg.getData().getString("formattedstring");
	
	    	Log.d(TAG, "JSON_MESSAGE_WATCHFACE_DATESTR_RES_FROM_WEARABLE - formattedstring : " + formattedstring);
			IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, formattedstring);
			break;
        case 1010:
            formattedstring= msg.getData().getString("formattedstring");
            Log.d(TAG, "JSON_MESSAGE_WATCHFACE_DATESTR_RES_FROM_WEARABLE - formattedstring : " + formattedstring);
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, formattedstring);
            break;	    	
        case 1004:
        	Log.d(TAG, "JSON_MESSAGE_WATCHFACE_UPDATE_ICON_FROM_WEARABLE");
        	// Carries no payload; only the device id and the code are forwarded.
        	IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);        		
        	break;		        	
        case 1002:
        	Bundle bundle = msg.getData();
        	// The key is "pkgName" here, unlike "PackageName" in 1501 and "bPackageName" in the
        	// 600x cases.
        	String pkgName = bundle.getString("pkgName");  
        	
        	Log.d(TAG, "JSON_MESSAGE_WATCHFACE_UPDATE_DETAIL_SETTING_FROM_WEARABLE - pkgName : " + pkgName);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, pkgName);
        	break;		        		        	
        case 1501:
        	Bundle bundle1 = msg.getData();
        	int reason = bundle1.getInt("reason");  
        	String PackageName = bundle1.getString("PackageName");
        	
        	Log.d(TAG, "JSON_MESSAGE_WATCHFACE_UNINSTALL_COMPLETE - reason : " + reason + " / PackageName : " + PackageName);
        	// The uninstall result callback runs before the same package name is forwarded as
        	// string data, so anything it updates is in place when the forward arrives.
        	IUHostManager.getInstance().onWatchFacesUninstallResultReceived(deviceId, PackageName, reason);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, PackageName);
        	break;		        	        	
		case 4008:
        	appName = msg.getData().getString("AppName");
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PDPRESSING_FROM_WEARABLE - appName : " + appName);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, appName);
			break;	        	
		// Keys use the spelling "reson", and senders must match it or the reason reads as 0. This
		// case only reports the clock uninstall result and forwards nothing.
		case 6003:

        	Bundle bundleClockCompl = msg.getData();
        	String bPackageName = bundleClockCompl.getString("bPackageName");  
        	int reson = bundleClockCompl.getInt("reson");
        	
        	Log.d(TAG, "MESSAGE_CLOCKS_UNINSTALL_COMPLETE - bPackageName : " + bPackageName + " / reson : " + reson);
        	IUHostManager.getInstance().onClockUninstallResultReceived(deviceId, bPackageName, reson);
			break;		        	
		// Reads the same keys as 6003 but reports to the wearable app uninstall callback, without
		// logging.
		case 6007:
        	Bundle bundleCompl = msg.getData();
        	String bundlePackageName = bundleCompl.getString("bPackageName");  
        	int resonForWapp = bundleCompl.getInt("reson");
        	
        	IUHostManager.getInstance().onWappUninstallResultReceived(deviceId, bundlePackageName, resonForWapp);
			break;	
		case 6008:
        	Bundle wappforall = msg.getData();
        	String packageNameForwearableAppforall = wappforall.getString("bPackageName");  
        	int resonForWappforall = wappforall.getInt("reson");
        	// The request type is passed before the reason, which is the reverse of the order in
        	// which the keys are read.
        	int requestTypeforall = wappforall.getInt("uninstallRequestType");
        	
        	IUHostManager.getInstance().onWearableAppUninstallResultReceived(deviceId, packageNameForwearableAppforall, requestTypeforall, resonForWappforall);
			break;
		case 4017:
        	String incomingCall = msg.getData().getString("incomingCall");
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_INCOMING_CALL_FROM_WEARABLE - incomingCall : " + incomingCall);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, incomingCall);
			break;		        	
		case 4019:
        	String callForwarding = msg.getData().getString("callForwarding");  
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_CALL_FORWARDING_FROM_WEARABLE - callForwarding : " + callForwarding);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, callForwarding);
                // Cases 4017 to 4022 each read one string setting under its own key and forward it
                // unchanged.
                break;	        	        		        	
		case 4020:
        	String wearableNumber = msg.getData().getString("wearableNumber"); 
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE - wearableNumber : " + wearableNumber);      	
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, wearableNumber);
			break;		        	
		case 4021:
        	String palmOver = msg.getData().getString("palmOver");
		Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_PALM_OVER_FROM_WEARABLE - palmOver : " + palmOver);
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, palmOver);
			break;	        	
		case 4022:
        	String palmSwipe = msg.getData().getString("palmSwipe");
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_PALM_MOTION_SWIPE_CAPTURE_FROM_WEARABLE - palmSwipe : " + palmSwipe);      	
        	IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, palmSwipe);
			break;
		case 4031:
        	Log.d(TAG, "JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE");
        	Bundle bundleMobileNetwork = msg.getData();
        	// A missing "mobileNetwork" key yields 0, which is forwarded as an ordinary value.
        	int mobileNetwork = bundleMobileNetwork.getInt("mobileNetwork");
			IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, mobileNetwork);
            		
        	break;		        		        	
		case 4007:
		case 4048:
			Log.d(TAG, "JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE");
			// Both codes take this path; msg.what is forwarded unchanged, so the receiver still
			// sees which of the two arrived.
			IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
			break;		
		case 4029:
			  Log.d(TAG, "JSON_MESSAGE_STOP_CALLFORWARDING");
			  IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
			break;
		case 6001:
            // 6001 and 6002 carry no payload and use neither deviceId nor the bundle.
            IUHostManager.getInstance().onSystemRestoreReady();
            break;
        case 6002:
            IUHostManager.getInstance().onSystemRestoreComplete();
            break;
        case 6004:
            Log.d(TAG, "handleMessage RESTORE_PROGRESS_UPDATE");
            Bundle restoreResponse = msg.getData();
            String desc = restoreResponse.getString("desc");
            int progress = restoreResponse.getInt("progress");
            // Unlike "progress", these three keys get an explicit default of 0 when missing.
            int stage = restoreResponse.getInt("stage", 0);
            int appCount = restoreResponse.getInt("app_count", 0);
            int appNumber = restoreResponse.getInt("app_number", 0);
            // Caps progress at 100: a reported 150 is forwarded as 100. Values below 100,
            // including negatives, pass through unchanged.
            if(progress >= 100)
                progress = 100;
            // A progress of exactly -1 sets the restore-complete flag to 1 first; -1 is still
            // forwarded in the update below.
            if (progress == -1) {
                SCloudBNRManagerThroughGear.getInstance().setGMRestoreComplete(1);
            }

            IUHostManager.getInstance().onRestoreProgressUpdate(desc, progress, stage, appCount, appNumber);
            break;
        case 6005:
            // Intentionally not forwarded
            break;
        case 1309:
            Log.d(TAG, "JSON_MESSAGE_WATCHFACE_BEZEL_UPDATE");
            IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
            break;
        case 6011:
            Bundle response = msg.getData();
            boolean state = response.getBoolean("state");
            Log.d(TAG, "JSON_MESSAGE_RESPONSE_NUMBERSYNC_REGISTER_FROM_WEARABLE - state : " + state);
            // The boolean is sent as the string "true" or "false"; a missing "state" key becomes
            // "false".
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, String.valueOf(state));
            break;
        case 6012:
            Bundle DeResponse = msg.getData();
            boolean Destate = DeResponse.getBoolean("state");
            Log.d(TAG, "JSON_MESSAGE_RESPONSE_NUMBERSYNC_REGISTER_FROM_WEARABLE - state : " + Destate);
            // Same handling as 6011, for its own code.
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, String.valueOf(Destate));
            break;
        case 4041:
            Log.d(TAG, "JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW_FROM_WEARABLE");
            // Preferences are opened through the encryption context from FileEncryptionUtils
            // rather than the plain application context.
            Context settingContext = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext());
            SharedPreferences settingPref = settingContext.getSharedPreferences("FileLoadedStatus", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingPref.edit();
            editor.putString("isFileLoaded", "true");
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so readers see "true" before the request below is forwarded.
            editor.apply();
            IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
			break;
		case 4026:
			Log.d(TAG, "JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE");
			Bundle hostLocationBundle = msg.getData();
			// The host location arrives as an int under the generic "state" key.
			int hostLocation = hostLocationBundle.getInt("state");
			IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, hostLocation);
			break;
            case 4025:
                Log.d(TAG, "JSON_MESSAGE_CHANGE_UPS_STATE_FROM_WEARABLE");
                Bundle upsNumberBundle = msg.getData();
                // Also read from "state"; a missing key forwards 0.
                int upsNumberState = upsNumberBundle.getInt("state");
                IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, upsNumberState);
                break;
		case 4023:
             Log.d(TAG, "JSON_MESSAGE_RESPONSE_DISABLECALLFORWARDING_FROM_WEARABLE");
             Bundle disableCFBundle = msg.getData();
		     // The result is a string under the upper-case "RESULT" key.
		     String disbleCFResult = disableCFBundle.getString("RESULT");
		     IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, disbleCFResult);
		     break;
	    case 4015:
              Bundle locationBOOtherLocationD = msg.getData();
              // Here "RESULT" is read as an int, while 4023 reads it as a string.
              int resultCodeBOD = locationBOOtherLocationD.getInt("RESULT");
              
              double wearableOtherLatitudeBOD = locationBOOtherLocationD.getDouble("LATITUDE");
              double wearableOtherLongitudeBOD = locationBOOtherLocationD.getDouble("LONGITUDE");
              long timeBOOtherLocationD = locationBOOtherLocationD.getLong("TIME");
              
              Log.d(TAG, "JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE result = " + resultCodeBOD);
              // No device id is passed. Missing coordinates read as 0.0, the time as 0, and the
              // last argument is always null.
              IUHostManager.getInstance().onWearableLocationResultReceived(resultCodeBOD, wearableOtherLatitudeBOD, wearableOtherLongitudeBOD, timeBOOtherLocationD, null );
              break;

          case 4034:
              Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE");
              Bundle musicControlResponse = msg.getData();
              String lockGearResult = musicControlResponse.getString("RESULT");
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, lockGearResult);
              // The lock broadcast is sent after the result is forwarded and carries no extras.
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK");
              BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent);
              Log.d(TAG, "sendBroadcast for remotelock");
              break;

          // Forwards the reset result only, with no broadcast.
          case 4035:
              Log.d(TAG, "JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE");
              Bundle musicControlResponseForReset = msg.getData();
              String resetGearResult = musicControlResponseForReset.getString("RESULT");
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, resetGearResult);
              break;

          case 4051:
              Log.d(TAG, "JSON_MESSAGE_FMG_LOCK_GEAR_RAND_RESPONSE");
              Bundle randResponse = msg.getData();
              // The value sits under "RANDOM" rather than "RESULT".
              String randResult = randResponse.getString("RANDOM");
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, randResult);
              break;

        case 8002:
            Log.d(TAG, "JSON_MESSAGE_RESPONSE_BACKUP_ITEMS_FROM_GEAR");
            Bundle backupItemsBundle = msg.getData();
            // Backup (8002) and restore (8004) item lists arrive as strings under "backup_items"
            // and "restore_items" and are forwarded as they are.
            String backupData = backupItemsBundle.getString("backup_items");
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, backupData);
            break;
        case 8004:
            Log.d(TAG, "JSON_MESSAGE_RESPONSE_RESTORE_ITEMS_FROM_GEAR");
            Bundle restoreItemsBundle = msg.getData();
            String restoreData = restoreItemsBundle.getString("restore_items");
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, restoreData);
            break;	
        case 9001:
            Log.d(TAG, "JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE");
            Bundle isInstalledBundle = msg.getData();
            // 9001 and 9002 both read "isInstalled"; only the forwarded code tells install from
            // uninstall.
            String installRes = isInstalledBundle.getString("isInstalled");
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, installRes);
            break;
        case 9002:
            Log.d(TAG, "JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE");
            Bundle unInstallBundle = msg.getData();
            String uninstallRes = unInstallBundle.getString("isInstalled");
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, uninstallRes);
            break;
        case 4049:
            Log.d(TAG, "JSON_MESSAGE_WALLPAPER_CHANGE_RESPONSE_FROM_WEARABLE");
            Bundle walllPaperChangeBundle = msg.getData();
            // This code uses the lower-case "result" key.
            String wallpaperResult = walllPaperChangeBundle.getString("result");
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, wallpaperResult);
            break;
        case 9197:
            Log.d(TAG, "JSON_MESSAGE_UPDATE_QM_LIST_REQ_FROM_WEARABLE");
            // Carries no payload.
            IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
            break;
        case 7007:
            Bundle eSimBundle = msg.getData();
            // Also reads the lower-case "result" key.
            String eSimResult = eSimBundle.getString("result");
            Log.d(TAG, "JSON_MESSAGE_ESIM_ACTIVATION_RES - result : " + eSimResult);
            IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, eSimResult);
            break;
        case 4044:
              Bundle screenlockResponse = msg.getData();
              // The result is not passed to IUHostManager; it reaches listeners only through this
              // broadcast.
              int resultCode = screenlockResponse.getInt("RESULT");
              Log.d(TAG, "JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE - result : " + resultCode);
              Intent screenlockIntent = new Intent();
              // Same action as the 4034 broadcast. Receivers can tell a screen lock result by the
              // "screenlockresultfrombroadcast" extra, which the 4034 broadcast lacks.
              screenlockIntent.setAction("com.samsung.android.app.watchmanager.widget.getwearablelockstatus.LOCK"); 
              screenlockIntent.putExtra("screenlockresultfrombroadcast",resultCode);
              BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), screenlockIntent);
              Log.d(TAG, "sendBroadcast for screenlock");
              break;
              
          case 4004:
              Log.d(TAG, "JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE");
              Bundle activityAppBundle = msg.getData();
              // Forwarded as a string from the upper-case "RESULT" key.
              String activityAppResult = activityAppBundle.getString("RESULT");
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, activityAppResult);
              break;
              
          case 4016:
              Bundle alertStartBundle = msg.getData();
              // Any other value, including 0 for a missing key, is only logged.
              int alertStartState = alertStartBundle.getInt("RESULT");
              Log.d(TAG, "JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE. result = " + alertStartState);
              // Only the stop (2) and timeout (3) results are forwarded
              if(alertStartState == 2 || alertStartState == 3) {
                  IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, alertStartState);
                  Intent intent = new Intent();
                  intent.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP"); 
                  // The STOP broadcast is sent after the result is forwarded, with "callState" set
                  // to true.
                  intent.putExtra("callState",true);
                  BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
              }
              break;
              
          case 4045:
              // The value is an int under "state"; the log label says returnCode even though it
              // holds this state.
              int batteryState = msg.getData().getInt("state");
              Log.d(TAG, "returnCode = " + batteryState);
              IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, batteryState);
              break;
         
          case 4014:
              Bundle contentBundle = msg.getData();
              // Starts empty, so an empty bundle forwards "".
              String args = "";
              // Every bundle entry is joined as "key:value/"
              for (String key : contentBundle.keySet())
              {
                    // A value that is absent or not a String becomes "". For example, "a"="1" and
                    // "b"="x" give "a:1/b:x/", and every pair ends with "/". Pair order follows
                    // the bundle's key iteration.
                    args+= (key + ":" + contentBundle.getString(key, "") + "/");
              }
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, args);
              break;
              
          case 4001:
              // 4001 reads "smartrelayvalue" and 4002 reads "wakeupvalue"; each forwards an int
              // that is 0 when the key is missing.
              int returnCode = msg.getData().getInt("smartrelayvalue");
              Log.d(TAG, "returnCode = " + returnCode);
              IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, returnCode);
              break;
              
          case 4002:
              int smartReturnCode = msg.getData().getInt("wakeupvalue");
              IUHostManager.getInstance().sendWearableRequestToAppWithIntData(deviceId, msg.what, smartReturnCode);
              break;
              
          case 9901:
              Log.d(TAG, "JSON_MESSAGE_SEND_FULLSETTING_UI_UPDATE_REQUEST_FROM_WEARABLE");
              // The string under "result" is forwarded unchanged.
              String ui = msg.getData().getString("result");
              IUHostManager.getInstance().sendWearableRequestToAppWithStringData(deviceId, msg.what, ui);
              break;
        default:
			// Any code not matched above, including unknown ones, is forwarded with its device id
			// and no payload.
			IUHostManager.getInstance().sendWearableRequestToApp(deviceId, msg.what);
			break;
        }	
	}

}
