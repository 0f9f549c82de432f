/*
 * Holds the redirect URL, authorization code and state used to request an OpenID token with a
 * code. Only the code is required by make(). The redirect URL can be replaced after construction.
 */
package com.samsung.android.esimmanager.subscription.rest.samsung.model;

import android.support.annotation.Nullable;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

public class OpenIdTokenRequestWithCode {

    private String redirectUrl;
    private String code;
    private String state;

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    public String getCode() {
        return this.code;
    }

    public String getState() {
        return this.state;
    }

    private OpenIdTokenRequestWithCode(String redirectUrl, String code, String state) {
        this.redirectUrl = redirectUrl;
        this.code = code;
        this.state = state;
    }

    /**
     * Only code is checked, and its error message calls it authorizationCode. redirectUrl and
     * state are stored as given, so either may be null.
     */
    public static OpenIdTokenRequestWithCode make(String redirectUrl, @Nullable String code, @Nullable String state)
            throws IllegalArgumentException {

        if (code == null) {
            throw new IllegalArgumentException("authorizationCode is null");
        }

        return new OpenIdTokenRequestWithCode(redirectUrl, code, state);
    }

    /**
     * Logs the old and new URL before overwriting, so the log shows each change.
     */
    public void SetOpenIdRedirectUrl(String url) {
        SubsLog.d("OpenIdRedirectUrl set : " + this.redirectUrl + " => " + url);
        this.redirectUrl = url;
    }
}
