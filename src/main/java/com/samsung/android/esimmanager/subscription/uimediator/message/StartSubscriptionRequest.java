/*
 * Bundles what starting a watch subscription needs: the scenario number, the watch's EID and ICCID
 * list, plus the IMEI, model, software version, auth values, esAddress and redirect URL, which go
 * to the Request superclass. isValidReqeust checks the two identifiers the request requires, and
 * getIccidList hands out a list that is never null.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the carrier subscription of the watch. The scenario tells where the user started it
 * (first setup, settings, ...).
 */
public class StartSubscriptionRequest extends Request {
    private int mScenarioType;
    private String mSecondaryDeviceEID;
    /**
     * Holds the caller's list as passed, not a copy. It may be null until getIccidList first runs.
     */
    private List<String> mSecondaryDeviceIccid;

    public StartSubscriptionRequest(int scenarioType,
                                    String secondaryDeviceImei,
                                    String secondaryDeviceEID,
                                    List<String> secondaryDeviceIccid,
                                    String secondaryDeviceModel,
                                    String secondaryDeviceSwVersion,
                                    String authCode,
                                    String acToken,
                                    String openIdState,
                                    String esAddress,
                                    String redirectUrl) {
        // Passes the IMEI, model, software version, auth values, esAddress and redirect URL to
        // Request. isValidReqeust later reads mSecondaryDeviceImei, a field inherited from
        // Request.
        super(secondaryDeviceImei,
                secondaryDeviceModel,
                secondaryDeviceSwVersion,
                authCode,
                acToken,
                openIdState,
                esAddress,
                redirectUrl);
        mScenarioType = scenarioType;
        mSecondaryDeviceEID = secondaryDeviceEID;
        mSecondaryDeviceIccid = secondaryDeviceIccid;
    }

    public int getScenarioType() {
        return mScenarioType;
    }

    public String getSecondaryDeviceEID() {
        return mSecondaryDeviceEID;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one.
     */
    public List<String> getIccidList() {
        // The new empty list is stored in the field. Later calls therefore return that same list,
        // and items a caller adds to it are kept.
        if (mSecondaryDeviceIccid == null) mSecondaryDeviceIccid = new ArrayList<String>();
        return mSecondaryDeviceIccid;
    }

    /**
     * Requires a non-empty IMEI and EID.
     */
    public boolean isValidReqeust() {
        // The IMEI is checked before the EID, so when both are missing only the IMEI message is
        // logged.
        if (mSecondaryDeviceImei == null || mSecondaryDeviceImei.isEmpty()) {
            SubsLog.d("incorrect secondaryDeviceIMEI");
            return false;
        }
        if (mSecondaryDeviceEID == null || mSecondaryDeviceEID.isEmpty()) {
            SubsLog.d("incorrect secondaryDeviceEID");
            return false;
        }
        return true;
    }
}
