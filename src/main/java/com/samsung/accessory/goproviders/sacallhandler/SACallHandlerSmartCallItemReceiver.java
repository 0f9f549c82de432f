/*
 * Receives the smart-call-item update broadcast, reads the name and number extras and hands both
 * to SACallHandlerService.setSmartCallItem; intents with any other action are ignored.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SACallHandlerSmartCallItemReceiver extends BroadcastReceiver {
    private static final String TAG = SACallHandlerSmartCallItemReceiver.class.getSimpleName();
    public static final String ACTION_SMART_CALL_ITEM = "com.samsung.accessory.callhandlerprovider.UPDATE_SMART_CALL_ITEM";
    /**
     * Static fields keep the last received values for the process; they start empty but each
     * matching broadcast overwrites both.
     */
    private static String mSmartCallName = "";
    private static String mSmartCallNumber = "";

    @Override
    public void onReceive(Context context, Intent intent){
        if (ACTION_SMART_CALL_ITEM.equals(intent.getAction())) {
            Log.i(TAG, "CallBroadcastReceiver ACTION_SMART_CALL_ITEM");
            // getStringExtra returns null when an extra is absent, so a null name or number can
            // reach the service.
            mSmartCallName = intent.getStringExtra("SMART_CALL_NAME");
            mSmartCallNumber = intent.getStringExtra("SMART_CALL_NUMBER");

            SACallHandlerService.setSmartCallItem(mSmartCallName, mSmartCallNumber);
        }
    }
}
