package com.samsung.accessory.saproviders.samessage.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Receives the send requests and sent results of SMS and hands each to SASmsReceiverService with
 * its result code, holding a wake lock until the service has finished that start.
 */
public class SASmsReceiver extends BroadcastReceiver {
    private static final String TAG = "GM/SASmsReceiver";
    private static final Object sStartingServiceSync = new Object();
    private static PowerManager.WakeLock sStartingService;
    private static SASmsReceiver sInstance;

    public static synchronized SASmsReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SASmsReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action = " + intent.getAction());
        intent.setClass(context, SASmsReceiverService.class);
        intent.putExtra("result", getResultCode());
        beginStartingService(context, intent);
    }

    public static void beginStartingService(Context context, Intent intent) {
        synchronized (sStartingServiceSync) {
            if (sStartingService == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SASmsReceiver:StartingService");
                sStartingService.setReferenceCounted(false);
            }
            sStartingService.acquire(60 * 1000L);
            context.startService(intent);
        }
    }

    /** Releases the wake lock once the service has handled its last pending start. */
    public static void finishStartingService(Service service, int startId) {
        synchronized (sStartingServiceSync) {
            if (sStartingService != null && service.stopSelfResult(startId)) {
                sStartingService.release();
            }
        }
    }
}
