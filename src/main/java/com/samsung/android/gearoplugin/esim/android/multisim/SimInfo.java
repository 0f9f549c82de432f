/*
 * Holds one SIM's id, name, number, MCC, MNC and icon as plain mutable fields, and maps the id to
 * a slot index.
 */
package com.samsung.android.gearoplugin.esim.android.multisim;

import android.graphics.Bitmap;

public class SimInfo {
    private final static String TAG = SimInfo.class.getSimpleName();
    private Bitmap mIcon;
    private String mSimId;
    private String mSimName;
    private String mSimNumber;
    private String mMcc;
    private String mMnc;

    /**
     * Every string starts empty rather than null, and the icon starts null.
     */
    public SimInfo() {
        mSimId = "";
        mSimName = "";
        mSimNumber = "";
        mMcc = "";
        mMnc = "";
        mIcon = null;
    }

    public SimInfo(String simId, String simName, String simNumber, String mcc, String mnc, Bitmap icon) {
        mSimId = simId;
        mSimName = simName;
        mSimNumber = simNumber;
        mMcc = mcc;
        mMnc = mnc;
        mIcon = icon;
    }

    public String getSimId() {
        return mSimId;
    }

    public void setSimId(String profileId) {
        mSimId = profileId;
    }

    public String getSimName() {
        return mSimName;
    }

    public void setSimName(String simName) {
        mSimName = simName;
    }

    public String getSimNumber() {
        return mSimNumber;
    }

    public void setSimNumber(String simNumber) {
        mSimNumber = simNumber;
    }

    public String getMcc() {
        return mMcc;
    }

    public void setMcc(String mcc) {
        mMcc = mcc;
    }

    public String getMnc() {
        return mMnc;
    }

    public void setMnc(String mnc) {
        mMnc = mnc;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /**
     * Parses the id as an integer: "0" gives slot 0, and any other number, such as "2" or "-1",
     * gives slot 1. A null, empty or non-numeric id makes parseInt throw, and the catch then logs
     * it and returns slot 0.
     */
    public int getSelectedSimSlot() {
        try {
            int simId = Integer.parseInt(getSimId());
            return (simId != 0) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
