/*
 * Holds a set of settings values, mostly nullable Boolean flags plus two string lists and two
 * strings, and implements Parcelable so the whole model can travel in an Intent or Bundle. Values
 * go in through setters. writeToParcel writes them in a fixed order, and readFromParcel, called
 * from the Parcel constructor that CREATOR uses, reads them back in that same order.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EsimSGCManualSettingTestModel implements Parcelable {

    /**
     * Written last by writeToParcel and read last by readFromParcel.
     */
    private Boolean mDisableVersionControl;

    public Boolean isDisableVersionControl() {
        return mDisableVersionControl;
    }

    public void setDisableVersionControl(Boolean disableVersionControl) {
        mDisableVersionControl = disableVersionControl;
    }

    public EsimSGCManualSettingTestModel() {
    }

    /**
     * Parcelable requires this CREATOR. createFromParcel delegates to the Parcel constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<EsimSGCManualSettingTestModel> CREATOR = new Parcelable.Creator<EsimSGCManualSettingTestModel>() {
        @Override
        public EsimSGCManualSettingTestModel createFromParcel(Parcel source) {
            return new EsimSGCManualSettingTestModel(source);
        }

        @Override
        public EsimSGCManualSettingTestModel[] newArray(int size) {
            return new EsimSGCManualSettingTestModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel contents carry no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types of these 14 writes define the parcel layout. readFromParcel must
        // read the same fields in the same order, or every later value shifts; for example,
        // writing mOperatorName before mSmdpAddress would make the reader parse a string where it
        // expects a list. writeValue stores a type tag, so a null Boolean survives the round trip.
        dest.writeValue(this.mEsSupport);
        dest.writeValue(this.mOnlineSupport);
        dest.writeValue(this.mQrSupport);
        dest.writeValue(this.mOfflineSupport);
        // A null list is written as length -1, and createStringArrayList turns that back into
        // null.
        dest.writeStringList(this.mSmdpAddress);
        dest.writeValue(this.mCallforking);
        dest.writeStringList(this.mEsAddress);
        dest.writeString(this.mOperatorName);
        dest.writeValue(this.mExtendedAuthSupport);
        dest.writeString(this.mGmFeature);
        dest.writeValue(this.mOneNumberQueryAllowed);
        dest.writeValue(this.mManageSubscriptionSupport);
        dest.writeValue(this.mUnSubscribeSupport);
        dest.writeValue(this.mDisableVersionControl);
    }

    /**
     * Used by CREATOR.createFromParcel.
     */
    public EsimSGCManualSettingTestModel(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so an existing instance can be refilled; every field is overwritten, with no merging
     * of earlier values.
     */
    public void readFromParcel(Parcel in) {
        mEsSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mOnlineSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mQrSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mOfflineSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Creates a new ArrayList, so the restored model never shares a list with the sender.
        mSmdpAddress = in.createStringArrayList();
        mCallforking = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mEsAddress = in.createStringArrayList();
        mOperatorName = in.readString();
        mExtendedAuthSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mGmFeature = in.readString();
        mOneNumberQueryAllowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mManageSubscriptionSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUnSubscribeSupport = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mDisableVersionControl = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Boolean isEsSupport() {
        return mEsSupport;
    }

    public void setEsSupport(Boolean esSupport) {
        this.mEsSupport = esSupport;
    }

    /**
     * Like the other flags, it is null until set or read from a parcel. Getters return Boolean, so
     * callers must check for null before unboxing.
     */
    private Boolean mEsSupport;

    public Boolean isOnlineSupport() {
        return mOnlineSupport;
    }

    public void setOnlineSupport(Boolean onlineSupport) {
        this.mOnlineSupport = onlineSupport;
    }

    private Boolean mOnlineSupport;

    public Boolean isQrSupport() {
        return mQrSupport;
    }

    public void setQrSupport(Boolean qrSupport) {
        this.mQrSupport = qrSupport;
    }

    private Boolean mQrSupport;

    public Boolean isOfflineSupport() {
        return mOfflineSupport;
    }

    public void setOfflineSupport(Boolean offlineSupport) {
        this.mOfflineSupport = offlineSupport;
    }

    private Boolean mOfflineSupport;

    /**
     * Returns the stored list itself, so changes made by the caller change the model.
     */
    public List<String> getSmdpAddress() {
        return mSmdpAddress;
    }

    /**
     * Stores the caller's list by reference, without copying it.
     */
    public void setSmdpAddress(List<String> esAddress) {
        this.mSmdpAddress = esAddress;
    }

    private List<String> mSmdpAddress;

    public Boolean isCallforking() {
        return mCallforking;
    }

    public void setCallforking(Boolean callforking) {
        this.mCallforking = callforking;
    }

    private Boolean mCallforking;

    public List<String> getEsAddress() {
        return mEsAddress;
    }

    public void setEsAddress(List<String> esAddress) {
        this.mEsAddress = esAddress;
    }

    private List<String> mEsAddress;

    /**
     * Either string field may be null, because writeString and readString round-trip null.
     */
    public String getOperatorName() {
        return mOperatorName;
    }

    public void setOperatorName(String OperatorName) {
        this.mOperatorName = OperatorName;
    }

    private String mOperatorName;

    public Boolean isExtendedAuthSupport() {
        return mExtendedAuthSupport;
    }

    public void setExtendedAuthSupport(Boolean extendedAuthSupport) {
        this.mExtendedAuthSupport = extendedAuthSupport;
    }

    private Boolean mExtendedAuthSupport;

    public String getGmFeature() {
        return mGmFeature;
    }

    public void setGmFeature(String gmFeature) {
        this.mGmFeature = gmFeature;
    }

    private String mGmFeature;

    public Boolean isOneNumberQueryAllowed() {
        return mOneNumberQueryAllowed;
    }

    public void setOneNumberQueryAllowed(Boolean oneNumberQueryAllowed) {
        this.mOneNumberQueryAllowed = oneNumberQueryAllowed;
    }

    private Boolean mOneNumberQueryAllowed;

    public Boolean isManageSubscriptionSupport() {
        return mManageSubscriptionSupport;
    }

    public void setManageSubscriptionSupport(Boolean manageSubscriptionSupport) {
        this.mManageSubscriptionSupport = manageSubscriptionSupport;
    }

    private Boolean mManageSubscriptionSupport;

    public Boolean isUnSubscribeSupport() {
        return mUnSubscribeSupport;
    }

    public void setUnSubscribeSupport(Boolean unSubscribeSupport) {
        this.mUnSubscribeSupport = unSubscribeSupport;
    }

    private Boolean mUnSubscribeSupport;
}
