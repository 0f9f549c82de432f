/*
 * Holds the terminal id and OpenID access token used to request a token, with the app set to
 * "CompanionDevice". The constructor compares the entitlement version from FlowManager's info
 * manager with 1.14. Only when the version is lower does it add the device vendor, model and OS
 * release and set vers to 1. make() rejects a null terminal id or a null access token before
 * construction.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;

public class OpenIdTokenRequest {

    private String terminal_id;

    private String access_token;

    private String terminal_vendor;
    private String terminal_model;
    private String terminal_sw_version;
    private String app;
    private int vers;

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getAccess_token() {
        return access_token;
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
     * For version 1.13, compareTo is negative and the terminal fields are filled. For 1.14 or
     * later, they stay null and vers stays 0, because this check does not look at the
     * generic-parameter flag.
     */
    private OpenIdTokenRequest(String terminal_id, String access_token) {
        this.terminal_id = terminal_id;
        this.access_token = access_token;
        this.app = "CompanionDevice";

        // Add terminal information for ES < 1.14
        if (FlowManager.getsInfoManager().getEntitlementVersion().compareTo(new DefaultArtifactVersion("1.14")) < 0) {
            this.terminal_vendor = Build.MANUFACTURER;
            this.terminal_model = Build.MODEL;
            this.terminal_sw_version = Build.VERSION.RELEASE;
            this.vers = 1;
        }
    }

    /**
     * Both values are required: either null throws IllegalArgumentException naming the missing
     * field.
     */
    public static OpenIdTokenRequest make(
            @Nullable String terminal_id,
            @Nullable String access_token) throws IllegalArgumentException {

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        if (access_token == null) {
            throw new IllegalArgumentException("access_token is null");
        }

        return new OpenIdTokenRequest(terminal_id, access_token);
    }
}
