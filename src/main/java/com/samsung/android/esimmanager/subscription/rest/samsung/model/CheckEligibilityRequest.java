/*
 * Builds the CheckEligibility request through the same path as the other ES requests. make sets
 * the shared parameters on a Builder whose constructor has already named the operation, builds,
 * then writes the one extra field and validates. RequestBase.toMap later turns the non-null fields
 * into query parameters, so the extra field goes out as notif_token when it is set.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

/**
 * CheckEligibility: may the watch have its own line with this subscriber.
 */
public final class CheckEligibilityRequest extends EsGenericRequest {
    /**
     * Set after build because the generic Builder has no setter for it. Being a String, it is
     * simply left out of the request when null.
     */
    private String notif_token;

    private CheckEligibilityRequest(Builder builder) {
        super(builder);
    }

    public static CheckEligibilityRequest make(int vers, @Nullable String terminal_id, String subscription_id, String terminal_iccid,
                                  String terminal_imsieapbase64, @Nullable String companion_terminal_id,
                                  String companion_terminal_model, String companion_terminal_sw_version,
                                  @Nullable String token, String notif_token) throws IllegalArgumentException {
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
        // The request holds its own copy of the Builder's values, so the field written next does
        // not pass through the Builder.
        CheckEligibilityRequest request = builder.build();
        request.notif_token = notif_token;
        // Throws IllegalArgumentException for a null terminal id, companion id or token, or for
        // vers at or below 0. notif_token is not checked.
        request.isValid();

        return request;
    }

    public static final class Builder extends EsGenericRequest.Builder<Builder> {
        public Builder() {
            // The operation name is fixed in the constructor, so every request built by this
            // Builder is a CheckEligibility one.
            this.setOperation("CheckEligibility");
        }

        @Override
        public CheckEligibilityRequest build() {
            return new CheckEligibilityRequest(this);
        }
    }
}
