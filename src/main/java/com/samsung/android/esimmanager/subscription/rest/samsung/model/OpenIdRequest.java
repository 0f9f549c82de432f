/*
 * Holds the terminal id for the first OpenID request, with the app always set to
 * "CompanionDevice". Whether the device vendor, model, OS release and vers = 1 are added depends
 * on the entitlement version and a flag, both read from FlowManager's info manager at
 * construction. make() checks that the terminal id is not null and then builds the request.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;

public class OpenIdRequest {

    /**
     * Shared constant, so the 1.14 version is not parsed again for each request.
     */
    private static final DefaultArtifactVersion esVERSION14 = new DefaultArtifactVersion("1.14");

    private String terminal_id;
    private String terminal_vendor;
    private String terminal_model;
    private String terminal_sw_version;
    private String app;
    private int vers;

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getTerminal_vendor() {
        return terminal_vendor;
    }

    public String getTerminal_model() {
        return terminal_model;
    }

    public String getTerminal_sw_version() {
        return terminal_sw_version;
    }

    public String getApp() {
        return app;
    }

    public int getVers() {
        return vers;
    }

    /**
     * The condition comes down to: version below 1.14, or the generic-parameter flag is set. For
     * example, 1.13 always gets the terminal fields, while 1.15 gets them only when the flag is
     * true. Otherwise vendor, model and software version stay null and vers stays 0.
     */
    private OpenIdRequest(String terminal_id) {
        this.terminal_id = terminal_id;
        this.app = "CompanionDevice";

        // Add terminal information for ES < 1.14 or ES >= 1.14 when isEntitlementAuthenticationGenericParam
        if (FlowManager.getsInfoManager().getEntitlementVersion().compareTo(esVERSION14) < 0 ||
                (FlowManager.getsInfoManager().getEntitlementVersion().compareTo(esVERSION14) >= 0 &&
                        FlowManager.getsInfoManager().isEntitlementAuthenticationGenericParam())) {
            this.terminal_vendor = Build.MANUFACTURER;
            this.terminal_model = Build.MODEL;
            this.terminal_sw_version = Build.VERSION.RELEASE;
            this.vers = 1;
        }
    }

    /**
     * A null terminal_id throws IllegalArgumentException even though the parameter is marked
     * nullable.
     */
    public static OpenIdRequest make(
            @Nullable String terminal_id) throws IllegalArgumentException {

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        return new OpenIdRequest(terminal_id);
    }
}
