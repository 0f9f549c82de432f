/*
 * Each incoming intent fetches an FCM token from FirebaseInstanceId and logs the result. It then
 * broadcasts a REGISTRATION_COMPLETE intent carrying that token, with a permission string. The
 * token text is logged only on eng builds.
 */
package com.samsung.android.pushHandler;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

// for FCM
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "[PUSH]" + RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    private boolean isEngBuild() {
        return Build.TYPE.equals("eng");
    }

    /**
     * A NoSuchMethodError is logged and counted as a non-eng build, so the token is then left out
     * of the log.
     */
    private boolean isEngBuildSafely() {
        boolean IS_ENG_BUILD = false;
        try {
            IS_ENG_BUILD = isEngBuild();
        } catch (NoSuchMethodError ex) {
            Log.v(TAG, "" + ex);
        }
        return IS_ENG_BUILD;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // This stays null if getToken throws, and the broadcast still sends it.
        String token = null;

        try {
            token = FirebaseInstanceId.getInstance().getToken("SENDER_ID_PLACEHOLDER", "FCM");

            if (isEngBuildSafely()) {
                Log.d(TAG, "get push token is done successfully : " + token);
            } else {
                Log.d(TAG, "get push token is done successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "fail to get Registration id, exception occured");
        }

        // FCM token is broadcast as an intent
        Intent sendToken = new Intent("REGISTRATION_COMPLETE");
        sendToken.putExtra("TOKEN_EXTRA", token);
        // This broadcast is sent whether the token fetch succeeded or failed.
        BroadcastHelper.sendBroadcast(getApplicationContext(), sendToken,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
    }
}
