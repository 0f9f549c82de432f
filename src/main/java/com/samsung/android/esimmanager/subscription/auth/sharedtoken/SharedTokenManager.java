/*
 * Holds a receiver that reports to the given auth handler and a helper that reads the shared
 * token, both created once in the constructor. Registering and unregistering should be paired on
 * the stored context, since Android throws IllegalArgumentException when unregistering a receiver
 * that is not registered.
 */
package com.samsung.android.esimmanager.subscription.auth.sharedtoken;

import android.content.Context;
import android.os.Handler;

public class SharedTokenManager {
    private SharedTokenReceiver mSharedTokenReceiver;
    private SharedTokenHelper mSharedTokenHelper;
    private Context mContext;

    public SharedTokenManager(Context context, Handler authHandler) {
        mContext = context;
        mSharedTokenReceiver = new SharedTokenReceiver(authHandler);
        mSharedTokenHelper = new SharedTokenHelper(context);
    }

    public String getSharedToken() {
        return mSharedTokenHelper.getSharedToken();
    }

    public void registerSharedTokenReceiver() {
        mContext.registerReceiver(mSharedTokenReceiver, mSharedTokenReceiver.getIntentFilter());
    }

    public void unregisterSharedTokenReceiver() {
        mContext.unregisterReceiver(mSharedTokenReceiver);
    }
}
