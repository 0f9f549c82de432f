// Stand-in for a hidden vendor platform API: the multi-SIM telephony manager. Each call is answered
// by the platform's TelephonyManager / SubscriptionManager of the running application (for the
// given slot where the platform takes one); values the app may not read answer null.
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Except getSimState, getTelephonyProperty and getSubscriptionId, each method here that takes a
 * slot ignores it and answers for the platform's default subscription, unlike the vendor class,
 * which answers for the slot asked.
 */
public class MultiSimManager {
    private static TelephonyManager telephony() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : app.getSystemService(TelephonyManager.class);
    }

    public static int getCurrentPhoneType(int slot) {
        TelephonyManager tm = telephony();
        return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
    }

    public static String getLine1Number(int slot) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isNetworkRoaming(int slot) {
        TelephonyManager tm = telephony();
        return tm != null && tm.isNetworkRoaming();
    }

    public static int getCallState(int slot) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static int getSimState(int slot) {
        TelephonyManager tm = telephony();
        return tm == null ? TelephonyManager.SIM_STATE_ABSENT : tm.getSimState(slot);
    }

    public static String getSimOperator(int slot) {
        TelephonyManager tm = telephony();
        return tm == null ? "" : tm.getSimOperator();
    }

    public static int getSimSlotCount() {
        TelephonyManager tm = telephony();
        return tm == null ? 1 : Math.max(1, tm.getPhoneCount());
    }

    public static int getDataState(int slot) {
        TelephonyManager tm = telephony();
        return tm == null ? TelephonyManager.DATA_DISCONNECTED : tm.getDataState();
    }

    public static int getInsertedSimCount() {
        int count = 0;
        for (int slot = 0; slot < getSimSlotCount(); slot++) {
            int state = getSimState(slot);
            if (state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN) {
                count++;
            }
        }
        return count;
    }

    public static boolean hasIccCard(int slot) {
        TelephonyManager tm = telephony();
        return tm != null && tm.hasIccCard();
    }

    public static String getSubscriberId(int slot) {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** A per-slot system property holds one comma-separated value per slot. */
    public static String getTelephonyProperty(String name, int slot, String defaultValue) {
        String[] values = SystemProperties.get(name, "").split(",");
        return slot >= 0 && slot < values.length && !values[slot].isEmpty() ? values[slot] : defaultValue;
    }

    public static int[] getSubscriptionId(int slot) {
        Application app = ActivityThread.currentApplication();
        SubscriptionManager sm = app == null ? null : app.getSystemService(SubscriptionManager.class);
        return sm == null ? null : sm.getSubscriptionIds(slot);
    }
}
