/*
 * Gson fills these fields from one entry of a serviceEntitlementStatus reply list. There are no
 * setters, so a caller only reads what the server sent.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to message 1231: the services the subscriber is entitled to.
 */
public class ServiceEntitlementStatusResponse {
    @SerializedName("messageId")
    private int messageId;

    @SerializedName("responseCode")
    private int responseCode;

    /**
     * An absent array stays null instead of becoming empty.
     */
    @SerializedName("serviceEntitlements")
    private List<ServiceEntitlement> serviceEntitlements;

    /**
     * A missing enableNotifications reads as false, the same as an explicit false.
     */
    @SerializedName("enableNotifications")
    private boolean enableNotifications;

    public int getMessageId() {
        return messageId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<ServiceEntitlement> getServiceEntitlements() {
        return serviceEntitlements;
    }

    public boolean isEnableNotifications() {
        return enableNotifications;
    }

    @Override
    public String toString() {
        return "ServiceEntitlementStatusResponse(messageId=" + messageId + ", responseCode=" + responseCode + ", serviceEntitlements=" + serviceEntitlements + ", enableNotifications=" + enableNotifications + ")";
    }
}
