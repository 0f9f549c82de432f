/*
 * Carries the outcome of an eligibility-only check back across a binder. It holds a text result,
 * an int resultCode, a method type, a URL, a list of WebviewDataHeaders and a body. The
 * constructor sets every field and the getters only read them. The Parcel constructor and
 * writeToParcel share one six-step order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Answer to an eligibility check: the result and the web page to show, if any.
 */
public class CheckEligibleOnlyResponse implements Parcelable {
    private String result;
    private int resultCode;
    private String methodtype;
    private String url;
    private ArrayList<WebviewDataHeaders> headers;
    private String body;

    public CheckEligibleOnlyResponse() {
    }

    public CheckEligibleOnlyResponse(String result, int resultCode, String methodtype, String url, ArrayList<WebviewDataHeaders> headers, String body) {
        this.result = result;
        this.resultCode = resultCode;
        this.methodtype = methodtype;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    protected CheckEligibleOnlyResponse(Parcel in) {
        result = in.readString();
        resultCode = in.readInt();
        methodtype = in.readString();
        url = in.readString();
        // Each entry is rebuilt through WebviewDataHeaders.CREATOR; a null list written by
        // writeTypedList reads back as null rather than as an empty list.
        headers = in.createTypedArrayList(WebviewDataHeaders.CREATOR);
        body = in.readString();
    }

    public static final Creator<CheckEligibleOnlyResponse> CREATOR = new Creator<CheckEligibleOnlyResponse>() {
        @Override
        public CheckEligibleOnlyResponse createFromParcel(Parcel in) {
            return new CheckEligibleOnlyResponse(in);
        }

        @Override
        public CheckEligibleOnlyResponse[] newArray(int size) {
            return new CheckEligibleOnlyResponse[size];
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

    /**
     * Returns the stored list itself, so a caller's edits show in this object and in any parcel
     * written from it afterwards.
     */
    public ArrayList<WebviewDataHeaders> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // resultCode is the only int; moving its write or reading it as a string would shift every
        // later field, so this order must match the Parcel constructor.
        dest.writeString(result);
        dest.writeInt(resultCode);
        dest.writeString(methodtype);
        dest.writeString(url);
        dest.writeTypedList(headers);
        dest.writeString(body);
    }
}
