/*
 * Implements the push-service interface on top of an external push client app. Requests go out as
 * service-start intents to that app, and its replies come back as broadcasts handled by
 * RegisterReceiver. registerAtPushService only proceeds if the connected device has an app with
 * push privilege; it then registers the receivers, marks a registration as running and sends
 * request type 1. A failure reply with an error code either schedules another request with a
 * doubling delay, up to MAX_RETRIES, or ends the attempt by reporting an empty registration ID.
 * The flags mIsConnectingNow and mConnectRetryAllowed and the count mRetryCounter are shared by
 * the register and unregister calls, the timed tasks and the receivers, and are reset on success,
 * timeout, final failure and unregister. A second receiver reacts to the client app being
 * installed or removed by re-registering or unregistering.
 */
package com.samsung.android.hostmanager.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;

/**
 * This class works with push service
 */
class SppPush implements PushServiceInterface {
    private final static String TAG = "[PUSH]" + SppPush.class.getSimpleName();
    public static final String SPP_CLIENT_PACKAGE = "com.sec.spp.push";
    private static final String SPP_SERVICE_INTENT = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    private static final String APPID = "YOUR_SPP_APP_ID";

    /**
     * Upper bound on mRetryCounter; with the doubling in RegisterReceiver, the delays run 5, 10,
     * 20, 40 and 80 seconds before the attempt is abandoned.
     */
    private static final int MAX_RETRIES = 5;
    private static final int START_RETRY_INTERVAL = 5 * 1000; // ms

    /**
     * One handler holds every pending retry or timeout task, so scheduling one task always cancels
     * whatever was queued before.
     */
    private Handler mRetryHandler = null;
    private BroadcastReceiver mPackageChangeReceiver;
    private RegisterReceiver mRegisterReceiver;
    private PushServiceCallbacks mCallbacks;

    /**
     * Set from the caller's connectRetryAllowed flag when a registration starts; while false, the
     * first error reply ends the attempt instead of scheduling a retry.
     */
    private boolean mConnectRetryAllowed = false;
    /**
     * True from the moment a registration request is sent until a success, timeout, final failure
     * or unregister; it stops a second request from registering the receivers again.
     */
    private boolean mIsConnectingNow = false;
    private int mRetryCounter = 0;

    @Override
    public int getPushServiceType() {
        return 1;
    }

    @Override
    public String getAppKey() {
        return APPID;
    }
    /**
     * Returns false when it starts a new request and true only when a registration is already
     * running. When checkPushAppInstall is true, the per-device app lookup is skipped and the
     * device is assumed to have a push-capable app.
     */
    @Override
    public boolean registerAtPushService(Context context, String deviceID, boolean checkPushAppInstall, boolean connectRetryAllowed) {
        boolean returnValue = false;
        Log.d(TAG, "registerAtPushService() starts");
        if(context == null){
            Log.d(TAG, "registerAtPushService() context is null, can't do registration.");
            return returnValue;
        }

        if (TextUtils.isEmpty(deviceID)) {
            Log.d(TAG, "registerAtPushService() disconnected with gear. " + "don't register. deviceID : " + deviceID);
            return returnValue;
        }
        
        // check on the gear if an app with push privilege is installed
        boolean pushAppFound = checkPushAppInstall;
        // Only a false flag triggers the remote lookup, which can itself return false if the host
        // manager is unavailable or the call throws.
        if(pushAppFound == false){
            pushAppFound = checkPushAppInstalled(deviceID);
        }

        Log.d(TAG, "registerAtPushService() pushAppFound is " + pushAppFound);

        if (pushAppFound) {
            // Set PushService to registering state and request SPP to register app in background
            if (!mIsConnectingNow) {
                // Receivers must be in place before the request goes out, otherwise the client's
                // reply broadcast would be missed.
                initBroadcastReceiver(context);
                mIsConnectingNow = true;
                mConnectRetryAllowed = connectRetryAllowed;

                // start request push service- device already connected to gear,
                // and gear-connection is checked.	            
                requestToSPPClient(context, 1);
            } else {
                // there is already running registration and this is already retried once
                returnValue = true;
                // just start retry-timer here, the first got callback
                // will later stop it
                mRetryCounter = 1;
                // Setting the counter to 1 means that, if an error later arrives, the next delay
                // is computed from 1, giving 10 s rather than 5 s.
                doRetry(START_RETRY_INTERVAL, context);
            }
        }
        return returnValue;
    }

    /**
     * Always returns true; the actual outcome arrives later through onUnregisterationComplete, or
     * immediately if the client app is absent.
     */
    @Override
    public boolean unregisterAtPushService(Context context) {
        Log.d(TAG, "unregisterAtPushService() starts");
        // State is cleared and queued tasks are cancelled first, so a pending RetryTask cannot
        // send a new registration after the unregister request.
        mIsConnectingNow = false;
        mConnectRetryAllowed = false;
        mRetryCounter = 0;
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
        }
        boolean sppClientInstalled = PushService.checkInstalledPackage(SPP_CLIENT_PACKAGE, context);
        if(sppClientInstalled) {
            // Needed so the client's deregistration result (status 2 or 3) is received even if no
            // registration ran before.
            initBroadcastReceiver(context);
            requestToSPPClient(context, 2);
        } else{
            Log.d(TAG,"unregisterAtPushService() spp app is already uninstalled, just clear shared prefs.");
            // Without the client app no reply will ever come, so the stored push data is cleared
            // and success is reported synchronously.
            PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
            if(mCallbacks != null) {
                mCallbacks.onUnregisterationComplete(true);
            }
        }
        return true;
    }

    /**
     * Receivers are registered before the callbacks are stored; broadcasts arriving in between are
     * logged and dropped because mCallbacks is still null.
     */
    @Override
    public void registerCallbacks(Context context, PushServiceCallbacks pushServiceCallbacks) {
        initBroadcastReceiver(context);
        mCallbacks = pushServiceCallbacks;
    }


    /**
     * The context must be one the receivers can be unregistered from, since the same context
     * parameter is used for that. mRetryCounter and mConnectRetryAllowed are left as they are; the
     * handler is dropped and recreated on the next doRetry or setTimeout.
     */
    @Override
    public void unregisterCallbacks(Context context) {
        Log.d(TAG, "unregisterCallbacks() starts");
        if(mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
        }
        if(mPackageChangeReceiver != null){
            context.unregisterReceiver(mPackageChangeReceiver);
            mPackageChangeReceiver = null;
        }
        if(mRegisterReceiver != null){
            context.unregisterReceiver(mRegisterReceiver);
            mRegisterReceiver = null;
        }

        mCallbacks = null;
        mIsConnectingNow = false;
        mRetryHandler = null;
    }

    @Override
    public void invokeRegistrationCompleteCallback(String regId) {
        if(mCallbacks != null) {
            mCallbacks.onRegisterationComplete(regId);
        }
    }

    /**
     * Uses the main looper so the retry can be scheduled from any thread, including a broadcast
     * callback.
     */
    private void doRetry(long retryTimer, Context ctx) {
        Log.d(TAG, "doRetry() retry timer : " + retryTimer);
        if (mRetryHandler == null) {
            // create handler in main looper
            mRetryHandler = new Handler(Looper.getMainLooper());
        }
        // stop timer in any case
        mRetryHandler.removeCallbacksAndMessages(null);
        // RetryTask only resends request type 1; it does not change mRetryCounter, which
        // RegisterReceiver advances after calling this.
        mRetryHandler.postDelayed(new RetryTask(ctx), retryTimer);
    }

    /**
     * Static, so it keeps only the context and calls the static request method; it has no access
     * to this instance's state.
     */
    private static class RetryTask implements Runnable {
        private Context context = null;

        public RetryTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Log.d(TAG, "RetryTask.run() start to request SPP registration");
            requestToSPPClient(context, 1);
        }
    }

    /**
     * Creates the handler on the calling thread's looper, so it must be called from a thread that
     * has one. Because it shares mRetryHandler with doRetry, it replaces any pending retry.
     */
    private void setTimeout(long timeOut) {
        Log.d(TAG, "setTimeout() timer : " + timeOut);
        if (mRetryHandler == null) {
            mRetryHandler = new Handler();
        }
        // stop timer in any case
        mRetryHandler.removeCallbacksAndMessages(null);

        mRetryHandler.postDelayed(new TimeoutTask(), timeOut);
    }


    /**
     * Ends a registration that got no reply: it resets all shared state and reports an empty
     * registration ID, the same signal used for a final failure.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "TimeoutTask.run() First request timeout. SPP client is not responding. Abort registration.");
            mConnectRetryAllowed = false;
            mIsConnectingNow = false;
            mRetryCounter = 0;
            if(mCallbacks != null) {
                mCallbacks.onRegisterationComplete("");
            }
            mRetryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns true as soon as one app set up for this device reports push privilege. It returns
     * false for a null host manager, a RemoteException or an empty list.
     */
    private boolean checkPushAppInstalled(String deviceID)
    {
        boolean returnValue = false;
        IUHostManager mService = IUHostManager.getInstance();
        if (mService != null)
        {
            ArrayList<MyAppsSetup> wappsSetupList = null;
            try {
                wappsSetupList = mService.getMyAppsSetup(deviceID);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException" + e.getMessage());
            }
            
            if (wappsSetupList != null) {
                for (MyAppsSetup myAppsSetup : wappsSetupList) {
                    if (myAppsSetup.getPushPrivilege())
                    {
                        returnValue = true;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Request type 1 is used here for registration and 2 for unregistration. The package name
     * travels as userdata. Returns false when ServiceHelper.startService yields null.
     */
    private static boolean requestToSPPClient(Context context, int requestType) {
        boolean returnValue = true;
        Intent intent = new Intent(SPP_SERVICE_INTENT);
        // An explicit package makes the intent reach only the client app's service.
        intent.setPackage(SPP_CLIENT_PACKAGE);
        intent.putExtra("reqType", requestType );
        intent.putExtra("appId", APPID);
        intent.putExtra("userdata", context.getPackageName());

        Log.d(TAG, "requestToSPPClient() try to startService");
        if (ServiceHelper.startService(context, intent) == null) {
            Log.d(TAG, "requestToSPPClient() returns null at startService()");
            returnValue = false;
        } else {
            Log.d(TAG, "requestToSPPClient() service started successfully");
        }
        return returnValue;
    }

    /**
     * Safe to call repeatedly: each receiver is created and registered only while its field is
     * null, so repeated register, unregister or registerCallbacks calls do not stack receivers.
     */
    private void initBroadcastReceiver(Context context) {
        Log.d(TAG, "initBroadcastReceiver() starts");
        if(mRegisterReceiver == null) {
            mRegisterReceiver = new RegisterReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sec.spp.RegistrationChangedAction");
            intentFilter.addAction("com.sec.spp.ServiceAbnormallyStoppedAction");
            // Broadcasts whose action equals the app ID carry incoming push messages, as handled
            // in RegisterReceiver.
            intentFilter.addAction(APPID);
            intentFilter.addAction("com.sec.spp.NotificationAckResultAction");

            // The push client app sends these.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a registration flag is available; RECEIVER_EXPORTED lets broadcasts
                // sent by another app, the push client, reach this receiver.
                context.registerReceiver(mRegisterReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(mRegisterReceiver, intentFilter);
            }
        }
        if(mPackageChangeReceiver == null){
            mPackageChangeReceiver  = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // For package broadcasts the data is a package: URI whose scheme-specific part
                    // is the package name.
                    String pkgName = intent.getData().getEncodedSchemeSpecificPart();
                    Log.d(TAG, "mPackageChangeReceiver.onReceive() action : " + action + " pkgName : " + pkgName);
                    switch (action)
                    {
                        case Intent.ACTION_PACKAGE_ADDED:
                            if(SPP_CLIENT_PACKAGE.equals(pkgName)) {
                                CommonUtils.showToast("SPP package is installed, start to register push service");
                                // The preference is stored as the text "true" or "false",
                                // defaulting to "false" when unset.
                                String isRegisSPPReqByUser = PushServicePrefUtil.getPrefGenericValue(context,PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP,"false");
                                if(isRegisSPPReqByUser.equals("true")) {
                                    Log.d(TAG, "mPackageChangeReceiver.onReceive() it is requested from SPP install popup, shows background setting menu");
                                    // The flag is cleared before the settings screen is opened, so
                                    // a later reinstall does not open it again.
                                    PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP,"false");
                                    String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                                    Intent startSettings = new Intent("com.samsung.android.gearoplugin.ACTION_BACKGROUND_DATA_SETTINGS");
                                    startSettings.putExtra("deviceid",connectedDeviceID);
                                    BroadcastHelper.sendBroadcast(context,startSettings);
                                }else{
                                    Log.d(TAG, "mPackageChangeReceiver.onReceive() it is requested from other reason, don't do anything");
                                }
                            
                                // Registration is retried on every install of the client app,
                                // whether or not the user started the install from the popup.
                                PushService.RegisterAtThePushServiceIfRequired(false);

                            }
                            break;

                        case Intent.ACTION_PACKAGE_REMOVED:
                            if(SPP_CLIENT_PACKAGE.equals(pkgName)) {
                                CommonUtils.showToast("SPP package removed, start to unregister push service");
                                // The application context is used rather than the broadcast's own
                                // context, because unregister may register receivers and keep the
                                // context.
                                unregisterAtPushService(HMApplication.getAppContext());
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(mPackageChangeReceiver, filter);
        }
    }

    /**
     * Handles every reply from the client app: push messages, registration and deregistration
     * results, and abnormal stops. It also owns the retry decision.
     */
    private class RegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(CommonUtils.DEBUGGABLE()){
                Log.d(TAG, "RegisterReceiver.onReceive() action : " + action);
            }
            else{
                Log.d(TAG, "RegisterReceiver.onReceive()");
            }

            // 1000 means no error. Only a RegistrationFail appId or status 1 changes it, and only
            // when the Error extra differs from 1000, so a reply without that extra never triggers
            // a retry.
            int errorCode = 1000;

            if(action.equals(APPID)) {
                String appData = intent.getStringExtra("appData");
                if(mCallbacks != null) {
                    mCallbacks.onMessage(appData);
                }else{
                    Log.d(TAG, "can't call onMessage() Callback, it is null");
                }
            }
            else if (action.equals("com.sec.spp.RegistrationChangedAction")) {
                String appId = intent.getStringExtra("appId");
                if (appId == null) {
                    Log.d(TAG, "appId==null");
                } else if (appId.equals("com.sec.spp.RegistrationFail")) {
                    errorCode = intent.getIntExtra("Error", 1000);
                    if(CommonUtils.DEBUGGABLE()){
                        Log.d(TAG, "PUSH_REGISTRATION_FAIL. appid is default :" + appId);
                    }else{
                        Log.d(TAG, "PUSH_REGISTRATION_FAIL. appid is default");
                    }
                } else if (appId.equals(APPID)) {
                    // A missing status defaults to 1, so such a reply is handled as a registration
                    // failure.
                    int regResult = intent.getIntExtra("com.sec.spp.Status", 1);
                    switch (regResult) {
                        case 0: // registration success
                            String intentRegId = intent.getStringExtra("RegistrationID");
                            if(CommonUtils.DEBUGGABLE()) {
                                Log.d(TAG, "PUSH_REGISTRATION_SUCCESS - intentRegId" + intentRegId);
                            }else{
                                Log.d(TAG, "PUSH_REGISTRATION_SUCCESS - intentRegId");
                            }

                            if(mCallbacks != null) {
                                mCallbacks.onRegisterationComplete(intentRegId);
                            }

                            // Reset all vars
                            mConnectRetryAllowed = false;
                            mIsConnectingNow = false;
                            mRetryCounter = 0;
                            break;

                        case 1: // registration fail
                            errorCode = intent.getIntExtra("Error", 1000);
                            Log.d(TAG, "PUSH_REGISTRATION_FAIL " + errorCode);
                            break;

                        case 2: // deregistration success
                            Log.d(TAG, "PUSH_DEREGISTRATION_SUCCESS");
                            // de-registration from spp client was successfull, clear shared prefs.
                            PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
                            if(mCallbacks != null) {
                                mCallbacks.onUnregisterationComplete(true);
                            }
                            break;

                        case 3: // deregistration fail
                            int deregErrorCode = intent.getIntExtra("Error", 1000);
                            Log.d(TAG, "PUSH_DEREGISTRATION_FAIL " + deregErrorCode);
                            if(mCallbacks != null) {
                                mCallbacks.onUnregisterationComplete(false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (action.equals("com.sec.spp.ServiceAbnormallyStoppedAction")) {
                Log.d(TAG, "SERVICE_ABNORMALLY_STOPPED_ACTION");
                // Nothing to-do in this case yet.
            } else {
                Log.d(TAG, "action unknown " + action);
            }

            // Any reply, including a plain push message, cancels a pending retry or timeout task.
            if (mRetryHandler != null) {
                // stop timer, the spp call gave callback, so we have registered or received error
                mRetryHandler.removeCallbacksAndMessages(null);
            }

            if (errorCode != 1000) {
                if ((mConnectRetryAllowed) && (mRetryCounter < MAX_RETRIES)) {
                    // Delay doubles with each attempt: a counter of 0 gives 1 × 5000 = 5000 ms,
                    // and 3 gives 8 × 5000 = 40000 ms. The counter is advanced only after
                    // scheduling.
                    int timerVal = (1 << mRetryCounter) * START_RETRY_INTERVAL;
                    doRetry(timerVal, context);
                    mRetryCounter++;
                } else {
                    // retry is either not allowed or all retries fail
                    mConnectRetryAllowed = false;
                    mIsConnectingNow = false;
                    mRetryCounter = 0;
                    if(mCallbacks != null) {
                        mCallbacks.onRegisterationComplete("");
                    }
                }
            }
        } // onReceive(Context context, Intent intent)
    }
}
