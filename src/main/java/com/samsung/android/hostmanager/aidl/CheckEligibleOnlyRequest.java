/*
 * Carries one eligibility-only request across a binder as eight strings: the watch values
 * secondaryImei, secondaryModel and secondarySwVersion, followed by authCode, acToken,
 * openIDState, esAddress and redirectURL. The sender fills every value at once through the
 * eight-argument constructor. The receiving side rebuilds the object through CREATOR, which passes
 * the parcel to the protected constructor. No code here checks or changes a value, and the getters
 * are the only way to read them back.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to check only whether the watch may get a subscription (eSIM entitlement).
 */
public class CheckEligibleOnlyRequest implements Parcelable {
    private String secondaryImei;
    private String secondaryModel;
    private String secondarySwVersion;
    private String authCode;
    private String acToken;
    private String openIDState;
    private String esAddress;
    private String redirectURL;

    /**
     * Leaves every field null, and with no setters they stay null; such an object writes eight
     * null strings, which read back as null.
     */
    public CheckEligibleOnlyRequest() {
    }

    public CheckEligibleOnlyRequest(String secondaryImei, String secondaryModel, String secondarySwVersion, String authCode, String acToken, String openIDState, String esAddress, String redirectURL) {
        this.secondaryImei = secondaryImei;
        this.secondaryModel = secondaryModel;
        this.secondarySwVersion = secondarySwVersion;
        this.authCode = authCode;
        this.acToken = acToken;
        this.openIDState = openIDState;
        this.esAddress = esAddress;
        this.redirectURL = redirectURL;
    }

    /**
     * A parcel holds no field names, so the strings must be read in exactly the order
     * writeToParcel writes them; swapping the first two reads, for example, would put the model
     * into secondaryImei.
     */
    protected CheckEligibleOnlyRequest(Parcel in) {
        secondaryImei = in.readString();
        secondaryModel = in.readString();
        secondarySwVersion = in.readString();
        authCode = in.readString();
        acToken = in.readString();
        openIDState = in.readString();
        esAddress = in.readString();
        redirectURL = in.readString();
    }

    /**
     * The Parcelable contract requires this field; the framework finds it by name to rebuild the
     * object on the receiving side.
     */
    public static final Creator<CheckEligibleOnlyRequest> CREATOR = new Creator<CheckEligibleOnlyRequest>() {
        @Override
        public CheckEligibleOnlyRequest createFromParcel(Parcel in) {
            return new CheckEligibleOnlyRequest(in);
        }

        @Override
        public CheckEligibleOnlyRequest[] newArray(int size) {
            return new CheckEligibleOnlyRequest[size];
        }
    };

    public String getSecondaryImei() {
        return secondaryImei;
    }

    public String getSecondaryModel() {
        return secondaryModel;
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
        // Keep this order in step with the Parcel constructor; a new field must be written and
        // read at the same position, and both processes must agree on that layout.
        dest.writeString(secondaryImei);
        dest.writeString(secondaryModel);
        dest.writeString(secondarySwVersion);
        dest.writeString(authCode);
        dest.writeString(acToken);
        dest.writeString(openIDState);
        dest.writeString(esAddress);
        dest.writeString(redirectURL);
    }
}
