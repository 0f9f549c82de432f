/*
 * Mutable holder for one eSIM profile's fields, filled through setters and read back through
 * getters. It also converts the enabled flag to and from the strings "enabled" and "disabled", and
 * splits a numeric PLMN into MCC and MNC. The no-argument constructor fills the string fields with
 * "" and the two state fields with "UNKNOWN". The five-argument constructor leaves those fields
 * null. Carrier name starts null and ppr starts at 0 with either constructor.
 */
package com.samsung.android.hostmanager.eSimManager.profile;

import com.samsung.android.hostmanager.eSimManager.log.EsimLog;

public class ProfileInfo {
    private static final String TAG = ProfileInfo.class.getSimpleName();

    private String mProfileId;
    private String mProfileName;
    private String mCarrierName;
    private String mDisplayName;
    private String mMcc;
    private String mMnc;
    private boolean mEnabled;
    private String mOneNumberState;
    private String mNetworkActivated;
    private int mPpr;
    private String mProvisioning;
    private String mPrimaryDeviceIMSI;

    public static String getTAG() {
        return TAG;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * Carrier name is not set here and stays null; ppr stays 0.
     */
    public ProfileInfo() {
        mProfileId = "";
        mProfileName = "";
        mDisplayName = "";
        mMcc = "";
        mMnc = "";
        mEnabled = false;
        mOneNumberState = "UNKNOWN";
        mNetworkActivated = "UNKNOWN";
        mProvisioning = "";
        mPrimaryDeviceIMSI = "";
    }

    /**
     * Display name, carrier name, the two state fields, provisioning and primary IMSI stay null
     * here, unlike the no-argument constructor.
     */
    public ProfileInfo(String id, String name, String mcc, String mnc, boolean enabled) {
        mProfileId = id;
        mProfileName = name;
        mMcc = mcc;
        mMnc = mnc;
        mEnabled = enabled;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        this.mProfileId = profileId;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String profileName) {
        this.mProfileName = profileName;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public void setCarrierName(String carrierName) {
        this.mCarrierName = carrierName;
    }

    /**
     * Integer.parseInt is used only as a digits check; null, non-numeric or over-range input
     * clears both MCC and MNC to null.
     */
    public void setPlmn(String plmn) {
        try {
            Integer.parseInt(plmn);
        } catch (NumberFormatException e) {
            EsimLog.e(TAG, "setPlmn() - plmn value is not Integer : " + plmn);
            mMnc = null;
            mMcc = null;
            return;
        }

        // The first three characters are the MCC and the rest the MNC, e.g. "310260" gives MCC
        // "310" and MNC "260".
        if (plmn.length() > 3) {
            mMcc = plmn.substring(0, 3);
            mMnc = plmn.substring(3);
        } else {
            // For three or fewer characters only the MCC changes; the MNC keeps its earlier value.
            mMcc = plmn;
            EsimLog.e(TAG, "setPlmn() - plmn value is not correct : " + plmn);
        }
    }

    public String getMcc() {
        return mMcc;
    }

    public void setMcc(String mcc) {
        this.mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public void setMnc(String mnc) {
        this.mMnc = mnc;
    }

    /**
     * String forms of the enabled flag, shared by getEnabled() and setEnabled(String).
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getEnabled() {
        return mEnabled ? ENABLED : DISABLED;
    }

    /**
     * Case-insensitive match against "SUPPORT"; a null or "UNKNOWN" state gives false.
     */
    public boolean isOneNumberSupported() {
        return "SUPPORT".equalsIgnoreCase(mOneNumberState);
    }

    public String getOneNumberState() {
        return mOneNumberState;
    }

    public void setOneNumberState(String oneNumberState) {
        mOneNumberState = oneNumberState;
    }

    public String getNetworkActivated() {
        return mNetworkActivated;
    }

    public void setNetworkActivated(String networkActivated) {
        mNetworkActivated = networkActivated;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Matching is case-sensitive; any other string, including null, returns false and leaves the
     * flag unchanged.
     */
    public boolean setEnabled(String enabled) {
        if (ENABLED.equals(enabled)) {
            mEnabled = true;
            return true;
        } else if (DISABLED.equals(enabled)) {
            mEnabled = false;
            return true;
        }

        return false;
    }

    public int getPpr() {
        return mPpr;
    }

    public void setPpr(int ppr) {
        this.mPpr = ppr;
    }

    public void setProvisioning(String provisioning) {
        mProvisioning = provisioning;
    }

    public String getProvisioning() {
        return mProvisioning;
    }

    public void setPrimaryDeviceIMSI(String IMSI) { mPrimaryDeviceIMSI = IMSI; }

    public String getPrimaryDeviceIMSI() { return mPrimaryDeviceIMSI; }

    /**
     * Provisioning and the primary device IMSI are left out of this text.
     */
    @Override
    public String toString() {
        return "{ ProfileId : " + mProfileId + ", ProfileName : " + mProfileName + ", CarrierName : " + mCarrierName +
                ", DisplayName : " + mDisplayName + ", Mcc : " + mMcc + ", Mnc : " + mMnc + ", Enabled : " + mEnabled +
                ", OneNumberActivated : " + mOneNumberState + ", Ppr : " + mPpr + ", NetworkActivated : " + mNetworkActivated + "}";
    }
}
