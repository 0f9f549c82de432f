/*
 * Each shorter constructor chains into the ten-argument one. It fills the values it lacks with
 * null for strings and 0 for the auto switch, so every field is set whichever constructor is used.
 * toString builds a multi-line dump for logging.
 */
package com.samsung.android.uhm.framework.appregistry.data;

/**
 * Plain holder for one registered watch (a row of the Device table); fields are public and set
 * directly by callers. isConnected holds the connection state column (0 disconnected, 2 connected).
 */
public class DeviceRegistryData {
    public String packagename;
    public String deviceName;
    public String deviceFixedName;
    public String deviceBtID;
    public int lastLaunch;
    public int isConnected;
    public String neckletAutoConnection;
    public String deviceModelName;
    public String reserved_a;
    public int deviceFeatureAutoSwitch;

    /**
     * The parameter order matches the column order of the Device table in BaseContentProvider,
     * from package_name to auto_switch.
     */
    public DeviceRegistryData(String _packageName, String _deviceName, String _deviceFixedName, String _deviceBtID,
                              int _lastLaunch, int _connected, String _neckletAutoConnection, String _modelName,
                              String _reservedA, int _autoSwitch) {
        // Values are stored as given without any check, so null strings stay null.
        this.packagename = _packageName;
        this.deviceName = _deviceName;
        this.deviceFixedName = _deviceFixedName;
        this.deviceBtID = _deviceBtID;
        this.lastLaunch = _lastLaunch;
        this.isConnected = _connected;
        this.neckletAutoConnection = _neckletAutoConnection;
        this.deviceModelName = _modelName;
        this.reserved_a = _reservedA;
        this.deviceFeatureAutoSwitch = _autoSwitch;
    }

    public DeviceRegistryData(String _packageName, String _deviceName, String _deviceFixedName, String _deviceBtID,
                              int _lastLaunch, int _connected, String _neckletAutoConnection, String _modelName,
                              int _autoSwitch) {
        // Same as the full constructor, with reserved_a null.
        this(_packageName, _deviceName, _deviceFixedName, _deviceBtID, _lastLaunch, _connected,
                _neckletAutoConnection, _modelName, null, _autoSwitch);
    }

    public DeviceRegistryData(String _packageName, String _deviceName, String _deviceFixedName, String _deviceBtID,
                              int _lastLaunch, int _connected, String _modelName, int _autoSwitch) {
        // Both neckletAutoConnection and reserved_a stay null here.
        this(_packageName, _deviceName, _deviceFixedName, _deviceBtID, _lastLaunch, _connected,
                null, _modelName, null, _autoSwitch);
    }

    /**
     * Rows of the older table layout carry no model name, reserved column or auto switch.
     */
    public DeviceRegistryData(String _packageName, String _deviceName, String _deviceBtID, int _lastLaunch,
                              int _connected, String _neckletAutoConnection, String _deviceFixedName) {
        // Mind the parameter order: here the Bluetooth id comes before lastLaunch and the fixed
        // name comes last, unlike the other constructors. The model name and reserved_a become
        // null and the auto switch becomes 0.
        this(_packageName, _deviceName, _deviceFixedName, _deviceBtID, _lastLaunch, _connected,
                _neckletAutoConnection, null, null, 0);
    }

    @Override
    public String toString() {
        // Each line is prefixed with a newline and DB::, which gives one field per log line.
        String DB_LOG = "\nDB::";
        String finalLog = "";
        finalLog += DB_LOG + "[-- DeviceRegistryData --]";
        finalLog += DB_LOG + "packagename : " + this.packagename;
        finalLog += DB_LOG + "deviceName : " + this.deviceName;
        finalLog += DB_LOG + "deviceFixedName : " + this.deviceFixedName;
        finalLog += DB_LOG + "deviceBtID : " + this.deviceBtID;
        finalLog += DB_LOG + "lastLaunch : " + this.lastLaunch;
        finalLog += DB_LOG + "isConnected : " + this.isConnected;
        // neckletAutoConnection and reserved_a are left out of the dump.
        finalLog += DB_LOG + "modelName : " + this.deviceModelName;
        finalLog += DB_LOG + "autoSwitch : " + this.deviceFeatureAutoSwitch;
        finalLog += "\n-------------------------";
        return finalLog;
    }
}
