package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.status.HostDevice;

/**
 * Status of one wearable connection: the phone's own status (host) and the wearable's status, as
 * exchanged with the watch and kept in the hmStatus files.
 */
public interface IStatusManager {
    DeviceInfo getHostStatus();

    boolean isChangedHostStatus();

    boolean refreshWearableDevices();

    DeviceInfo getWearableStatus();

    boolean syncWearableStatus();

    void clear();

    boolean hasWearableStatus();

    HostDevice getHostDevice();

    String getModelName();

    void setModelName(String modelName);

    String getTimeStamp();

    void setTimeStamp(String timeStamp);
}
