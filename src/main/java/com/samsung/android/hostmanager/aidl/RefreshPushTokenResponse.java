/*
 * Carries the outcome of a push token refresh between processes as an Android Parcelable. It holds
 * a result string and numeric code, a method type, an address, a header list, a body and an error
 * code. Either constructor fills the fields, or CREATOR rebuilds them from a Parcel, and the
 * getters only read them back. Parcel data carries no field names, so writeToParcel and the Parcel
 * constructor must keep the same field order and types.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Answer to a push token refresh.
 */
public class RefreshPushTokenResponse implements Parcelable {
    private String result;
    private int resultCode;
    private String methodtype;
    private String url;
    /**
     * Kept by reference, not copied, so later changes to the caller's list show through getHeaders
     * and in what writeToParcel sends.
     */
    private ArrayList<WebviewDataHeaders> headers;
    private String body;
    private String errCode;

    public RefreshPushTokenResponse() {
    }

    public RefreshPushTokenResponse(String result, int resultCode, String methodtype, String url, ArrayList<WebviewDataHeaders> headers, String body, String errCode) {
        this.result = result;
        this.resultCode = resultCode;
        this.methodtype = methodtype;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.errCode = errCode;
    }

    protected RefreshPushTokenResponse(Parcel in) {
        result = in.readString();
        resultCode = in.readInt();
        methodtype = in.readString();
        url = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list;
        // each entry is rebuilt through WebviewDataHeaders.CREATOR.
        headers = in.createTypedArrayList(WebviewDataHeaders.CREATOR);
        body = in.readString();
        errCode = in.readString();
    }

    public static final Creator<RefreshPushTokenResponse> CREATOR = new Creator<RefreshPushTokenResponse>() {
        @Override
        public RefreshPushTokenResponse createFromParcel(Parcel in) {
            return new RefreshPushTokenResponse(in);
        }

        @Override
        public RefreshPushTokenResponse[] newArray(int size) {
            return new RefreshPushTokenResponse[size];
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

    public String getErrCode() {
        return errCode;
    }

    @Override
    public int describeContents() {
        // Zero means none of the flattened contents need special handling such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeInt(resultCode);
        dest.writeString(methodtype);
        dest.writeString(url);
        // The order must match the Parcel constructor: a string, an int, two strings, the typed
        // list, then two strings.
        dest.writeTypedList(headers);
        dest.writeString(body);
        dest.writeString(errCode);
    }
}
