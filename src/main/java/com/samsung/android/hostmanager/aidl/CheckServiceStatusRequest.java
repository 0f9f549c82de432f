/*
 * Carries one service-status request across a binder. It holds secondaryImei, a list of
 * secondaryIccid strings, secondaryEid, secondaryModel, secondarySwVersion and a type string. It
 * also holds the same five sign-in strings as CheckEligibleOnlyRequest. Compared with that request
 * it adds the ICCID list, the EID and the type. All eleven values are set once by the constructor
 * and read through getters. The Parcel constructor and writeToParcel mirror each other value by
 * value.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Request for the service status of the watch subscription (eSIM entitlement).
 */
public class CheckServiceStatusRequest implements Parcelable {
    private String secondaryImei;
    private ArrayList<String> secondaryIccid;
    private String secondaryEid;
    private String secondaryModel;
    private String secondarySwVersion;
    private String type;
    private String authCode;
    private String acToken;
    private String openIDState;
    private String esAddress;
    private String redirectURL;

    /**
     * Leaves all eleven fields null; since there are no setters, they stay null.
     */
    public CheckServiceStatusRequest() {
    }

    /**
     * Stores the caller's secondaryIccid list by reference, so later changes to that list show
     * here and in any parcel written after them.
     */
    public CheckServiceStatusRequest(String secondaryImei, ArrayList<String> secondaryIccid, String secondaryEid, String secondaryModel, String secondarySwVersion, String type, String authCode, String acToken, String openIDState, String esAddress, String redirectURL) {
        this.secondaryImei = secondaryImei;
        this.secondaryIccid = secondaryIccid;
        this.secondaryEid = secondaryEid;
        this.secondaryModel = secondaryModel;
        this.secondarySwVersion = secondarySwVersion;
        this.type = type;
        this.authCode = authCode;
        this.acToken = acToken;
        this.openIDState = openIDState;
        this.esAddress = esAddress;
        this.redirectURL = redirectURL;
    }

    protected CheckServiceStatusRequest(Parcel in) {
        secondaryImei = in.readString();
        // Read as a string list in the second slot to match writeStringList. A null list comes
        // back as null and an empty list as an empty ArrayList.
        secondaryIccid = in.createStringArrayList();
        secondaryEid = in.readString();
        secondaryModel = in.readString();
        secondarySwVersion = in.readString();
        type = in.readString();
        authCode = in.readString();
        acToken = in.readString();
        openIDState = in.readString();
        esAddress = in.readString();
        redirectURL = in.readString();
    }

    public static final Creator<CheckServiceStatusRequest> CREATOR = new Creator<CheckServiceStatusRequest>() {
        @Override
        public CheckServiceStatusRequest createFromParcel(Parcel in) {
            return new CheckServiceStatusRequest(in);
        }

        @Override
        public CheckServiceStatusRequest[] newArray(int size) {
            return new CheckServiceStatusRequest[size];
        }
    };

    public String getSecondaryImei() {
        return secondaryImei;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public ArrayList<String> getSecondaryIccid() {
        return secondaryIccid;
    }

    public String getSecondaryEid() {
        return secondaryEid;
    }

    public String getSecondaryModel() {
        return secondaryModel;
    }

    public String getSecondarySwVersion() {
        return secondarySwVersion;
    }

    public String getType() {
        return type;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAcToken() {
        return acToken;
    }

    public String getOpenIDState() {
        return openIDState;
    }

    public String getEsAddress() {
        return esAddress;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven values go out in a fixed order of types: a string, the list, then nine
        // strings. The Parcel constructor must read the same types in the same order. If the list
        // write moved after secondaryEid, the reader would take the wrong data for the list and
        // misread every later field.
        dest.writeString(secondaryImei);
        dest.writeStringList(secondaryIccid);
        dest.writeString(secondaryEid);
        dest.writeString(secondaryModel);
        dest.writeString(secondarySwVersion);
        dest.writeString(type);
        dest.writeString(authCode);
        dest.writeString(acToken);
        dest.writeString(openIDState);
        dest.writeString(esAddress);
        dest.writeString(redirectURL);
    }
}
