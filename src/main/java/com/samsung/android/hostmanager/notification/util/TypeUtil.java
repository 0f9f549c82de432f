/*
 * Maps each single notification list-type bit to its name, with 0x0f (all four bits OR-ed:
 * 0x01|0x02|0x04|0x08) named ALL. Any other combination, such as 0x03, falls through to
 * UNKNOWN(3).
 */
package com.samsung.android.hostmanager.notification.util;

/**
 * Names of the notification list types (NSConstants.NOTI_*) for logs.
 */
public class TypeUtil {
    public static String getString(int type) {
        switch (type) {
            case 0x01:
                return "ALERT";
            case 0x02:
                return "MORE";
            case 0x04:
                return "NORMAL";
            case 0x08:
                return "GEAR";
            case 0x0f:
                return "ALL";
            case 0x10:
                return "SETTINGS";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }
}
