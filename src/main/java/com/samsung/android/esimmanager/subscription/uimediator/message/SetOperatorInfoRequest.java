package com.samsung.android.esimmanager.subscription.uimediator.message;

import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * Hands the engine the operator list (raw JSON) the host manager got for the phone's SIM, with
 * the SIM slot and network, the app's name and version (for the User-Agent) and the watch's
 * name.
 */
public class SetOperatorInfoRequest extends Request {
    private int mSlotIndex;
    private String mPrimaryMcc;
    private String mPrimaryMnc;
    private String mOperatorData;
    private String mAppName;
    private String mAppVersion;
    private String mSecondaryDeviceNickName;

    public SetOperatorInfoRequest(int slotIndex,
                                  String primaryMcc,
                                  String primaryMnc,
                                  String operatorData,
                                  String appName,
                                  String appVersion,
                                  String secondaryDeviceNickName) {
        mSlotIndex = slotIndex;
        mPrimaryMcc = primaryMcc;
        mPrimaryMnc = primaryMnc;
        mOperatorData = operatorData;
        mAppName = appName;
        mAppVersion = appVersion;
        mSecondaryDeviceNickName = secondaryDeviceNickName;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public String getPrimaryMcc() {
        return mPrimaryMcc;
    }

    public String getPrimaryMnc() {
        return mPrimaryMnc;
    }

    public String getOperatorData() {
        return mOperatorData;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getSecondaryDeviceNickName() {
        return mSecondaryDeviceNickName;
    }

    /**
     * The operator list and the network codes are required, since the operator is matched by
     * them.
     */
    public boolean isValidRequest() {
        if (mOperatorData == null || mOperatorData.isEmpty()) {
            SubsLog.d("incorrect operatorData");
            return false;
        }
        if (mPrimaryMcc == null || mPrimaryMnc == null) {
            SubsLog.d("incorrect primary mcc/mnc");
            return false;
        }
        return true;
    }
}
