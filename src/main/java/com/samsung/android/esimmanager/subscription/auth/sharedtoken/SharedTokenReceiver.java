/*
 * Receives a broadcast that carries a token string, saves it under the shared-token preference key
 * when preferences are available, and forwards it to the handler given at construction. The caller
 * registers the receiver with the filter from getIntentFilter, which matches only the one action.
 */
package com.samsung.android.esimmanager.subscription.auth.sharedtoken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * Takes an entitlement token another app shares (action SHARED_TOKEN, extra "token"), keeps it
 * and hands it to the auth handler as message 61.
 */
public class SharedTokenReceiver extends BroadcastReceiver {
    public static final String ACTION_SHARED_TOKEN = "com.samsung.android.esimmanager.action.SHARED_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private final Handler mAuthHandler;

    public SharedTokenReceiver(Handler authHandler) {
        mAuthHandler = authHandler;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_SHARED_TOKEN);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        // A missing or empty extra ends here, so nothing is stored and the handler gets no
        // message.
        if (TextUtils.isEmpty(token)) {
            SubsLog.d("SharedTokenReceiver - no token");
            return;
        }
        if (PreferenceHelper.getSSharedPreferences() != null) {
            PreferenceHelper.getSSharedPreferences().edit().putString(SharedTokenHelper.PREF_SHARED_TOKEN, token).apply();
        }
        // This is sent even when no preferences exist, so the token still reaches the auth handler
        // without being saved.
        mAuthHandler.obtainMessage(61, token).sendToTarget();
    }
}
