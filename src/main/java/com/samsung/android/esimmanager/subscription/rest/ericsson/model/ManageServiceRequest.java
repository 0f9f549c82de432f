/*
 * Builds the body of a manageService post. make checks the values that must be present and then
 * calls the private constructor. Gson writes each field under its serialized name. There are no
 * setters, so a request never changes after it is built.
 */
package com.samsung.android.esimmanager.subscription.rest.ericsson.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A ManageService message: asks for the state of a service on the companion device (EID, IMEI
 * and the profiles it holds), optionally accepting the carrier's terms.
 */
public class ManageServiceRequest {
    /**
     * The caller supplies the message id, unlike the other two requests, where it is fixed.
     */
    @SerializedName("messageId")
    private int messageId;

    @SerializedName("tokenType")
    private int tokenType;

    @SerializedName("token")
    private String token;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("eid")
    private String eid;

    @SerializedName("imei")
    private String imei;

    /**
     * The list is stored as given, so later changes made by the caller show up in the serialized
     * body.
     */
    @SerializedName("installedIccids")
    private List<String> installedIccids;

    @SerializedName("service")
    private ServiceItem service;

    private ManageServiceRequest(int tokenType, String token, int messageId, String deviceId, String eid,
                                 String imei, List<String> installedIccids, ServiceItem service) {
        this.tokenType = tokenType;
        this.token = token;
        this.messageId = messageId;
        this.deviceId = deviceId;
        this.eid = eid;
        this.imei = imei;
        this.installedIccids = installedIccids;
        this.service = service;
    }

    /**
     * A missing token, device id, EID or service throws IllegalArgumentException.
     */
    public static ManageServiceRequest make(int tokenType, String token, int messageId, String deviceId,
                                            String eid, String imei, List<String> installedIccids,
                                            ServiceItem service) {
        // imei and installedIccids are not checked. A null one is left out of the JSON, because
        // the Gson instance used by the client skips null fields. tokenType and messageId pass
        // even when 0.
        if (token == null) throw new IllegalArgumentException("token is null");
        if (deviceId == null) throw new IllegalArgumentException("deviceId is null");
        if (eid == null) throw new IllegalArgumentException("eid is null");
        if (service == null) throw new IllegalArgumentException("service is null");
        return new ManageServiceRequest(tokenType, token, messageId, deviceId, eid, imei, installedIccids, service);
    }
}
