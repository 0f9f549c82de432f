/*
 * Requests a push registration token by starting RegistrationIntentService, then waits for the
 * result on a receiver registered at runtime. The receiver passes tokens and incoming messages to
 * the PushServiceCallbacks set by registerCallbacks. A REGISTRATION_COMPLETE broadcast with a
 * missing or empty token schedules back-off retries on a main-looper Handler while retries are
 * allowed, and reports an empty string once they run out. The public methods and the receiver
 * share mIsConnectingNow, mRetryCounter and mConnectRetryAllowed: registerAtPushService sets them,
 * and a good token, exhausted retries or unregisterAtPushService resets them.
 */
package com.samsung.android.hostmanager.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.pushHandler.RegistrationIntentService;

class GCMPush implements PushServiceInterface {

    private static final String TAG = "[PUSH]" + GCMPush.class.getSimpleName();

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private PushServiceCallbacks mCallbacks;
    /**
     * Taken from isUserAction when a fresh registration starts. When false, the first empty token
     * ends the attempt and reports an empty id instead of retrying.
     */
    private boolean mConnectRetryAllowed = false;
    private Handler mRetryHandler = null;
    /**
     * Exponent for the next back-off delay. It goes up by one after each scheduled retry and
     * returns to 0 when an attempt ends.
     */
    private int mRetryCounter = 0;
    /**
     * True from the start of a registration until it succeeds, gives up or is unregistered. While
     * it is true, another registerAtPushService call schedules a retry instead of starting the
     * service again.
     */
    private boolean mIsConnectingNow = false;

    private static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";

    private static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    private static final String TOKEN_EXTRA = "TOKEN_EXTRA";
    private static final String DATA_EXTRA = "DATA_EXTRA";
    private static final String FOTA_GCM_REGID_COMPLETE = "com.samsung.android.hostmanager.action.FOTA_GCM_REGID_COMPLETE";
    private static final int MAX_RETRIES = 5;
    // base interval for the exponential back off
    private static final int START_RETRY_INTERVAL = 5000;

    @Override
    public int getPushServiceType() {
        // Equals PushService.GCM_PUSH_SERVICE, so getServiceType() comparisons identify this
        // backend.
        return 3;
    }

    @Override
    public String getAppKey() {
        return SENDER_ID;
    }

    @Override
    public void registerCallbacks(Context applicationContext, PushServiceCallbacks callbacks) {
        // The receiver is created only once, so a repeated call keeps the existing registration
        // and only swaps the callbacks.
        initBroadcastReceiver(applicationContext);
        this.mCallbacks = callbacks;
    }

    @Override
    public void unregisterCallbacks(Context applicationContext) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "unregisterCallbacks()");

        if (mRegistrationBroadcastReceiver != null) {
            applicationContext.unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
        }

        // Nulling the receiver lets a later initBroadcastReceiver register a new one; otherwise
        // its null check would skip registration after the unregister above. Nulling the handler
        // makes doRetry build a fresh one.
        mRegistrationBroadcastReceiver = null;
        mIsConnectingNow = false;
        this.mCallbacks = null;
        this.mRetryHandler = null;
    }

    @Override
    public void invokeRegistrationCompleteCallback(String pushRegId) {
        if (mCallbacks != null) {
            this.mCallbacks.onRegisterationComplete(pushRegId);
        }
    }

    @Override
    public boolean registerAtPushService(Context applicationContext, final String deviceId, boolean pushAppInstallCheck, boolean isUserAction) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "registerAtPushService() mIsConnectingNow " + mIsConnectingNow);

        if (applicationContext != null) {
            if(!mIsConnectingNow) {
                initBroadcastReceiver(applicationContext);
                mIsConnectingNow = true;
                mConnectRetryAllowed = isUserAction;

                Intent intent = new Intent(applicationContext, RegistrationIntentService.class);
                ServiceHelper.startService(applicationContext, intent);
            } else {
                // A registration already in progress is not restarted. Instead one retry is
                // scheduled after START_RETRY_INTERVAL (5000 ms), and the counter is set to 1, so
                // the next empty token waits (1 << 1) * 5000 = 10000 ms.
                mRetryCounter = 1;
                doRetry(START_RETRY_INTERVAL, applicationContext);
            }
        }

        return true;
    }

    @Override
    public boolean unregisterAtPushService(Context applicationContext) {
        mIsConnectingNow = false;
        mConnectRetryAllowed = false;
        mRetryCounter = 0;
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
        }
        if (mCallbacks != null) {
            mCallbacks.onUnregisterationComplete(true);
        }

        // Only in-memory attempt state is reset, and success is reported to the callbacks. The
        // return value is false in every case.
        return false;
    }

    private void initBroadcastReceiver(Context applicationContext) {
        // The null check stops the same receiver from being registered twice.
        if (mRegistrationBroadcastReceiver == null) {
            mRegistrationBroadcastReceiver = new RegistrationBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(REGISTRATION_COMPLETE);
            intentFilter.addAction(MESSAGE_RECEIVED);
            intentFilter.addAction("com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN");
            // Because a permission is passed, only senders holding ACCESS_UNIFIED_HOST_MANAGER can
            // deliver these actions to the receiver.
            applicationContext.registerReceiver(mRegistrationBroadcastReceiver,
                    intentFilter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        }
    }

    private class RegistrationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "RegistrationBroadcastReceiver.onReceive() Action " + action);

            switch (action) {
                case REGISTRATION_COMPLETE:
                    final String token = intent.getStringExtra(TOKEN_EXTRA);
                    if (CommonUtils.DEBUGGABLE()) {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RegistrationBroadcastReceiver.onReceive() token : " + token);
                    } else {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RegistrationBroadcastReceiver.onReceive() registration complete");
                    }
                    if (token == null || token.isEmpty()) {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RegistrationBroadcastReceiver.onReceive() fail to get");
                        if (mConnectRetryAllowed && mRetryCounter < MAX_RETRIES) {
                            // Each failure doubles the delay. With the counter starting at 0, the
                            // waits are 5, 10, 20, 40 and 80 seconds. The sixth empty token
                            // (counter 5) falls through to the give-up branch.
                            doRetry((1 << mRetryCounter) * START_RETRY_INTERVAL, context);
                            ++mRetryCounter;
                        } else{
                            // Giving up resets all attempt state and sends an empty string through
                            // onRegisterationComplete, so the callbacks still learn that the
                            // attempt ended.
                            mConnectRetryAllowed = false;
                            mIsConnectingNow = false;
                            mRetryCounter  = 0;
                            if(mCallbacks != null)
                                mCallbacks.onRegisterationComplete("");
                        }
                    } else {
                        // A pending retry is cancelled first, so a delivered token is not followed
                        // by another service start.
                        if (mRetryHandler != null) {
                            mRetryHandler.removeCallbacksAndMessages(null);
                        }
                        if (mCallbacks != null) {
                            mCallbacks.onRegisterationComplete(token);
                        }
                        mIsConnectingNow = false;
                        mRetryCounter = 0;
                    }
                    break;

                case MESSAGE_RECEIVED:
                    String message = intent.getStringExtra(DATA_EXTRA);
                    if (mCallbacks != null) {
                        mCallbacks.onMessage(message);
                    }
                    break;
                // Requests a new token without touching the retry counter or mIsConnectingNow.
                case "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN":
                    Intent tokenIntent = new Intent(context, RegistrationIntentService.class);
                    context.startService(tokenIntent);
                    break;
            }
        }
    }

    private void doRetry(long retryTimer, Context context) {
        Log.d(TAG, "doRetry() time : " + retryTimer);
        if (mRetryHandler == null) {
            mRetryHandler = new Handler(Looper.getMainLooper());
        }

        // Only one retry is ever pending: any RetryTask scheduled earlier is dropped before the
        // new one is posted.
        mRetryHandler.removeCallbacksAndMessages(null);

        mRetryHandler.postDelayed(new RetryTask(context), retryTimer);

    }

    /**
     * Static, so it holds only the Context passed in and not the enclosing GCMPush. Each run
     * starts RegistrationIntentService the same way registerAtPushService does.
     */
    private static class RetryTask implements Runnable {
        private Context context = null;

        public RetryTask(Context context) {
            this.context = context;
        }
        @Override
        public void run() {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            ServiceHelper.startService(context, intent);
        }
    }
}
