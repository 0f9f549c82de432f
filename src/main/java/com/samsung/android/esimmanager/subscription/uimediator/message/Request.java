/*
 * Base of the request messages. It holds the secondary device IMEI, model and software version and
 * the authorization values (auth code, AC token, OpenID state, ES address, redirect URL), with
 * setters and getters. Subclasses read the protected fields directly in their validity checks, and
 * the has... methods let callers test whether an optional value was supplied.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

public class Request {

    /**
     * Protected so that subclass checks such as isValidReqeust can read it without the getter.
     */
    protected String mSecondaryDeviceImei;
    protected String mSecondaryDeviceModel;
    protected String mSecondaryDeviceSwVersion;
    protected String mAuthCode;
    protected String mAcToken;
    protected String mOpenIdState;
    protected String mEsAddress;
    protected String mRedirectUrl;

    /**
     * Leaves every field null; values can then be filled in through the setters.
     */
    public Request(){}

    public Request(String secondaryDeviceImei,
                   String secondaryDeviceModel,
                   String secondaryDeviceSwVersion,
                   String authCode,
                   String acToken,
                   String openIdState,
                   String esAddress,
                   String redirectUrl){
        mSecondaryDeviceImei = secondaryDeviceImei;
        mSecondaryDeviceModel = secondaryDeviceModel;
        mSecondaryDeviceSwVersion = secondaryDeviceSwVersion;
        mAuthCode = authCode;
        mAcToken = acToken;
        mOpenIdState = openIdState;
        mEsAddress = esAddress;
        mRedirectUrl = redirectUrl;
    }

    public void setAcToken(String mAcToken) {
        this.mAcToken = mAcToken;
    }

    public void setAuthCode(String mAuthCode) {
        this.mAuthCode = mAuthCode;
    }

    public void setEsAddress(String mEsAddress) {
        this.mEsAddress = mEsAddress;
    }

    public void setOpenIdState(String mOpenIdState) {
        this.mOpenIdState = mOpenIdState;
    }

    public void setRedirectUrl(String mRedirectUrl) {
        this.mRedirectUrl = mRedirectUrl;
    }

    public void setSecondaryDeviceImei(String mSecondaryDeviceImei) {
        this.mSecondaryDeviceImei = mSecondaryDeviceImei;
    }

    public void setSecondaryDeviceModel(String mSecondaryDeviceModel) {
        this.mSecondaryDeviceModel = mSecondaryDeviceModel;
    }

    public void setSecondaryDeviceSwVersion(String mSecondaryDeviceSwVersion) {
        this.mSecondaryDeviceSwVersion = mSecondaryDeviceSwVersion;
    }

    public String getSecondaryDeviceImei() {
        return mSecondaryDeviceImei;
    }

    public String getSecondaryDeviceModel() {
        return mSecondaryDeviceModel;
    }

    public String getSecondaryDeviceSwVersion() {
        return mSecondaryDeviceSwVersion;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String getAcToken() {
        return mAcToken;
    }

    public String getOpenIdState() {
        return mOpenIdState;
    }

    public String getEsAddress() {
        return mEsAddress;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * Treats null and the empty string alike as absent, so "" gives false. hasAcToken,
     * hasOpenIdState and hasEsAddress follow the same rule; there is no such method for the
     * redirect URL or the device fields.
     */
    public boolean hasAuthCode(){
        return (mAuthCode != null && !mAuthCode.isEmpty());
    }

    public boolean hasAcToken(){
        return (mAcToken != null && !mAcToken.isEmpty());
    }

    public boolean hasOpenIdState() {
        return (mOpenIdState != null && !mOpenIdState.isEmpty());
    }

    public boolean hasEsAddress(){
        return (mEsAddress != null && !mEsAddress.isEmpty());
    }
}
