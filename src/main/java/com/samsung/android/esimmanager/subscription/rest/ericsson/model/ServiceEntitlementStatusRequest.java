/*
 * Builds the body of a serviceEntitlementStatus post. make checks that a token and a device id are
 * present and calls the private constructor. Gson then writes the fixed message id, the token
 * type, the token and the device id.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * Message 1231: which services is the subscriber of this phone entitled to.
 */
public class ServiceEntitlementStatusRequest {
    /**
     * Being final with a constant, the id is always serialized as 1231, and no caller can change
     * it.
     */
    @SerializedName("messageId")
    private final int messageId = 1231;

    @SerializedName("tokenType")
    private int tokenType;

    @SerializedName("token")
    private String token;

    @SerializedName("deviceId")
    private String deviceId;

    private ServiceEntitlementStatusRequest(int tokenType, String token, String deviceId) {
        this.tokenType = tokenType;
        this.token = token;
        this.deviceId = deviceId;
    }

    /**
     * A missing token or device id throws IllegalArgumentException.
     */
    public static ServiceEntitlementStatusRequest make(int tokenType, String token, String deviceId) {
        // tokenType is not checked, so 0 is sent as given.
        if (token == null) throw new IllegalArgumentException("token is null");
        if (deviceId == null) throw new IllegalArgumentException("deviceId is null");
        return new ServiceEntitlementStatusRequest(tokenType, token, deviceId);
    }
}
