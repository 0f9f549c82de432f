/*
 * Handles the notification acknowledgement broadcast by passing the intent to
 * SAWatchRelay.updateSyncState on a new thread; any other action is logged and ignored.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAWatchRelay;

public class SASapNotiAckReceiver extends BroadcastReceiver {
    public static final String TAG = "GM/SASapNotiAckReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive() : " + action);

        if (!TextUtils.isEmpty(action) && "com.samsung.accessory.intent.action.UPDATE_NOTI_ACK".equals(action)) {
            // A new thread starts for each matching broadcast and nothing waits for it, so
            // onReceive returns at once.
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SAWatchRelay.updateSyncState(context, intent);
                }
            }, "updateSyncState");
            updateThread.start();
        }
    }
}
