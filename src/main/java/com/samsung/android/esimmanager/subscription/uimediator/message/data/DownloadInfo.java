/*
 * Holds what a watch needs to download one eSIM profile: the profile's ICCID, the SM-DP+ server
 * address and the activation code. There is only a no-argument constructor, so all three values
 * are set through setters.
 */
package com.samsung.android.esimmanager.subscription.uimediator.message.data;

/**
 * The profile the watch must download: its ICCID, the SM-DP+ address and the activation code.
 */
public class DownloadInfo {
    private String profileIccid;
    private String profileSmdpAddress;
    private String activationCode;

    /**
     * All three fields start null and stay null until their setter runs.
     */
    public DownloadInfo() {
    }

    public String getProfileIccid() {
        return profileIccid;
    }

    public String getProfileSmdpAddress() {
        return profileSmdpAddress;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setProfileIccid(String profileIccid) {
        this.profileIccid = profileIccid;
    }

    public void setProfileSmdpAddress(String profileSmdpAddress) {
        this.profileSmdpAddress = profileSmdpAddress;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    @Override
    public String toString() {
        return "DownloadInfo(profileIccid=" + profileIccid + ", profileSmdpAddress=" + profileSmdpAddress + ", activationCode=" + activationCode + ")";
    }
}
