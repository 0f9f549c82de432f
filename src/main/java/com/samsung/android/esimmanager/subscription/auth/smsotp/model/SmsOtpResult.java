package com.samsung.android.esimmanager.subscription.auth.smsotp.model;

/**
 * What the server answered to the OTP: the entitlement token.
 */
public class SmsOtpResult {
    private String mToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
