/*
 * Holds the values of a subscription change and carries them across a Parcel. The full constructor
 * sets all eleven fields and there are no setters. writeToParcel writes the fields in declaration
 * order, starting with the list, and the Parcel constructor reached through CREATOR reads them
 * back in the same order. The empty constructor leaves every field null.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Request to change the mobile subscription of the watch (eSIM entitlement).
 */
public class ChangeSubscriptionRequest implements Parcelable {
    /**
     * One request can name several secondary ICCIDs but only one primary ICCID.
     */
    private ArrayList<String> secondaryIccid;
    private String primaryIccid;
    private String secondaryImei;
    private String secondaryEid;
    private String secondaryModelName;
    private String secondarySwVersion;
    private String authCode;
    private String acToken;
    private String openIDState;
    private String esAddress;
    private String redirectURL;

    public ChangeSubscriptionRequest() {
    }

    public ChangeSubscriptionRequest(ArrayList<String> secondaryIccid, String primaryIccid, String secondaryImei, String secondaryEid, String secondaryModelName, String secondarySwVersion, String authCode, String acToken, String openIDState, String esAddress, String redirectURL) {
        // The list is stored as given, not copied, so later changes to the caller's list show in
        // this request until it is written to a Parcel.
        this.secondaryIccid = secondaryIccid;
        this.primaryIccid = primaryIccid;
        this.secondaryImei = secondaryImei;
        this.secondaryEid = secondaryEid;
        this.secondaryModelName = secondaryModelName;
        this.secondarySwVersion = secondarySwVersion;
        this.authCode = authCode;
        this.acToken = acToken;
        this.openIDState = openIDState;
        this.esAddress = esAddress;
        this.redirectURL = redirectURL;
    }

    protected ChangeSubscriptionRequest(Parcel in) {
        // createStringArrayList builds a new ArrayList, so the receiving side gets its own list; a
        // null list written by writeStringList comes back as null, not as an empty list.
        secondaryIccid = in.createStringArrayList();
        primaryIccid = in.readString();
        secondaryImei = in.readString();
        secondaryEid = in.readString();
        secondaryModelName = in.readString();
        secondarySwVersion = in.readString();
        authCode = in.readString();
        acToken = in.readString();
        openIDState = in.readString();
        esAddress = in.readString();
        redirectURL = in.readString();
    }

    public static final Creator<ChangeSubscriptionRequest> CREATOR = new Creator<ChangeSubscriptionRequest>() {
        @Override
        public ChangeSubscriptionRequest createFromParcel(Parcel in) {
            return new ChangeSubscriptionRequest(in);
        }

        @Override
        public ChangeSubscriptionRequest[] newArray(int size) {
            return new ChangeSubscriptionRequest[size];
        }
    };

    /**
     * Returns the stored list itself, so changing it changes this request.
     */
    public ArrayList<String> getSecondaryIccid() {
        return secondaryIccid;
    }

    public String getPrimaryIccid() {
        return primaryIccid;
    }

    public String getSecondaryImei() {
        return secondaryImei;
    }

    public String getSecondaryEid() {
        return secondaryEid;
    }

    public String getSecondaryModelName() {
        return secondaryModelName;
    }

    public String getSecondarySwVersion() {
        return secondarySwVersion;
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
        // The list goes first because the reader starts with createStringArrayList, and the ten
        // strings follow in a fixed order. Any change here has to be made in the Parcel
        // constructor too, since strings carry no names and a mismatch only puts values in the
        // wrong fields.
        dest.writeStringList(secondaryIccid);
        dest.writeString(primaryIccid);
        dest.writeString(secondaryImei);
        dest.writeString(secondaryEid);
        dest.writeString(secondaryModelName);
        dest.writeString(secondarySwVersion);
        dest.writeString(authCode);
        dest.writeString(acToken);
        dest.writeString(openIDState);
        dest.writeString(esAddress);
        dest.writeString(redirectURL);
    }
}
