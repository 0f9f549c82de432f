/*
 * Wraps the outcome of a subscription-change request, a result string and an int code, together
 * with a method type, URL, list of WebviewDataHeaders and body, and carries them over Binder. The
 * public constructor and the Parcel constructor fill the fields and getters read them; with no
 * setters, an instance changes only if the header list returned by getHeaders, which is the stored
 * list itself, is modified.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChangeSubscriptionResponse implements Parcelable {
    private  String mResult;
    private  int mResultCode;
    private  String mMethodType;
    private  String mUrl;
    private  ArrayList<WebviewDataHeaders> mHeaders;
    private  String mBody;

    public ChangeSubscriptionResponse(String result, int resultCode, String methodType,
                              String url, ArrayList<WebviewDataHeaders> headers, String body) {
        mResult = result;
        mResultCode = resultCode;
        mMethodType = methodType;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
    }

    protected ChangeSubscriptionResponse(Parcel in) {
        mResult = in.readString();
        mResultCode = in.readInt();
        mMethodType = in.readString();
        mUrl = in.readString();
        // The typed list is rebuilt with WebviewDataHeaders.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        mHeaders = in.createTypedArrayList(WebviewDataHeaders.CREATOR);
        mBody = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResult);
        dest.writeInt(mResultCode);
        dest.writeString(mMethodType);
        dest.writeString(mUrl);
        // Must keep the same position as createTypedArrayList in the Parcel constructor, between
        // the URL and the body.
        dest.writeTypedList(mHeaders);
        dest.writeString(mBody);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChangeSubscriptionResponse> CREATOR = new Creator<ChangeSubscriptionResponse>() {
        @Override
        public ChangeSubscriptionResponse createFromParcel(Parcel in) {
            return new ChangeSubscriptionResponse(in);
        }

        @Override
        public ChangeSubscriptionResponse[] newArray(int size) {
            return new ChangeSubscriptionResponse[size];
        }
    };

    public String getResult() {
        return mResult;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getMethodtype() {
        return mMethodType;
    }

    public String getURL() {
        return mUrl;
    }

    public ArrayList<WebviewDataHeaders> getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }
}
