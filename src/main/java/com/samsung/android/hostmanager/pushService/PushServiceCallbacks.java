package com.samsung.android.hostmanager.pushService;

/**
 * Receives the results of a push backend: the registration id (empty when registration failed),
 * the end of unregistration, and push messages.
 */
public interface PushServiceCallbacks {
    void onRegisterationComplete(String regId);

    void onUnregisterationComplete(boolean success);

    void onMessage(String message);
}
