/*
 * Builds the ManageService request. make fills the shared parameters through a Builder that has
 * already named the operation, builds, and then sets four extra fields directly on the result.
 * Validation runs in two stages: first the generic isValid, then a check that the service name is
 * present. toMap later sends each non-null field under its name and joins the ICCID list into one
 * comma-separated value.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * ManageService: the state of one companion service (for example SharedNumber) on the watch.
 */
public final class ManageServiceRequest extends EsGenericRequest {
    /**
     * An Integer filled from an int argument, so it is never null and is always sent, even when it
     * is 0.
     */
    private Integer operation_type;
    /**
     * toMap joins the list with commas, for example ["a","b"] becomes "a,b". An empty or null list
     * is left out.
     */
    private List<String> companion_terminal_iccid;
    private String companion_terminal_eid;
    private String companion_device_service;

    private ManageServiceRequest(Builder builder) {
        super(builder);
    }

    /**
     * Unlike ManageSubscriptionRequest.make, vers comes before operation_type here, so callers
     * must follow each method's own argument order.
     */
    public static ManageServiceRequest make(int vers, int operation_type, @Nullable String terminal_id, String subscription_id,
                                  String terminal_iccid, String terminal_imsieapbase64,
                                  @Nullable String companion_terminal_id, List<String> companion_terminal_iccid,
                                  String companion_terminal_eid, String companion_device_service,
                                  String companion_terminal_model, String companion_terminal_sw_version,
                                  @Nullable String token) throws IllegalArgumentException {
        Builder builder = new Builder();
        builder.setApp("CompanionDevice")
                .setTerminalVendor(Build.MANUFACTURER)
                .setTerminalModel(Build.MODEL)
                .setTerminalSwVersion(Build.VERSION.RELEASE)
                .setVers(vers)
                .setTerminalId(terminal_id)
                .setSubscriptionId(subscription_id)
                .setTerminalIccid(terminal_iccid)
                .setTerminalImsiEapBase64(terminal_imsieapbase64)
                .setCompanionTerminalId(companion_terminal_id)
                .setCompanionTerminalModel(companion_terminal_model)
                .setCompanionTerminalSwVersion(companion_terminal_sw_version)
                .setToken(token);
        ManageServiceRequest request = builder.build();
        request.operation_type = operation_type;
        request.companion_terminal_iccid = companion_terminal_iccid;
        request.companion_terminal_eid = companion_terminal_eid;
        request.companion_device_service = companion_device_service;
        // The generic check runs first, so a request missing both its token and its service
        // reports the token.
        request.isValid();
        // The only extra field that is required. operation_type, the EID and the ICCID list are
        // accepted as given.
        if (companion_device_service == null) {
            throw new IllegalArgumentException("companion_device_service is null");
        }
        return request;
    }

    public static final class Builder extends EsGenericRequest.Builder<Builder> {
        public Builder() {
            this.setOperation("ManageService");
        }

        @Override
        public ManageServiceRequest build() {
            return new ManageServiceRequest(this);
        }
    }
}
