package com.samsung.android.hostmanager.pm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.pm.log.Log;

/**
 * A log collection asks for the package manager's in-memory log: it is written to its file.
 */
public class PMSMLogReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + PMSMLogReceiver.class.getSimpleName();
    public static final String MGR_SMLOG_REQUEST = "com.samsung.android.hostmanager.pm.MGR_SMLOG_REQUEST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MGR_SMLOG_REQUEST.equals(intent.getAction())) {
            Log.d(TAG, "write package manager log");
            Log.filedump();
        }
    }
}
