package com.samsung.android.esimmanager.subscription.auth.openid.service;

/**
 * What the operator's login page handed back: the authorization code, the state and the
 * redirect address it was sent to.
 */
public class OpenIdData {
    private String mAutorizationcode;
    private String mState;
    private String mRedirectUrl;

    public String getAutorizationcode() {
        return mAutorizationcode;
    }

    public void setAutorizationcode(String autorizationcode) {
        mAutorizationcode = autorizationcode;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }
}
