/*
 * Builds the first SMS OTP request: the terminal id, the IMSI in two field spellings, and an auth
 * token read from PreferenceHelper, with the app set to "CompanionDevice". When the info manager's
 * generic-parameter flag is set, it also adds the device vendor, model, OS release and vers = 1.
 * Several fields carry Minimum or Maximum version annotations from RequestBase's package.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.os.Build;
import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.flow.FlowManager;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;

public class SmsOtpInitialRequest extends RequestBase {

    private String terminal_id;

    /**
     * Lower-case and upper-case IMSI fields are both kept, and each carries its own version
     * annotation.
     */
    @Maximum("1.13")
    private String imsi;

    @Minimum("1.14")
    private String IMSI;

    private String token;

    @Minimum("1.13")
    private String app;

    @Minimum("1.14")
    private String terminal_vendor;

    @Minimum("1.14")
    private String terminal_model;

    @Minimum("1.14")
    private String terminal_sw_version;

    /**
     * Boxed, so it stays null unless the generic-parameter flag adds the terminal fields.
     */
    @Minimum("1.14")
    private Integer vers;

    public String getTerminal_id() {
        return this.terminal_id;
    }

    public String getImsi() {
        return this.imsi;
    }

    public String getToken() {
        return this.token;
    }

    public String getApp() {
        return this.app;
    }

    public String getTerminal_vendor() {
        return this.terminal_vendor;
    }

    public String getTerminal_model() {
        return this.terminal_model;
    }

    public String getTerminal_sw_version() {
        return this.terminal_sw_version;
    }

    public Integer getVers() {
        return this.vers;
    }

    private SmsOtpInitialRequest(String terminal_id, String imsi, String IMSI) {
        this.terminal_id = terminal_id;
        this.imsi = imsi;
        this.IMSI = IMSI;
        // The token is fetched when the request is constructed, so it is whatever PreferenceHelper
        // holds at that time.
        this.token = PreferenceHelper.getAuthToken();

        this.app = "CompanionDevice";

        // Add terminal information when isEntitlementAuthenticationGenericParam
        if (FlowManager.getsInfoManager().isEntitlementAuthenticationGenericParam()) {
            this.terminal_vendor = Build.MANUFACTURER;
            this.terminal_model = Build.MODEL;
            this.terminal_sw_version = Build.VERSION.RELEASE;
            this.vers = 1;
        }
    }

    /**
     * terminal_id and imsi must not be null or IllegalArgumentException is thrown. IMSI is not
     * checked and may be null.
     */
    public static SmsOtpInitialRequest make(
            @Nullable String terminal_id,
            @Nullable String imsi,
            String IMSI) throws IllegalArgumentException {

        if (terminal_id == null) {
            throw new IllegalArgumentException("terminal_id is null");
        }

        if (imsi == null) {
            throw new IllegalArgumentException("imsi is null");
        }

        return new SmsOtpInitialRequest(terminal_id, imsi, IMSI);
    }
}
