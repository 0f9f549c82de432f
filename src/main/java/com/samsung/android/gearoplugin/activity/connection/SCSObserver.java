package com.samsung.android.gearoplugin.activity.connection;

/**
 * Listener of SCSSubscriber: told each time a new access token for the cloud service is received.
 */
public interface SCSObserver {
    void onReceivedToken(String token);
}
