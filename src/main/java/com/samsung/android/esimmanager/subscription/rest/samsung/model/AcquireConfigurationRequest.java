/*
 * Builds the AcquireConfiguration request. make fills the shared EsGenericRequest parameters
 * through the Builder, taking app, vendor, model and software version from this phone. It then
 * sets the three notification fields directly on the built object and calls isValid, which throws
 * on a missing id, token or version. The Builder's constructor fixes the operation name, so build
 * only wraps the collected values. The notification fields are set after build because the generic
 * Builder has no setters for them. RequestBase.toMap reads fields by reflection, so any of them
 * that is non-null is sent under its field name.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

/**
 * AcquireConfiguration: the service state of the watch's profiles; with a push token it also
 * registers the phone for the server's push messages.
 */
public final class AcquireConfigurationRequest extends EsGenericRequest {
    /**
     * The names notif_token, notif_action and notif_client are the parameter names on the wire,
     * because toMap uses the field name. A null value is left out of the request.
     */
    private String notif_token;
    private Integer notif_action;
    private String notif_client;

    private AcquireConfigurationRequest(Builder builder) {
        super(builder);
    }

    public static AcquireConfigurationRequest make(int vers, @Nullable String terminal_id, String subscription_id, String terminal_iccid,
                                  String terminal_imsieapbase64, @Nullable String companion_terminal_id,
                                  String companion_terminal_model, String companion_terminal_sw_version,
                                  @Nullable String token, String notif_token, Integer notif_action,
                                  String notif_client) throws IllegalArgumentException {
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
        // build copies the Builder's values into the request once, so the Builder is not used
        // after this line.
        AcquireConfigurationRequest request = builder.build();
        request.notif_token = notif_token;
        request.notif_action = notif_action;
        request.notif_client = notif_client;
        // Validation comes last so it sees the finished object. It checks only the generic fields,
        // so null notification fields pass, while vers 0 fails with "vers is 0".
        request.isValid();

        return request;
    }

    public static final class Builder extends EsGenericRequest.Builder<Builder> {
        public Builder() {
            // Each new Builder starts with the operation already set, so make never needs to set
            // it and isValid's operation check always passes here.
            this.setOperation("AcquireConfiguration");
        }

        @Override
        public AcquireConfigurationRequest build() {
            return new AcquireConfigurationRequest(this);
        }
    }
}
