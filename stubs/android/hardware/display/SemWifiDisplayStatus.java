// Stand-in for a hidden vendor platform API: the Wi-Fi display status (no display found, state 0).
package android.hardware.display;

public class SemWifiDisplayStatus {
    private final int mActiveDisplayState;
    private final SemWifiDisplay[] mDisplays;

    public SemWifiDisplayStatus(int activeDisplayState, SemWifiDisplay[] displays) {
        mActiveDisplayState = activeDisplayState;
        mDisplays = displays;
    }

    public int getActiveDisplayState() {
        return mActiveDisplayState;
    }

    public SemWifiDisplay[] getDisplays() {
        return mDisplays;
    }
}
