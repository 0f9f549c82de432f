/*
 * Carries one operator-info reply across a Binder interface as a Parcelable. Either the full
 * constructor or the Parcel constructor fills all eleven fields. Getters then hand them out
 * unchanged, and writeToParcel flattens them in a fixed order that the Parcel constructor reads
 * back in the same order. The Boolean flags and the two address lists may each be null, and they
 * stay null across a round trip.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * Operator information for the phone SIM: what the operator supports for the watch.
 */
public class GetOperatorInfoResponse implements Parcelable {
    private String result;
    private int resultCode;
    /**
     * Boxed Boolean rather than boolean so a flag can be absent: writeValue and readValue carry
     * null through as null.
     */
    private Boolean esSupport;
    private Boolean onlineSupport;
    private Boolean qrSupport;
    private Boolean offlineSupport;
    private ArrayList<String> smdpAddress;
    private Boolean callforking;
    private ArrayList<String> esAddress;
    private Boolean extendedAuthSupport;
    private String operatorName;

    /**
     * Leaves every reference field null and resultCode 0; writeToParcel still works on such an
     * object, since each write call here accepts null.
     */
    public GetOperatorInfoResponse() {
    }

    public GetOperatorInfoResponse(String result, int resultCode, Boolean esSupport, Boolean onlineSupport, Boolean qrSupport, Boolean offlineSupport, ArrayList<String> smdpAddress, Boolean callforking, ArrayList<String> esAddress, Boolean extendedAuthSupport, String operatorName) {
        this.result = result;
        this.resultCode = resultCode;
        this.esSupport = esSupport;
        this.onlineSupport = onlineSupport;
        this.qrSupport = qrSupport;
        this.offlineSupport = offlineSupport;
        this.smdpAddress = smdpAddress;
        this.callforking = callforking;
        this.esAddress = esAddress;
        this.extendedAuthSupport = extendedAuthSupport;
        this.operatorName = operatorName;
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding, dropping or moving a field in
     * only one of the two shifts every later read onto the wrong value.
     */
    protected GetOperatorInfoResponse(Parcel in) {
        result = in.readString();
        resultCode = in.readInt();
        esSupport = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        onlineSupport = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        qrSupport = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        offlineSupport = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        // Returns a new list, or null when writeStringList was given null.
        smdpAddress = in.createStringArrayList();
        callforking = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        esAddress = in.createStringArrayList();
        extendedAuthSupport = (Boolean) in.readValue(GetOperatorInfoResponse.class.getClassLoader());
        operatorName = in.readString();
    }

    /**
     * The Parcelable framework finds this public static field by the name CREATOR; renaming it
     * breaks rebuilding objects from a Parcel.
     */
    public static final Creator<GetOperatorInfoResponse> CREATOR = new Creator<GetOperatorInfoResponse>() {
        @Override
        public GetOperatorInfoResponse createFromParcel(Parcel in) {
            return new GetOperatorInfoResponse(in);
        }

        @Override
        public GetOperatorInfoResponse[] newArray(int size) {
            return new GetOperatorInfoResponse[size];
        }
    };

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Boolean getEsSupport() {
        return esSupport;
    }

    public Boolean getOnlineSupport() {
        return onlineSupport;
    }

    public Boolean getQrSupport() {
        return qrSupport;
    }

    public Boolean getOfflineSupport() {
        return offlineSupport;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object and what a
     * later writeToParcel sends.
     */
    public ArrayList<String> getSmdpAddress() {
        return smdpAddress;
    }

    public Boolean getCallforking() {
        return callforking;
    }

    public ArrayList<String> getESAddress() {
        return esAddress;
    }

    public Boolean getExtendedAuthSupport() {
        return extendedAuthSupport;
    }

    public String getOperatorName() {
        return operatorName;
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors in the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeInt(resultCode);
        dest.writeValue(esSupport);
        dest.writeValue(onlineSupport);
        dest.writeValue(qrSupport);
        dest.writeValue(offlineSupport);
        dest.writeStringList(smdpAddress);
        dest.writeValue(callforking);
        dest.writeStringList(esAddress);
        dest.writeValue(extendedAuthSupport);
        dest.writeString(operatorName);
    }
}
