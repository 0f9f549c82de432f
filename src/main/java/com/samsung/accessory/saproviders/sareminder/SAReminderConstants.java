package com.samsung.accessory.saproviders.sareminder;

import android.net.Uri;

/**
 * Names shared with the reminder app.
 */
public class SAReminderConstants {
    public static final String REMINDER_PACKAGE_NAME = "com.samsung.android.app.reminder";
    /** The reminder app's provider that takes the gear-method-command calls. */
    public static final Uri AUTHORITY_URI_REMINDER = Uri.parse("content://com.samsung.android.app.reminder.gear");
    public static final String METHOD_GEAR_COMMAND = "gear-method-command";
}
