/*
 * Builds the ManageSubscription request. make sets the shared parameters on a Builder that already
 * carries the operation name, builds, writes operation_type, the companion EID and the ICCID list
 * onto the result, then validates. The generic checks run before the operation_type check. toMap
 * then sends non-null fields by name, with the list joined by commas.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * ManageSubscription: subscribe the watch, change or end its subscription (operation_type 0, 2,
 * 1).
 */
public final class ManageSubscriptionRequest extends EsGenericRequest {
    /**
     * Always non-null because it comes from an int, so it is always sent.
     */
    private Integer operation_type;
    private String companion_terminal_eid;
    /**
     * Sent as one comma-separated value, for example ["a","b"] becomes "a,b". An empty list is
     * left out.
     */
    private List<String> companion_terminal_iccid;

    private ManageSubscriptionRequest(Builder builder) {
        super(builder);
    }

    /**
     * operation_type comes first here, before vers, which is the reverse of
     * ManageServiceRequest.make.
     */
    public static ManageSubscriptionRequest make(int operation_type, int vers, @Nullable String terminal_id, String subscription_id, String terminal_iccid,
                                  String terminal_imsieapbase64, @Nullable String companion_terminal_id,
                                  String companion_terminal_eid, List<String> companion_terminal_iccid,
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
        // The extra fields are written after build because the generic Builder has no setters for
        // them.
        ManageSubscriptionRequest request = builder.build();
        request.operation_type = operation_type;
        request.companion_terminal_eid = companion_terminal_eid;
        request.companion_terminal_iccid = companion_terminal_iccid;
        request.isValid();
        // Rejects only negative values: 3 or any other number passes.
        if (operation_type < 0) {
            throw new IllegalArgumentException("operation_type is " + operation_type);
        }
        return request;
    }

    public static final class Builder extends EsGenericRequest.Builder<Builder> {
        public Builder() {
            this.setOperation("ManageSubscription");
        }

        @Override
        public ManageSubscriptionRequest build() {
            return new ManageSubscriptionRequest(this);
        }
    }
}
