/*
 * Static, process-wide settings and state with no instances: two nonce values, flags, the
 * previousTime timestamp shared with PerformanceLogUtil, and an error reason code. Values live
 * only in memory, so they return to these initial values each time the process starts.
 */
package com.samsung.accessory.goproviders.shealthproviders.util;

public class ShealthProvidersSettingVariables {
    private final static String TAG = "SHealth_Provider - "
            + ShealthProvidersSettingVariables.class.getSimpleName();

    private static long nonce_Num = 0;
    private static long nonceNumWearableMessage = 0;
    public static boolean useSocket = false;
    public static boolean IsUse2waySocket = true;
    public static boolean Performtest = false;
    public static boolean SecureTest = false;

    /**
     * 0 means no previous step; PerformanceLogUtil updates it on each step and clears it in
     * showSummary.
     */
    public static long previousTime = 0;
    public static int syncIndex = 2;
    private static int errorReasonCode = 0;
    private static boolean IsTest = false;

    private ShealthProvidersSettingVariables() {
    }

    public static long getNonce_Num() {
        return nonce_Num;
    }

    public static void setNonce_Num(long tNonce_Num) {
        nonce_Num = tNonce_Num;
    }

    public static long getNonceNumWearableMessage() {
        return nonceNumWearableMessage;
    }

    public static void setNonceNumWearableMessage(long nonceNumWearableMessage) {
        ShealthProvidersSettingVariables.nonceNumWearableMessage = nonceNumWearableMessage;
    }

    public static boolean isIsTest() {
        return IsTest;
    }

    public static int getErrorReasonCode() {
        return errorReasonCode;
    }

    public static void setErrorReasonCode(int errorReasonCode) {
        // Each new code is logged before it is stored.
        WLOG.d(TAG, " SetErrorReasonCode : " + errorReasonCode);
        ShealthProvidersSettingVariables.errorReasonCode = errorReasonCode;
    }
}
