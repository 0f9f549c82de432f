package com.samsung.accessory.goproviders.sanotificationservice.others;

/** An app whose data (id, package, protocol version) was sent to a watch. */
public class AppData {
    private final String mAppId;
    private final String mPackageName;
    private final int mProtoVersion;
    private final String mDeviceID;

    public AppData(String appId, String packageName, int protoVersion, String deviceId) {
        mAppId = appId;
        mPackageName = packageName;
        mProtoVersion = protoVersion;
        mDeviceID = deviceId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDeviceID() {
        return mDeviceID;
    }
}
