// Stand-in for a hidden vendor platform API: one Wi-Fi display (screen mirroring sink).
package android.hardware.display;

public class SemWifiDisplay {
    private final String mDeviceAddress;
    private final String mDeviceName;
    private final boolean mAvailable;

    public SemWifiDisplay(String deviceAddress, String deviceName, boolean available) {
        mDeviceAddress = deviceAddress;
        mDeviceName = deviceName;
        mAvailable = available;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public boolean isAvailable() {
        return mAvailable;
    }
}
