/*
 * Fetches a push token for a sender id and reports the outcome as an app-only broadcast.
 * onStartCommand reads the sender id and registration type on the main thread. It then hands the
 * blocking token fetch to a new worker thread, which builds either a ready or a not-ready intent.
 * That thread sends the broadcast and stops the service. No state is kept between starts, so
 * several starts may run at once, each on its own thread.
 */
package com.samsung.android.esimmanager.subscription.push.esgcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * Gets a push token for the entitlement server's sender id (SENDERID_EXTRA) from the push
 * service, off the main thread, and broadcasts ESGCM_TOKEN_READY with it, or ESGCM_TOKEN_NOT_READY
 * with the error. The registration type (esgcm_registration_type) is passed back unchanged.
 */
public class EsGcmRegistrationService extends Service {
    private static final String ACTION_TOKEN_READY = "com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_READY";
    private static final String ACTION_TOKEN_NOT_READY = "com.samsung.android.esimmanager.subscription.push.ESGCM_TOKEN_NOT_READY";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Without an intent there is no sender id to use, so this start is stopped at once and no
        // broadcast is sent.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String senderId = intent.getStringExtra("SENDERID_EXTRA");
        // A missing registration type reads as 0, and that 0 is what the broadcast carries back.
        final int registrationType = intent.getIntExtra("esgcm_registration_type", 0);
        // getToken blocks on network I/O, which must not run on the main thread that calls
        // onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result;
                try {
                    // An empty or missing sender id skips the fetch, so it ends in the EMPTY_TOKEN
                    // broadcast just as an empty token would.
                    String token = TextUtils.isEmpty(senderId) ? null
                            : FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                    if (TextUtils.isEmpty(token)) {
                        result = new Intent(ACTION_TOKEN_NOT_READY);
                        result.putExtra("esgcm_error", "EMPTY_TOKEN");
                    } else {
                        result = new Intent(ACTION_TOKEN_READY);
                        result.putExtra("esgcm_token", token);
                    }
                } catch (Exception e) {
                    SubsLog.d("push token failed : " + e.getMessage());
                    // Any exception from the fetch, whatever its cause, is reported the same way
                    // as SERVICE_NOT_AVAILABLE.
                    result = new Intent(ACTION_TOKEN_NOT_READY);
                    result.putExtra("esgcm_error", "SERVICE_NOT_AVAILABLE");
                }
                // setPackage limits delivery to receivers inside this app.
                result.setPackage(getPackageName());
                result.putExtra("SENDERID_EXTRA", senderId);
                result.putExtra("esgcm_registration_type", registrationType);
                sendBroadcast(result);
                // Stopping with this start's id means a later start whose fetch is still running
                // is not ended by this one.
                stopSelf(startId);
            }
        }, "EsGcmRegistration").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
