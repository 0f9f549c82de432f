/*
 * Declares the telephony queries and SIM authentication that subscription code needs for one SIM
 * slot, so callers depend on this interface.
 */
package com.samsung.android.esimmanager.subscription;

public interface ITelephonyManagerWrapper {

    String getDeviceId();

    String getIccAuthentication(int appType, String authData);

    String getImsiEap();

    String getSubscriberId();

    void setTelephonyManagerWithSlotIndex(int slotIndex);

    int getSimState();

    String getIccid();

    String getGroupIdLevel1();
}
