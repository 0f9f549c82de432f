/*
 * Carries the shared Request fields for a push-token refresh, and adds a check that the secondary
 * device IMEI is present.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

public class RefreshPushTokenRequest extends Request {

    public RefreshPushTokenRequest(String secondaryDeviceImei,
                                   String secondaryDeviceModel,
                                   String secondaryDeviceSwVersion,
                                   String authCode,
                                   String acToken,
                                   String openIdState,
                                   String esAddress,
                                   String redirectUrl){
        super(secondaryDeviceImei,
                secondaryDeviceModel,
                secondaryDeviceSwVersion,
                authCode,
                acToken,
                openIdState,
                esAddress,
                redirectUrl);
    }

    /**
     * A null or empty IMEI is logged and returns false. No other field, such as the auth code or
     * ES address, is checked.
     */
    public boolean isValidReqeust(){
        if(mSecondaryDeviceImei == null || mSecondaryDeviceImei.isEmpty()) {
            SubsLog.d("incorrect secondaryDeviceIMEI");
            return false;
        }
        return true;
    }
}
