package com.samsung.accessory.saproviders.sacameracontrolprovider;

import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplay;
import android.hardware.display.SemWifiDisplayStatus;

import java.lang.reflect.Method;

/**
 * The vendor's hidden Wi-Fi display calls of DisplayManager, reached by reflection since the
 * platform class cannot carry them at compile time. Where the platform lacks them, the calls do
 * nothing and the status reads "not connected" with no displays.
 */
public class SemDisplayManager {

    private static Object call(DisplayManager dm, String name, Class<?>[] types, Object... args) {
        try {
            Method method = DisplayManager.class.getMethod(name, types);
            return method.invoke(dm, args);
        } catch (Exception e) {
            Debug.logw(new Exception(), name + " is not available: " + e);
            return null;
        }
    }

    public static SemWifiDisplayStatus semGetWifiDisplayStatus(DisplayManager dm) {
        Object status = call(dm, "semGetWifiDisplayStatus", new Class[0]);
        return status instanceof SemWifiDisplayStatus ? (SemWifiDisplayStatus) status
                : new SemWifiDisplayStatus(0, new SemWifiDisplay[0]);
    }

    public static void semStartScanWifiDisplays(DisplayManager dm, int type) {
        call(dm, "semStartScanWifiDisplays", new Class[]{int.class}, type);
    }

    public static void semStopScanWifiDisplays(DisplayManager dm) {
        call(dm, "semStopScanWifiDisplays", new Class[0]);
    }

    public static void semDisconnectWifiDisplay(DisplayManager dm) {
        call(dm, "semDisconnectWifiDisplay", new Class[0]);
    }

    public static void semPauseWifiDisplay(DisplayManager dm) {
        call(dm, "semPauseWifiDisplay", new Class[0]);
    }

    public static void semResumeWifiDisplay(DisplayManager dm) {
        call(dm, "semResumeWifiDisplay", new Class[0]);
    }

    public static void semConnectWifiDisplay(DisplayManager dm, int type, String address) {
        call(dm, "semConnectWifiDisplay", new Class[]{int.class, String.class}, type, address);
    }
}
