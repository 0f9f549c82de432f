/*
 * Gathers one device's status into twenty fields, each with a plain getter and setter, and carries
 * them across a binder. Fourteen fields are strings, five are String-to-String HashMaps, and one
 * is a list of AppInfo. Unlike DisplaySetting or FontsSetup, every field here goes through
 * writeValue and readValue. Those calls tag each value with its type, so any field may be null and
 * the lists and maps need no separate handling. Setters and getters pass references straight
 * through, so the object shares its maps and list with whoever supplied or fetched them.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status one device reports (the watch in its wearable status, the phone in the host
 * status): identity, versions, network codes, and its feature, connectivity, notification,
 * security and settings tables.
 */
public class DeviceInfo implements Parcelable {
    /**
     * Written as a generic list, so each element goes through writeValue and must be a type
     * writeValue supports. Reading it back uses the class loader that the Parcel constructor
     * passes to readValue.
     */
    private java.util.ArrayList<com.samsung.android.hostmanager.aidl.AppInfo> mAppInfoList;
    /**
     * The five maps (connectivity, device feature, notification, security, settings) are kept as
     * HashMaps because readValue returns a HashMap for a written map, and the Parcel constructor
     * casts to that type.
     */
    private java.util.HashMap<String,String> mConnectivity;
    private String mCountryCode;
    private java.util.HashMap<String,String> mDeviceFeature;
    private String mDeviceID;
    private String mDeviceName;
    private String mDevicePlatform;
    private String mDevicePlatformVersion;
    private String mDeviceType;
    private String mMCC;
    private String mMNC;
    private String mModelNumber;
    private java.util.HashMap<String,String> mNotification;
    private String mResolution;
    private String mSDKVersion;
    private String mSalesCode;
    private String mSerialNumber;
    private String mSwVersion;
    private java.util.HashMap<String,String> mSecurity;
    private java.util.HashMap<String,String> mSettings;

    /**
     * Returns the stored list itself, not a copy; every map getter below likewise returns the
     * stored map.
     */
    public java.util.ArrayList<com.samsung.android.hostmanager.aidl.AppInfo> getAppInfoList() {
        return mAppInfoList;
    }

    public java.util.HashMap<String,String> getConnectivity() {
        return mConnectivity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public java.util.HashMap<String,String> getDeviceFeature() {
        return mDeviceFeature;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDevicePlatform() {
        return mDevicePlatform;
    }

    public String getDevicePlatformVersion() {
        return mDevicePlatformVersion;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getMCC() {
        return mMCC;
    }

    public String getMNC() {
        return mMNC;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public java.util.HashMap<String,String> getSecurity() {
        return mSecurity;
    }

    public java.util.HashMap<String,String> getSettings() {
        return mSettings;
    }

    public java.util.HashMap<String,String> getNotification() {
        return mNotification;
    }

    public String getResolution() {
        return mResolution;
    }

    public String getSDKVersion() {
        return mSDKVersion;
    }

    public String getSalesCode() {
        return mSalesCode;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getSwVersion() {
        return mSwVersion;
    }

    /**
     * Stores the reference passed in. Null is accepted and survives a parcel round trip, because
     * writeValue writes a null tag for it.
     */
    public void setAppInfoList(java.util.ArrayList<com.samsung.android.hostmanager.aidl.AppInfo> value) {
        mAppInfoList = value;
    }

    public void setConnectivity(java.util.HashMap<String,String> value) {
        mConnectivity = value;
    }

    public void setCountryCode(String value) {
        mCountryCode = value;
    }

    public void setDeviceFeature(java.util.HashMap<String,String> value) {
        mDeviceFeature = value;
    }

    public void setDeviceID(String value) {
        mDeviceID = value;
    }

    public void setDeviceName(String value) {
        mDeviceName = value;
    }

    public void setDevicePlatform(String value) {
        mDevicePlatform = value;
    }

    public void setDevicePlatformVersion(String value) {
        mDevicePlatformVersion = value;
    }

    public void setDeviceType(String value) {
        mDeviceType = value;
    }

    public void setMCC(String value) {
        mMCC = value;
    }

    public void setMNC(String value) {
        mMNC = value;
    }

    public void setModelNumber(String value) {
        mModelNumber = value;
    }

    public void setNotification(java.util.HashMap<String,String> value) {
        mNotification = value;
    }

    public void setResolution(String value) {
        mResolution = value;
    }

    public void setSDKVersion(String value) {
        mSDKVersion = value;
    }

    public void setSalesCode(String value) {
        mSalesCode = value;
    }

    public void setSecurity(java.util.HashMap<String,String> value) {
        mSecurity = value;
    }

    public void setSerialNumber(String value) {
        mSerialNumber = value;
    }

    public void setSettings(java.util.HashMap<String,String> value) {
        mSettings = value;
    }

    public void setSwVersion(String value) {
        mSwVersion = value;
    }

    /**
     * Leaves all twenty fields null; a parcel written from such an object holds twenty null tags
     * and reads back with every field null.
     */
    public DeviceInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected DeviceInfo(Parcel in) {
        // The reads follow the field declaration order, which is also the write order, not the
        // getter order. readValue returns an Object, so each line casts it. If mCountryCode and
        // mConnectivity traded places here, for example, a String would be cast to HashMap and
        // throw ClassCastException.
        mAppInfoList = (java.util.ArrayList<com.samsung.android.hostmanager.aidl.AppInfo>) in.readValue(DeviceInfo.class.getClassLoader());
        // The generic cast is unchecked, so the String key and value types of the map are not
        // verified when it is read.
        mConnectivity = (java.util.HashMap<String,String>) in.readValue(DeviceInfo.class.getClassLoader());
        mCountryCode = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mDeviceFeature = (java.util.HashMap<String,String>) in.readValue(DeviceInfo.class.getClassLoader());
        mDeviceID = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mDeviceName = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mDevicePlatform = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mDevicePlatformVersion = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mDeviceType = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mMCC = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mMNC = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mModelNumber = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mNotification = (java.util.HashMap<String,String>) in.readValue(DeviceInfo.class.getClassLoader());
        mResolution = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mSDKVersion = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mSalesCode = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mSerialNumber = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mSwVersion = (String) in.readValue(DeviceInfo.class.getClassLoader());
        mSecurity = (java.util.HashMap<String,String>) in.readValue(DeviceInfo.class.getClassLoader());
        // mSecurity and mSettings are read last, after mSwVersion; keep them there as long as
        // writeToParcel writes them last.
        mSettings = (java.util.HashMap<String,String>) in.readValue(DeviceInfo.class.getClassLoader());
    }

    /**
     * The framework looks up this field by name to rebuild a DeviceInfo, both for a single object
     * and for arrays of them.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written with a type tag ahead of its data. That tag lets readValue tell
        // null, String, list and map apart. A new field needs one writeValue here and one
        // readValue at the same position in the Parcel constructor.
        dest.writeValue(mAppInfoList);
        dest.writeValue(mConnectivity);
        dest.writeValue(mCountryCode);
        dest.writeValue(mDeviceFeature);
        dest.writeValue(mDeviceID);
        dest.writeValue(mDeviceName);
        dest.writeValue(mDevicePlatform);
        dest.writeValue(mDevicePlatformVersion);
        dest.writeValue(mDeviceType);
        dest.writeValue(mMCC);
        dest.writeValue(mMNC);
        dest.writeValue(mModelNumber);
        dest.writeValue(mNotification);
        dest.writeValue(mResolution);
        dest.writeValue(mSDKVersion);
        dest.writeValue(mSalesCode);
        dest.writeValue(mSerialNumber);
        dest.writeValue(mSwVersion);
        dest.writeValue(mSecurity);
        dest.writeValue(mSettings);
    }
}
