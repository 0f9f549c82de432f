package com.samsung.android.esimmanager.subscription.push;

/**
 * Listener for push token events.
 */

public interface OnPushEventListener {

    /**
     * Push token refreshed.
     */
    void onPushTokenRefreshed();

    /**
     * Push token is ready.
     *
     * @param isRegistered the registered
     */
    void onPushTokenReady(boolean isRegistered);
}
