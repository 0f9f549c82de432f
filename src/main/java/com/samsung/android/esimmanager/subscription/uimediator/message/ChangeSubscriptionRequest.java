/*
 * Carries a change-subscription request: the change type and the secondary device's ICCID list,
 * IMSI and EID, on top of the shared Request fields. UIMediator reads getType for its BUSY reply,
 * and isValidReqeust tells whether the type, IMEI and EID are present.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.ChangeSubscriptionType;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.ArrayList;
import java.util.List;

public class ChangeSubscriptionRequest extends Request {
    private ChangeSubscriptionType mType;
    /**
     * May be null. getSecondaryDeviceIccid returns it as it is, while getIccidList replaces null
     * with an empty list.
     */
    private List<String> mSecondaryDeviceIccid;
    private String mSecondaryDeviceImsi;
    private String mSecondaryDeviceEID;

    public List<String> getSecondaryDeviceIccid() {
        return mSecondaryDeviceIccid;
    }

    public String getSecondaryDeviceImsi() {
        return mSecondaryDeviceImsi;
    }

    public String getSecondaryDeviceEID() {
        return mSecondaryDeviceEID;
    }

    /**
     * The IMEI, model, software version and auth fields go to Request, while IMSI, EID and the
     * ICCID list stay here, so the argument order differs from the base constructor's.
     */
    public ChangeSubscriptionRequest(ChangeSubscriptionType type,
                                     List<String> secondaryDeviceIccid,
                                     String secondaryDeviceImsi,
                                     String secondaryDeviceImei,
                                     String secondaryDeviceEID,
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
        mType = type;
        mSecondaryDeviceIccid = secondaryDeviceIccid;
        mSecondaryDeviceImsi = secondaryDeviceImsi;
        mSecondaryDeviceEID = secondaryDeviceEID;
    }

    public ChangeSubscriptionType getType() {
        return mType;
    }

    public List<String> getIccidList() {
        // The new empty list is stored in the field, so later calls, and getSecondaryDeviceIccid,
        // return that same list, and items added to it are kept.
        if(mSecondaryDeviceIccid == null) mSecondaryDeviceIccid = new ArrayList<String>();
        return mSecondaryDeviceIccid;
    }

    /**
     * Checks the type, then the IMEI, then the EID, logging and stopping at the first failure;
     * null and empty strings both fail. For example, with the type set and IMEI "", it returns
     * false before the EID is looked at. IMSI and the ICCID list are not checked.
     */
    public boolean isValidReqeust(){
        if(mType == null) {
            SubsLog.d("incorrect subscriptionType");
            return false;
        }
        if(mSecondaryDeviceImei == null || mSecondaryDeviceImei.isEmpty()) {
            SubsLog.d("incorrect secondaryDeviceIMEI");
            return false;
        }
        if(mSecondaryDeviceEID == null || mSecondaryDeviceEID.isEmpty()) {
            SubsLog.d("incorrect secondaryDeviceEID");
            return false;
        }
        return true;
    }
}
