/*
 * Gson fills these fields from one entry of a registered-devices reply list. An absent
 * responseCode reads as 0, and an absent deviceInfos reads as null rather than an empty list, so
 * check it before looping over the devices.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to message 1232: the subscriber's registered devices.
 */
public class RegisteredDevicesResponse {
    @SerializedName("messageId")
    private int messageId;

    @SerializedName("responseCode")
    private int responseCode;

    @SerializedName("deviceInfos")
    private List<DeviceInstance> deviceInfos;

    public int getMessageId() {
        return messageId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<DeviceInstance> getDeviceInfos() {
        return deviceInfos;
    }

    @Override
    public String toString() {
        return "RegisteredDevicesResponse(messageId=" + messageId + ", responseCode=" + responseCode + ", deviceInfos=" + deviceInfos + ")";
    }
}
