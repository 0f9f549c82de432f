/*
 * Carries the outcome of a service-status check back across a binder. It holds a text result, an
 * int resultCode and the type, plus a list of CheckServiceData entries. For the web page it holds
 * a method type, URL, WebviewDataHeaders list and body. Last come apiName, errCode and errString.
 * Both lists travel as typed Parcelables, each rebuilt on the receiving side through its element
 * class's CREATOR. Every field is set by the constructor and only read afterwards, and the Parcel
 * constructor and writeToParcel keep the same eleven-step order.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Answer to a service status check: the result, the status per watch line, the web page to
 * show and the entitlement error, if any.
 */
public class CheckServiceStatusResponse implements Parcelable {
    private String result;
    private int resultCode;
    private String type;
    private ArrayList<CheckServiceData> checkServiceDataList;
    private String methodtype;
    private String url;
    private ArrayList<WebviewDataHeaders> headers;
    private String body;
    private String apiName;
    private String errCode;
    private String errString;

    /**
     * Leaves resultCode at 0 and every other field null; with no setters these values stay.
     */
    public CheckServiceStatusResponse() {
    }

    public CheckServiceStatusResponse(String result, int resultCode, String type, ArrayList<CheckServiceData> checkServiceDataList, String methodtype, String url, ArrayList<WebviewDataHeaders> headers, String body, String apiName, String errCode, String errString) {
        this.result = result;
        this.resultCode = resultCode;
        this.type = type;
        this.checkServiceDataList = checkServiceDataList;
        this.methodtype = methodtype;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.apiName = apiName;
        this.errCode = errCode;
        this.errString = errString;
    }

    protected CheckServiceStatusResponse(Parcel in) {
        result = in.readString();
        resultCode = in.readInt();
        type = in.readString();
        // Each entry is rebuilt through CheckServiceData.CREATOR. A null list written by
        // writeTypedList reads back as null, so readers must handle a null list as well as an
        // empty one.
        checkServiceDataList = in.createTypedArrayList(CheckServiceData.CREATOR);
        methodtype = in.readString();
        url = in.readString();
        headers = in.createTypedArrayList(WebviewDataHeaders.CREATOR);
        body = in.readString();
        apiName = in.readString();
        errCode = in.readString();
        errString = in.readString();
    }

    public static final Creator<CheckServiceStatusResponse> CREATOR = new Creator<CheckServiceStatusResponse>() {
        @Override
        public CheckServiceStatusResponse createFromParcel(Parcel in) {
            return new CheckServiceStatusResponse(in);
        }

        @Override
        public CheckServiceStatusResponse[] newArray(int size) {
            return new CheckServiceStatusResponse[size];
        }
    };

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public ArrayList<CheckServiceData> getCheckServiceDataList() {
        return checkServiceDataList;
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
        // The two writeTypedList calls sit fourth and seventh, where the Parcel constructor calls
        // createTypedArrayList. Moving either one would misalign everything after it, down to
        // apiName, errCode and errString.
        dest.writeString(result);
        dest.writeInt(resultCode);
        dest.writeString(type);
        dest.writeTypedList(checkServiceDataList);
        dest.writeString(methodtype);
        dest.writeString(url);
        dest.writeTypedList(headers);
        dest.writeString(body);
        dest.writeString(apiName);
        dest.writeString(errCode);
        dest.writeString(errString);
    }
}
