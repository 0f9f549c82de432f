/*
 * Declares a broadcast receiver that holds action and extra name constants and a log tag, but does
 * no work when a broadcast arrives.
 */
package com.samsung.android.gearoplugin.pm.peppermint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PepperMintReceiver extends BroadcastReceiver {
    private static final String ACTION_PACKAGE_REPLACED = "ACTION_PACKAGE_REPLACED";
    private static final String CONNECT_ACTION = "com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED";
    private static final String DATA_EXTRA = "DATA_EXTRA";
    private static final String DISCONNECT_ACTION = "com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED";
    private static final String MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    private static final String PACKAGE_UPDATE = "com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE";
    private static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    /**
     * The log tag is the simple class name with a "PM:" prefix, the same pattern the fragment
     * uses.
     */
    private static final String TAG = ("PM:" + PepperMintReceiver.class.getSimpleName());
    private static final String TOKEN_EXTRA = "TOKEN_EXTRA";

    /**
     * Returns at once; it reads nothing from the intent and makes no call on the context.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
