package com.samsung.android.hostmanager.status;

import com.samsung.android.hostmanager.aidl.DeviceInfo;

/**
 * The phone's own status (the host side of the status exchange). One object is kept per status
 * manager; setHostStatus copies a freshly read status into it, so every holder of it sees the
 * latest values.
 */
public class HostStatus extends DeviceInfo {

    public void setHostStatus(DeviceInfo info) {
        if (info == null) {
            return;
        }
        setAppInfoList(info.getAppInfoList());
        setConnectivity(info.getConnectivity());
        setCountryCode(info.getCountryCode());
        setDeviceFeature(info.getDeviceFeature());
        setDeviceID(info.getDeviceID());
        setDeviceName(info.getDeviceName());
        setDevicePlatform(info.getDevicePlatform());
        setDevicePlatformVersion(info.getDevicePlatformVersion());
        setDeviceType(info.getDeviceType());
        setMCC(info.getMCC());
        setMNC(info.getMNC());
        setModelNumber(info.getModelNumber());
        setNotification(info.getNotification());
        setResolution(info.getResolution());
        setSDKVersion(info.getSDKVersion());
        setSalesCode(info.getSalesCode());
        setSerialNumber(info.getSerialNumber());
        setSwVersion(info.getSwVersion());
        setSecurity(info.getSecurity());
        setSettings(info.getSettings());
    }
}
