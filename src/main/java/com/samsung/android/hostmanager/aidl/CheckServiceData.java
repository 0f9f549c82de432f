/*
 * Reports the state of a secondary device's service as six strings: its ICCID and its
 * subscription, service, call fork, message sync and log sync states. Values arrive through the
 * constructor or setters, or from a Parcel via CREATOR, and writeToParcel emits them in the same
 * order the Parcel constructor reads them. Message and log sync states have setters but no
 * getters, so apart from the parcel they surface only through toString.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckServiceData implements Parcelable {
    private String secondaryDeviceIccid;
    private String subscriptionStatus;
    private String serviceStatus;
    private String callForkStatus;
    private String msgSyncStatus;
    private String logSyncStatus;

    /**
     * Leaves all six fields null; writing such an instance to a parcel and reading it back yields
     * nulls again.
     */
    public CheckServiceData(){}

    /**
     * Arguments map one-to-one onto the fields in the same order the parcel uses; the last one
     * fills logSyncStatus.
     */
    public CheckServiceData(String secondaryDeviceIccid, String subscriptionStatus,
                            String serviceStatus, String callForkStatus, String msgSyncStatus, String LogSyncStatus) {
        this.secondaryDeviceIccid = secondaryDeviceIccid;
        this.subscriptionStatus = subscriptionStatus;
        this.serviceStatus = serviceStatus;
        this.callForkStatus = callForkStatus;
        this.msgSyncStatus = msgSyncStatus;
        this.logSyncStatus = LogSyncStatus;
    }
    /**
     * Reads the strings in the order writeToParcel writes them, ICCID first and log sync last.
     */
    protected CheckServiceData(Parcel in) {
        secondaryDeviceIccid = in.readString();
        subscriptionStatus = in.readString();
        serviceStatus = in.readString();
        callForkStatus = in.readString();
        msgSyncStatus = in.readString();
        logSyncStatus = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The second parameter holds the write flags and is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(secondaryDeviceIccid);
        parcel.writeString(subscriptionStatus);
        parcel.writeString(serviceStatus);
        parcel.writeString(callForkStatus);
        parcel.writeString(msgSyncStatus);
        parcel.writeString(logSyncStatus);
    }

    public static final Creator<CheckServiceData> CREATOR = new Creator<CheckServiceData>() {
        @Override
        public CheckServiceData createFromParcel(Parcel in) {
            return new CheckServiceData(in);
        }

        @Override
        public CheckServiceData[] newArray(int size) {
            return new CheckServiceData[size];
        }
    };

    public String getSecondaryDeviceIccid() {
        return secondaryDeviceIccid;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public String getCallForkStatus() {
        return callForkStatus;
    }

    /**
     * Single-line form for logs, such as {iccid : X, SubscriptionStatus : Y, ...}; null fields
     * print as null.
     */
    @Override
    public String toString() {
        return "{iccid : "  +  secondaryDeviceIccid + ", " + "SubscriptionStatus : " + subscriptionStatus + ", "
                            + "Service : " + serviceStatus + ", " + "Callfork : " + callForkStatus + ", "
                            + "MsgSync : " + msgSyncStatus + ", " + "LogSync : " + logSyncStatus + "}";
    }

    public void setSecondaryDeviceIccid(String secondaryDeviceIccid) {
        this.secondaryDeviceIccid = secondaryDeviceIccid;
    }
    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setCallForkStatus(String callForkStatus) {
        this.callForkStatus = callForkStatus;
    }

    public void setMsgSyncStatus(String msgSyncStatus) {
        this.msgSyncStatus = msgSyncStatus;
    }

    public void setLogSyncStatus(String logSyncStatus) {
        this.logSyncStatus = logSyncStatus;
    }
}
