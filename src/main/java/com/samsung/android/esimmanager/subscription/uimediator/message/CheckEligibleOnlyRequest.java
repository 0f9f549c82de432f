/*
 * Carries only the shared Request fields for an eligibility check, and adds a test that the
 * secondary device IMEI is present.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

public class CheckEligibleOnlyRequest extends Request {
    public CheckEligibleOnlyRequest(String secondaryDeviceImei,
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
     * Only the IMEI is checked: null or empty gives false, and nothing is logged.
     */
    public boolean isValidRequest(){
        if(mSecondaryDeviceImei == null || mSecondaryDeviceImei.isEmpty()) {
            return false;
        }else {
            return true;
        }
    }
}
