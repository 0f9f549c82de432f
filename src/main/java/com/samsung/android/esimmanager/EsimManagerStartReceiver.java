package com.samsung.android.esimmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The host manager asks for the eSIM manager (action esim.START) when it has an eSIM request and
 * no eSIM listener yet: the listener starts the engine and registers.
 */
public class EsimManagerStartReceiver extends BroadcastReceiver {
    public static final String ACTION_START = "com.samsung.android.gearoplugin.esim.START";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            EsimManagerHMListener.getInstance().connect(context);
        }
    }
}
