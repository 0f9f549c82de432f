/*
 * Builds the body of a registeredDevices post. make rejects a null token, a null device id, or an
 * EID list that is empty or starts with null, and then calls the private constructor. Gson writes
 * the fields under their serialized names.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Message 1232: the devices registered under the subscriber, filtered by EID.
 */
public class RegisteredDevicesRequest {
    /**
     * A final field with a constant is still written by Gson, so every request carries 1232
     * whatever the caller passes.
     */
    @SerializedName("messageId")
    private final int messageId = 1232;

    @SerializedName("tokenType")
    private int tokenType;

    @SerializedName("token")
    private String token;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("eids")
    private List<String> eids;

    private RegisteredDevicesRequest(int tokenType, String token, String deviceId, List<String> eids) {
        this.tokenType = tokenType;
        this.token = token;
        this.deviceId = deviceId;
        this.eids = eids;
    }

    /**
     * A missing token, device id or EID list throws IllegalArgumentException.
     */
    public static RegisteredDevicesRequest make(int tokenType, String token, String deviceId, List<String> eids) {
        if (token == null) throw new IllegalArgumentException("token is null");
        if (deviceId == null) throw new IllegalArgumentException("deviceId is null");
        // Only the first entry is checked, so a list such as [eid, null] passes and is sent with a
        // JSON null.
        if (eids == null || eids.isEmpty() || eids.get(0) == null) throw new IllegalArgumentException("eid is null");
        return new RegisteredDevicesRequest(tokenType, token, deviceId, eids);
    }
}
