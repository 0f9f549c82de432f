/*
 * Holds the terminal id and authorization code sent when exchanging a code for an OpenID access
 * token, with the app set to "CompanionDevice". The constructor reads the entitlement version from
 * FlowManager's info manager. Only when that version is below 1.14 does it add the device vendor,
 * model and OS release and set vers to 1. make() rejects a null terminal id or a null code before
 * construction.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.util.DefaultArtifactVersion;

public class OpenIdAccessTokenRequest {

    private String terminal_id;

    private String authorizationCode;

    private String terminal_vendor;
    private String terminal_model;
    private String terminal_sw_version;
    private String app;
    private int vers;

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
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
     * The version check runs on every construction. For a version of 1.13, compareTo gives a
     * negative value and the terminal fields are filled. For 1.14, compareTo gives 0, so vendor,
     * model and software version stay null and vers stays 0.
     */
    private OpenIdAccessTokenRequest(String terminal_id, String authorizationCode) {
        this.terminal_id = terminal_id;
        this.authorizationCode = authorizationCode;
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
     * Both arguments are marked nullable, but a null in either one throws IllegalArgumentException
     * here.
     */
    public static OpenIdAccessTokenRequest make(
            @Nullable String terminal_id,
            @Nullable String authorizationCode) throws IllegalArgumentException {

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        if (authorizationCode == null) {
            throw new IllegalArgumentException("authorizationCode is null");
        }

        return new OpenIdAccessTokenRequest(terminal_id, authorizationCode);
    }
}
