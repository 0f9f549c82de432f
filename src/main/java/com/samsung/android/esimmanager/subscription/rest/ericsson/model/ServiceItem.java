package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

/**
 * The service a ManageService message is about; termsAccepted is sent only when the user has
 * accepted the carrier's terms.
 */
public class ServiceItem {
    @SerializedName("serviceName")
    private String serviceName;

    @SerializedName("termsAccepted")
    private Boolean termsAccepted;

    public ServiceItem(String serviceName) {
        this.serviceName = serviceName;
    }

    public ServiceItem(String serviceName, boolean termsAccepted) {
        this.serviceName = serviceName;
        this.termsAccepted = termsAccepted;
    }
}
