/*
 * Announces an SCS token update by broadcasting a fixed action that only holders of the
 * host-manager access permission receive. The token value is not put in the intent, and a null
 * context skips the broadcast but still logs.
 */
package com.samsung.android.hostmanager.scshandler;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.utils.Log;

public class SCSTokenNotifier {
    private static final String TAG = SCSTokenNotifier.class.getSimpleName();

    public void onReceivedToken(final Context context, String token) {
        Log.d(TAG, "onReceivedToken");

        if (null != context) {
            Intent intent = new Intent("com.samsung.android.hostmanager.SCSTOKEN_UPDATED");
            BroadcastHelper.sendBroadcast(context, intent,
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }

        Log.d(TAG, "notifyReceivedToken ends");
    }
}
