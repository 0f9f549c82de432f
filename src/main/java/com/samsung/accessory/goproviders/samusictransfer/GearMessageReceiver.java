/*
 * Turns local broadcasts about low memory, failed transfers, duplicate tracks and auto transfer
 * into AlertDialogFragment dialogs on the given activity. As a lifecycle observer it registers
 * itself with the local broadcast manager when the activity is created and unregisters when the
 * activity is destroyed, so it listens only while it is added to a dispatcher such as
 * BaseActivity's. Each dialog is shown with the broadcast action as its fragment tag, and the
 * intent's extras become the dialog's arguments.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class GearMessageReceiver extends BroadcastReceiver implements ActivityLifeCycleCallbacks {

    private static final String TAG = GearMessageReceiver.class.getSimpleName();

    /**
     * Activity whose fragment manager hosts the dialogs; it is held for the whole life of the
     * receiver.
     */
    private final Activity mActivity;

    public GearMessageReceiver(Activity activity) {
        mActivity = activity;
    }

    /**
     * Lists the five actions handled; each one is also used as the tag of the dialog it shows.
     */
    private final static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_auto_dialog");
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_manual_dialog");
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog");
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog");
        intentFilter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog");
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        String action = intent.getAction();
        iLog.d(TAG, "onReceive action: " + action);
        // A dialog is skipped when one with the same action tag already exists, except for
        // duplicate-track, which is shown for every broadcast; e.g. two failed broadcasts give one
        // dialog, while two duplicate-track broadcasts give two.
        if (action != null && (fragmentManager.findFragmentByTag(action) == null
                || "com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog".equals(action))) {
            AlertDialogFragment.newInstance(intent.getExtras()).show(fragmentManager, action);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        iLog.d(TAG, "onActivityCreated");
        // Uses the application context so that registration and unregistration reach the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(this, getIntentFilter());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @Nullable Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        iLog.d(TAG, "onActivityDestroyed");
        // Undoes the registration made in onActivityCreated; the other lifecycle hooks have no
        // work to do.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(GearMessageReceiver.this);
    }
}
