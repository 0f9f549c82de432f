/*
 * Sends intents as broadcasts to one of two hard-coded packages, chosen by a signature check from
 * WearableMessageLibSignatureCheckerLib, using the application context held in
 * WearableMessageLibVariables. One shared instance records the time of the last broadcast actually
 * sent. requestNonce reads that time to skip a nonce request that comes within 500 ms of that
 * broadcast. Both public send overloads and requestNonce pass through broadcastData.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

class WearableMessageLibBroadcastManager {
    private final static String TAG = "WMLibBroadcastManager";

    private static WearableMessageLibBroadcastManager mBroadcastManager = null;

    private static final String SAMPLE_PACKAGENAME = "com.example.pocServerSocket";

    /**
     * Stays 0 until a broadcast goes out; it is updated only when broadcastData actually sends.
     */
    private long mIsLastSendBrTime = 0;

    private WearableMessageLibBroadcastManager() { }

    public static WearableMessageLibBroadcastManager getInstance() {
        if (mBroadcastManager == null) {
            mBroadcastManager = new WearableMessageLibBroadcastManager();
        }
        return mBroadcastManager;
    }

    private void broadcastData(Intent intent) {
        Log.d(TAG, " sendDataToSHealthExternal");
        Context appContext = WearableMessageLibVariables.getAppContext();
        // Without a context or an action the intent cannot be addressed, so it is dropped with
        // only a log line.
        if (appContext == null || intent.getAction() == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] appContext or getAction is null!");
            return;
        }

        final PackageManager packageMgr = appContext.getPackageManager();
        if (packageMgr == null) {
            Log.e(TAG, "[WEARABLEMSGLIB_FLOW] packageMgr is null!");
            return;
        }

        PackageInfo pInfo = null;
        try {
            pInfo = packageMgr.getPackageInfo(SAMPLE_PACKAGENAME, 0);
            Log.d(TAG, " sample package existed");
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
            Log.d(TAG, " sample package not existed");
        }

        boolean isMatched = false;
        String foundPackageName = null;
        // The sample package is used only when it is installed and passes the signature check.
        // Otherwise the second package is tried, and the intent is sent only if that package
        // passes its check.
        if (pInfo != null && WearableMessageLibSignatureCheckerLib.checkSignature(appContext, SAMPLE_PACKAGENAME)) {
            isMatched = true;
            foundPackageName = SAMPLE_PACKAGENAME;
        } else {
            isMatched = WearableMessageLibSignatureCheckerLib.checkSignature(appContext, "com.sec.android.app.shealth");
            foundPackageName = "com.sec.android.app.shealth";
        }

        if (isMatched) {
            // Setting the package makes the broadcast explicit, so only the matched package
            // receives it.
            intent.setPackage(foundPackageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Lets the broadcast reach the target even while that app is in the stopped state;
                // the flag is only added from API 12.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            mIsLastSendBrTime = System.currentTimeMillis();
            appContext.sendBroadcast(intent);
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] sendbroadcast to SHealth : " + intent.getAction());
        } else {
            Log.d(TAG, "[WEARABLEMSGLIB_FLOW] signature false");
        }
    }

    public void sendDataToSHealth(Intent intent) {
        Log.d(TAG, " sendDataToSHealth(intent)");

        broadcastData(intent);
    }

    public void sendDataToSHealth(String actio) {
        Log.d(TAG, " sendDataToSHealth(actio)");

        Intent intent = new Intent(actio);
        broadcastData(intent);
    }

    public void requestNonce() {
        long currentTime = System.currentTimeMillis();
        // Skips the request when the last sent broadcast is less than 500 ms old: last 1000 and
        // now 1300 skips, while now 1600 sends. A last time of 0, or one not earlier than now,
        // lets the request through.
        if (mIsLastSendBrTime < currentTime && currentTime - mIsLastSendBrTime < 500) {
            Log.d(TAG, " Already send BR. mIsLastSendBrTime : " + mIsLastSendBrTime + ", Current time : " + currentTime);
            return;
        }

        Log.d(TAG, " requestNonce device : " + WearableMessageLibVariables.getDeviceType());

        String action = "com.samsung.provider.shealth.REMOTE_REQ_NONCE";
        Intent noncerequest = new Intent(action);
        // The device type goes into the intent as an Integer extra.
        noncerequest.putExtra("EXTRA_DEVICE_TYPE", Integer.valueOf(WearableMessageLibVariables.getDeviceType()));

        broadcastData(noncerequest);
    }
}
