/*
 * Carries the outcome of a subscription start as a Parcelable. It holds a result string and code,
 * a method type, address, header list and body, a profileSmdpAddress and activation code, and a
 * provisioningRequired flag. It also holds an apiName with an error code and error string.
 * Instances come from the twelve-argument constructor or from a Parcel via CREATOR, and are
 * read-only afterwards through the getters. The wire format is positional, so writeToParcel and
 * the Parcel constructor must list the same twelve fields in the same order with matching types.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Answer to a subscription start: the result, the web page to show (method, address, headers,
 * body), the profile download data and the entitlement error, if any.
 */
public class StartSubscriptionResponse implements Parcelable {
    private String result;
    private int resultCode;
    private String methodtype;
    private String url;
    private ArrayList<WebviewDataHeaders> headers;
    private String body;
    private String profileSmdpAddress;
    private String activationCode;
    /**
     * This flag is sent as an int, 1 for true and 0 for false, and is read back by comparing with
     * 0.
     */
    private boolean provisioningRequired;
    private String apiName;
    private String errCode;
    private String errString;

    public StartSubscriptionResponse() {
    }

    public StartSubscriptionResponse(String result, int resultCode, String methodtype, String url, ArrayList<WebviewDataHeaders> headers, String body, String profileSmdpAddress, String activationCode, boolean provisioningRequired, String apiName, String errCode, String errString) {
        this.result = result;
        this.resultCode = resultCode;
        this.methodtype = methodtype;
        this.url = url;
        // Stores the caller's list reference, so the caller and getHeaders share one list object.
        this.headers = headers;
        this.body = body;
        this.profileSmdpAddress = profileSmdpAddress;
        this.activationCode = activationCode;
        this.provisioningRequired = provisioningRequired;
        this.apiName = apiName;
        this.errCode = errCode;
        this.errString = errString;
    }

    protected StartSubscriptionResponse(Parcel in) {
        result = in.readString();
        resultCode = in.readInt();
        methodtype = in.readString();
        url = in.readString();
        // Returns null, not an empty list, when the writer sent a null header list.
        headers = in.createTypedArrayList(WebviewDataHeaders.CREATOR);
        body = in.readString();
        profileSmdpAddress = in.readString();
        activationCode = in.readString();
        // Any nonzero int counts as true, so 1 and 5 both give true; only 0 gives false.
        provisioningRequired = in.readInt() != 0;
        apiName = in.readString();
        errCode = in.readString();
        errString = in.readString();
    }

    public static final Creator<StartSubscriptionResponse> CREATOR = new Creator<StartSubscriptionResponse>() {
        @Override
        public StartSubscriptionResponse createFromParcel(Parcel in) {
            return new StartSubscriptionResponse(in);
        }

        @Override
        public StartSubscriptionResponse[] newArray(int size) {
            return new StartSubscriptionResponse[size];
        }
    };

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMethodtype() {
        return methodtype;
    }

    public String getURL() {
        return url;
    }

    public ArrayList<WebviewDataHeaders> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getProfileSmdpAddress() {
        return profileSmdpAddress;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public boolean getProvisioningRequired() {
        return provisioningRequired;
    }

    public String getApiName() {
        return apiName;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrString() {
        return errString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeInt(resultCode);
        dest.writeString(methodtype);
        dest.writeString(url);
        // writeTypedList writes the size and then each element through its own writeToParcel, and
        // the Parcel constructor reads them back with createTypedArrayList.
        dest.writeTypedList(headers);
        dest.writeString(body);
        dest.writeString(profileSmdpAddress);
        dest.writeString(activationCode);
        // Matches the read at the same position in the Parcel constructor; moving it alone would
        // shift apiName, errCode and errString.
        dest.writeInt(provisioningRequired ? 1 : 0);
        dest.writeString(apiName);
        dest.writeString(errCode);
        dest.writeString(errString);
    }
}
