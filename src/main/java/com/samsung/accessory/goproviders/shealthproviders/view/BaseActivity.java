/*
 * A base activity that closes itself when a local broadcast reports that the gear device
 * disconnected. The receiver is registered with LocalBroadcastManager in onCreate and removed in
 * onDestroy, so subclasses must call through to both super methods to keep the pair balanced.
 */
package com.samsung.accessory.goproviders.shealthproviders.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

public class BaseActivity extends Activity {

    public static final String TAG = "SHealth_Provider - " + BaseActivity.class.getSimpleName();

    /**
     * Any broadcast that matches the filter finishes the owning activity; the intent's content is
     * not read.
     */
    BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            WLOG.d(TAG, " BaseActivity onReceive ");
            BaseActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.action.GEAR_DEVICE_DISCONNECTED_INTERNAL");

        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
    }
}
