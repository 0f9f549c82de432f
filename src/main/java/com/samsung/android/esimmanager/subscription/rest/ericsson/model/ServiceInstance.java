package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * One service a device is registered for, with the eSIM device it runs on.
 */
public class ServiceInstance {
    @SerializedName("serviceName")
    private String serviceName;

    @SerializedName("esimDevice")
    private EsimDevice esimDevice;

    public String getServiceName() {
        return serviceName;
    }

    public EsimDevice getEsimDevice() {
        return esimDevice;
    }

    @Override
    public String toString() {
        return "ServiceInstance(serviceName=" + serviceName + ", esimDevice=" + esimDevice + ")";
    }
}
