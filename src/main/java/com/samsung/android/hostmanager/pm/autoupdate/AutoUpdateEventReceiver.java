/*
 * Reacts to any broadcast delivered to it by fetching the auto-update controller from its factory
 * and running one update check; the controller's busy and initialization guards decide whether an
 * update actually starts.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.pm.log.Log;

/**
 * Receives the auto update event and starts an update check.
 */
public class AutoUpdateEventReceiver extends BroadcastReceiver {
    private static final String TAG = "PM:" + AutoUpdateEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive starts");
        IAutoUpdateController controller = AutoUpdateControllerFactory.getInstance();
        controller.checkUpdateApps();
    }
}
