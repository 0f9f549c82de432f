package com.samsung.accessory.saproviders.sareminder;

import android.content.Context;
import android.os.Bundle;

import com.samsung.accessory.saproviders.sareminder.utils.SALog;

/**
 * Asks the reminder app's provider about itself.
 */
public class SAReminderProvider {
    private static final String TAG = SAReminderProvider.class.getSimpleName();

    /**
     * Version of the interface between this relay and the reminder app: 1 when the reminder app
     * does not answer, else the "interface_version" it returns.
     */
    public static int getReminderInterfaceVersion(Context context) {
        Bundle result = call(context, "gear-req-interface-version");
        return result != null ? result.getInt("interface_version", 1) : 1;
    }

    static Bundle call(Context context, String arg) {
        try {
            return context.getContentResolver().call(SAReminderConstants.AUTHORITY_URI_REMINDER,
                    SAReminderConstants.METHOD_GEAR_COMMAND, arg, null);
        } catch (IllegalArgumentException | SecurityException e) {
            SALog.e(TAG, "call " + arg + " : " + e.getMessage());
            return null;
        }
    }
}
