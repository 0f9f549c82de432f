/*
 * Gson fills both fields from one entry of a registered-devices reply, matching them by their
 * serialized names. A field absent from the JSON stays null, so check getServiceInstances for null
 * before looping over it.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device registered under the subscriber, with its services.
 */
public class DeviceInstance {
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("serviceInstances")
    private List<ServiceInstance> serviceInstances;

    public String getDeviceId() {
        return deviceId;
    }

    public List<ServiceInstance> getServiceInstances() {
        return serviceInstances;
    }

    @Override
    public String toString() {
        return "DeviceInstance(deviceId=" + deviceId + ", serviceInstances=" + serviceInstances + ")";
    }
}
