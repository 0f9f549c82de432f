/*
 * Reacts to the locale-change broadcast once the device is registered. It refreshes the
 * notification channel where supported and rebuilds the indicator. Any other action is only
 * logged.
 */
package com.welveza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.welveza.ui.notification.XUINotificationManager;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class XDMBroadcastReceiver extends BroadcastReceiver {
    public static final String XCOMMON_INTENT_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        if (context == null) {
            Log.W("Content is null!!");
            return;
        }

        if (intent == null) {
            Log.W("Intent is null!!");
            return;
        }

        action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            Log.W("Action is null!!");
            return;
        }

        Log.D("Receive broadcast meassage:" + action);

        // Broadcasts that arrive before the device is registered in the database are ignored, so
        // no notification work runs for them.
        if (FotaProviderState.isDeviceRegisteredDB() == false) {
            Log.I("Device not registered");
            return;
        }

        if (XCOMMON_INTENT_LOCALE_CHANGED.equals(intent.getAction())) {
            Log.I(XCOMMON_INTENT_LOCALE_CHANGED);
            // Notification channels exist only from Android O, so older versions skip the channel
            // refresh. The indicator is still rebuilt on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                XUINotificationManager.getInstance().xuiUpdateNotificationChannel();
            }
            XUINotificationManager.getInstance().xuiCallBackupIndicator();
        } else {
            Log.I(intent.getAction());
        }
    }
}
