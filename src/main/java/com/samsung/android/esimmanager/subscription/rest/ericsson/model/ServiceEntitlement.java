/*
 * Gson fills both fields from one entry of a serviceEntitlements array. entitlementStatus is a
 * plain int, so a missing status reads as 0, which is neither of the entitled codes.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the subscriber is entitled to one service (1000 or 1047 mean entitled).
 */
public class ServiceEntitlement {
    @SerializedName("serviceName")
    private String serviceName;

    @SerializedName("entitlementStatus")
    private int entitlementStatus;

    public String getServiceName() {
        return serviceName;
    }

    public int getEntitlementStatus() {
        return entitlementStatus;
    }

    @Override
    public String toString() {
        return "ServiceEntitlement(serviceName=" + serviceName + ", entitlementStatus=" + entitlementStatus + ")";
    }
}
