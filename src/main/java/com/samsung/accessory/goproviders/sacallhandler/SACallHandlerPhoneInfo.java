package com.samsung.accessory.goproviders.sacallhandler;

/** Phone type and phone state sent with the call info. */
public class SACallHandlerPhoneInfo {
    private String mPhoneType;
    private String mPhoneState;

    public SACallHandlerPhoneInfo(String phoneType, String phoneState) {
        mPhoneType = phoneType;
        mPhoneState = phoneState;
    }

    public String getPhoneType() {
        return mPhoneType;
    }

    public String getPhoneState() {
        return mPhoneState;
    }
}
