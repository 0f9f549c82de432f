/*
 * Carries the body of the EAP payload step. It stands alone: it extends neither EsGenericRequest
 * nor RequestBase and exposes its values only through getters. make rejects null arguments, then
 * the private constructor fills the fixed app name. When the operator asks for generic parameters
 * it also fills this phone's vendor, model, software version and vers 1.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;

/**
 * Second step of EAP-AKA authentication: the SIM's answer to the server's challenge.
 */
public class EapPayldRequest {
    private String terminal_id;
    private String eap_payld;
    private String app;
    private String terminal_vendor;
    private String terminal_model;
    private String terminal_sw_version;
    /**
     * An Integer rather than an int, so it stays null when terminal information is not sent,
     * instead of defaulting to 0.
     */
    private Integer vers;

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getEap_payld() {
        return eap_payld;
    }

    public String getApp() {
        return app;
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

    public Integer getVers() {
        return vers;
    }

    /**
     * The operator setting is read from FlowManager on every construction, so its value at the
     * moment make is called decides whether the terminal fields are filled.
     */
    private EapPayldRequest(String terminal_id, String eap_payld) {
        this.terminal_id = terminal_id;
        this.eap_payld = eap_payld;
        this.app = "CompanionDevice";
        // Terminal information is sent only to operators that ask for the generic parameters.
        if (FlowManager.getsInfoManager().isEntitlementAuthenticationGenericParam()) {
            this.terminal_vendor = Build.MANUFACTURER;
            this.terminal_model = Build.MODEL;
            this.terminal_sw_version = Build.VERSION.RELEASE;
            this.vers = 1;
        }
    }

    /**
     * A missing terminal id or payload throws IllegalArgumentException.
     */
    public static EapPayldRequest make(@Nullable String terminal_id, @Nullable String eap_payld)
            throws IllegalArgumentException {
        // The checks run before construction, so no half-filled object is ever returned. The
        // terminal id is tested first, so when both arguments are null the message names
        // terminal_id.
        if (terminal_id == null) throw new IllegalArgumentException("terminal_id is null");
        if (eap_payld == null) throw new IllegalArgumentException("eap_payld is null");
        return new EapPayldRequest(terminal_id, eap_payld);
    }
}
