/*
 * Static holder, so the values are process-wide and shared by every library class that reads them.
 * No locking is used, so a reader sees whatever the last setter stored, and the setters overwrite
 * without checks.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

import android.content.Context;

/**
 * Values shared by the wearable message library: the caller's context, the nonce that names the
 * health app's socket, the device type and the protocol version.
 */
class WearableMessageLibVariables {
    private static final String LIB_VERSION = "1.0.0";

    private static Context sAppContext = null;
    /**
     * 0 means no nonce yet; in that case WearableMessageLibSocketManager.initializeSocket asks the
     * health app for one by broadcast instead of opening a socket.
     */
    private static long sNonceNumber = 0;
    private static String sDeviceType = null;
    private static double sVersion = 0;

    private WearableMessageLibVariables() {
    }

    static String getmLibVersion() {
        return LIB_VERSION;
    }

    static Context getAppContext() {
        return sAppContext;
    }

    static void setAppContext(Context context) {
        // Prefers the application context, so the stored reference is not tied to the passed
        // component's lifetime; a null context throws NullPointerException here.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static long getNonceNumber() {
        return sNonceNumber;
    }

    static void setNonceNumber(long nonce) {
        sNonceNumber = nonce;
    }

    static String getDeviceType() {
        return sDeviceType;
    }

    static void setDeviceType(String deviceType) {
        sDeviceType = deviceType;
    }

    static double getVersion() {
        return sVersion;
    }

    static void setVersion(double version) {
        sVersion = version;
    }
}
