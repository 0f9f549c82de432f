package com.samsung.android.hostmanager.pushService;

import android.content.Context;

/**
 * One push backend (GCM or SPP): registration of this phone for the watch's push messages.
 */
public interface PushServiceInterface {
    int getPushServiceType();

    String getAppKey();

    boolean registerAtPushService(Context context, String deviceId, boolean pushAppInstallCheck, boolean isUserAction);

    boolean unregisterAtPushService(Context context);

    void registerCallbacks(Context context, PushServiceCallbacks callbacks);

    void unregisterCallbacks(Context context);

    void invokeRegistrationCompleteCallback(String regId);
}
