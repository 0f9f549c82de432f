package com.samsung.android.gearoplugin.esim.android.multiprofile;

import com.samsung.android.gearoplugin.esim.android.PprType;

/**
 * One eSIM profile on the watch, as the watch reports it: id, names, network (PLMN), whether it
 * is the enabled one and its profile policy rules.
 */
public class ProfileInfo {
    private String mProfileId;
    private String mProfileName;
    private String mCarrierName;
    private String mDisplayName;
    private String mPlmn;
    private String mEnabled;
    private PprType mPprType = PprType.NONE;

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getProfileName() {
        return mProfileName;
    }

    public void setProfileName(String profileName) {
        mProfileName = profileName;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public void setCarrierName(String carrierName) {
        mCarrierName = carrierName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * The network code as MCC followed by MNC, for example "310260".
     */
    public void setPlmn(String plmn) {
        mPlmn = plmn;
    }

    /**
     * The first three digits of the PLMN; null when there is none.
     */
    public String getMcc() {
        return (mPlmn == null || mPlmn.length() < 3) ? null : mPlmn.substring(0, 3);
    }

    /**
     * The digits after the MCC; null when there are none.
     */
    public String getMnc() {
        return (mPlmn == null || mPlmn.length() < 5) ? null : mPlmn.substring(3);
    }

    /**
     * The watch's own text ("true"/"false", or "1"/"0").
     */
    public String getEnabled() {
        return mEnabled;
    }

    public void setEnabled(String enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return "true".equalsIgnoreCase(mEnabled) || "1".equals(mEnabled);
    }

    public PprType getPprType() {
        return mPprType;
    }

    /**
     * The watch sends the rules as a bit mask.
     */
    public void setPprType(int ppr) {
        mPprType = PprType.fromMask(ppr);
    }

    @Override
    public String toString() {
        return "ProfileInfo{id=" + mProfileId + ", carrier=" + mCarrierName + ", plmn=" + mPlmn
                + ", enabled=" + mEnabled + ", ppr=" + mPprType + "}";
    }
}
