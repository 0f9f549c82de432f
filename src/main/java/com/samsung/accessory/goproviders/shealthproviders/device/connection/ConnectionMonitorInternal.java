/*
 * Thin singleton facade over DeviceStatusMonitorInternal. It forwards the connected-device lookup
 * by type, the connected-device list and the request to push the current device status unchanged
 * to that monitor's singleton, so it keeps no device state of its own. The single instance is
 * built when the class loads and is reachable only through getInstance.
 */
package com.samsung.accessory.goproviders.shealthproviders.device.connection;

import com.samsung.accessory.goproviders.shealthproviders.device.DeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.device.DeviceStatusMonitorInternal;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.util.List;

public class ConnectionMonitorInternal {

    private static final String TAG = "SHealth_Provider - ConnectionMonitorInternal";

    private static ConnectionMonitorInternal mInstance = new ConnectionMonitorInternal();

    private ConnectionMonitorInternal() {
        WLOG.d(TAG, "ConnectionMonitorInternal");
    }

    public static ConnectionMonitorInternal getInstance() {
        return mInstance;
    }

    @Deprecated
    public boolean onReceiveConnectionChangeEvent(String id) {
        // Only a null id is rejected; any other id, including an empty string, is logged and
        // reported as handled with true, and nothing else changes.
        if (id == null) {
            WLOG.e(TAG, "Invalid id. " + id);
            return false;
        }
        WLOG.d(TAG, "onReceiveConnectionChangeEvent() " + id);
        return true;
    }

    public DeviceInfo getConnectedDevice(int deviceType) {
        return DeviceStatusMonitorInternal.getInstance().getConnectedDevice(deviceType);
    }

    public List<DeviceInfo> getConnectedDeviceList() {
        return DeviceStatusMonitorInternal.getInstance().getConnectedDeviceList();
    }

    public void sendCurrentDeviceStatus() {
        WLOG.d(TAG, "sendCurrentDeviceStatus ");
        DeviceStatusMonitorInternal.getInstance().sendCurrentDeviceStatus();
    }
}
