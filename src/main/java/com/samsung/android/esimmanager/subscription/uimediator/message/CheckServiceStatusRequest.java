/*
 * Carries a service-status check: a type, plus the secondary device EID and ICCID list, on top of
 * the shared Request fields, all settable after construction. UIMediator echoes getType in its
 * BUSY reply.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.uimediator.message.data.CheckServiceType;

import java.util.List;

/**
 * Has no validity check of its own, so nothing here requires the type, IMEI or EID to be set.
 */
public class CheckServiceStatusRequest extends Request{
    private CheckServiceType mType;
    private String mSecondaryDeviceEID;
    /**
     * May be null. The getter returns it unchanged, and nothing here replaces null with an empty
     * list.
     */
    private List<String> mSecondaryDeviceIccid;

    public void setSecondaryDeviceEID(String mSecondaryDeviceEID) {
        this.mSecondaryDeviceEID = mSecondaryDeviceEID;
    }

    public void setSecondaryDeviceIccid(List<String> mSecondaryDeviceIccid) {
        this.mSecondaryDeviceIccid = mSecondaryDeviceIccid;
    }

    public void setType(CheckServiceType mType) {
        this.mType = mType;
    }

    public CheckServiceType getType() {
        return mType;
    }

    public String getSecondaryDeviceEID() {
        return mSecondaryDeviceEID;
    }

    public List<String> getSecondaryDeviceIccid() {
        return mSecondaryDeviceIccid;
    }

    /**
     * The type comes first, and the EID and ICCID list follow the IMEI, before the model. The
     * remaining arguments are passed on to Request in its own order.
     */
    public CheckServiceStatusRequest(CheckServiceType type,
                                     String secondaryDeviceImei,
                                     String secondaryDeviceEID,
                                     List<String> secondaryDeviceIccid,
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
        mSecondaryDeviceEID = secondaryDeviceEID;
        mSecondaryDeviceIccid = secondaryDeviceIccid;
    }

}
