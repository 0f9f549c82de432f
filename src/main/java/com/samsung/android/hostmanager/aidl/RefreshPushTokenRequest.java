/*
 * Bundles seven strings for one push-token refresh and moves them through a Parcel: writeToParcel
 * writes them in declaration order, and the Parcel constructor reads them back in that order. Any
 * field may be null, as writeString and readString carry null through.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request to refresh the push token the entitlement server uses for the watch.
 */
public class RefreshPushTokenRequest implements Parcelable {
    private String secondaryImei;
    private String secondaryModelName;
    private String secondarySwVersion;
    private String authCode;
    private String acToken;
    private String pushToken;
    private String esAddress;

    /**
     * Leaves all seven fields null; such an object still parcels.
     */
    public RefreshPushTokenRequest() {
    }

    /**
     * Seven Strings in a fixed order; swapping two still compiles, so callers must follow this
     * order.
     */
    public RefreshPushTokenRequest(String secondaryImei, String secondaryModelName, String secondarySwVersion, String authCode, String acToken, String pushToken, String esAddress) {
        this.secondaryImei = secondaryImei;
        this.secondaryModelName = secondaryModelName;
        this.secondarySwVersion = secondarySwVersion;
        this.authCode = authCode;
        this.acToken = acToken;
        this.pushToken = pushToken;
        this.esAddress = esAddress;
    }

    /**
     * All seven slots are Strings, so reading one out of order raises no error but shifts the
     * later values into the wrong fields.
     */
    protected RefreshPushTokenRequest(Parcel in) {
        secondaryImei = in.readString();
        secondaryModelName = in.readString();
        secondarySwVersion = in.readString();
        authCode = in.readString();
        acToken = in.readString();
        pushToken = in.readString();
        esAddress = in.readString();
    }

    /**
     * The framework finds this field under the name CREATOR to rebuild objects from a Parcel.
     */
    public static final Creator<RefreshPushTokenRequest> CREATOR = new Creator<RefreshPushTokenRequest>() {
        @Override
        public RefreshPushTokenRequest createFromParcel(Parcel in) {
            return new RefreshPushTokenRequest(in);
        }

        @Override
        public RefreshPushTokenRequest[] newArray(int size) {
            return new RefreshPushTokenRequest[size];
        }
    };

    public String getSecondaryImei() {
        return secondaryImei;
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

    public String getPushToken() {
        return pushToken;
    }

    public String getEsAddress() {
        return esAddress;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secondaryImei);
        dest.writeString(secondaryModelName);
        dest.writeString(secondarySwVersion);
        dest.writeString(authCode);
        dest.writeString(acToken);
        dest.writeString(pushToken);
        // This is the last slot; a new field must go after it here and after esAddress in the
        // Parcel constructor.
        dest.writeString(esAddress);
    }
}
