/*
 * Gson fills these fields from one entry of a manageService reply list; there is no constructor or
 * setter. An absent number reads as 0 and an absent serviceInstance as null, so a responseCode of
 * 0 can mean the field was missing.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to message 1233: the state of the service on the companion device.
 */
public class ManageServiceResponse {
    @SerializedName("messageId")
    private int messageId;

    @SerializedName("responseCode")
    private int responseCode;

    @SerializedName("serviceInstance")
    private ServiceInstance serviceInstance;

    public int getMessageId() {
        return messageId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    @Override
    public String toString() {
        return "ManageServiceResponse(messageId=" + messageId + ", responseCode=" + responseCode + ", serviceInstance=" + serviceInstance + ")";
    }
}
