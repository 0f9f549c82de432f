/*
 * Handles push token refresh broadcasts. When the database says the device is registered, either
 * refresh action triggers a push id update through ProcessRegister. When it is not registered, the
 * same actions are logged and ignored. The action field comes from the parent receiver, and any
 * other action is logged as not acceptable.
 */
package com.sec.android.fotaagent;

import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class PushTokenRefreshReceiver extends PermissionCheckBroadcastReceiver {

    @Override
    protected void onDoReceive() {
        Log.D("Receive broadcast message:" + action);

        if (!FotaProviderState.isDeviceRegisteredDB()) {
            Log.I("Device is not registered...");
            // Both refresh actions share one case by fall-through. A null action maps to "null"
            // and lands in default.
            switch (String.valueOf(action)) {
                case "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN":
                case "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH":
                    Log.I("FCM push token is replaced but device is not registered, so ignored");
                    break;
                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        } else {
            Log.I("Device is registered...");
            switch (String.valueOf(action)) {
                case "com.samsung.android.hostmanager.action.FORCE_REFRESH_PUSH_TOKEN":
                case "com.samsung.android.hostmanager.ALL_PUSH_TOKEN_REFRESH":
                    Log.I("FCM push token is replaced, so update push id");
                    new ProcessRegister().updatePushId();
                    break;
                default:
                    Log.W("not acceptable intent, do nothing");
                    break;
            }
        }
    }
}
