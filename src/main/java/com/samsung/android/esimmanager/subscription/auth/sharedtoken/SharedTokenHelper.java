package com.samsung.android.esimmanager.subscription.auth.sharedtoken;

import android.content.Context;

import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;

/**
 * The entitlement token another app on the phone shared with us (SharedTokenReceiver keeps the
 * last one), if any.
 */
public class SharedTokenHelper {
    public static final String PREF_SHARED_TOKEN = "SHARED_TOKEN";

    private final Context mContext;

    public SharedTokenHelper(Context context) {
        mContext = context;
    }

    public String getSharedToken() {
        return PreferenceHelper.getSSharedPreferences() == null ? null
                : PreferenceHelper.getSSharedPreferences().getString(PREF_SHARED_TOKEN, null);
    }
}
