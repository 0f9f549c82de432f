package com.sec.android.fotaagent;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * A receiver of the update client that acts only when the client can work: the update process is
 * up (its database open) and the app may read the phone identity the server knows the device by.
 * The subclass handles the broadcast in onDoReceive with context, intent and action set.
 */
public abstract class PermissionCheckBroadcastReceiver extends BroadcastReceiver {
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    protected Context context;
    protected Intent intent;
    protected String action;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.W("context or intent is null");
            return;
        }
        if (FotaProviderApplication.getContext() == null) {
            Log.W("update client is not initialized");
            return;
        }
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.W("permission not granted: " + permission);
                return;
            }
        }
        this.context = context;
        this.intent = intent;
        this.action = intent.getAction();
        onDoReceive();
    }

    protected abstract void onDoReceive();
}
