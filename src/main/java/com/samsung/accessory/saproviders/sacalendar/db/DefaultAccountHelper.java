/*
 * Finds the calendar id to use as the default: it reads the stored default account name, type and
 * display name, queries the provider for non-deleted calendars of that account, and picks the
 * first writable match, falling back to id 1. Nothing is cached, so each call to
 * getDefaultCalendarId runs the query again.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.samsung.accessory.saproviders.sacalendar.utils.CalendarPrefsUtils;
import com.samsung.accessory.saproviders.sacalendar.utils.CommonUtils;

class DefaultAccountHelper {

    private static final long DEFAULT_ID = 1;
    private final Context mContext;

    DefaultAccountHelper(Context context) {
        mContext = context;
    }

    long getDefaultCalendarId() {
        return findDefaultCalendarId();
    }

    private long findDefaultCalendarId() {
        long defaultId = DEFAULT_ID;

        // Unset preferences fall back to account name and type LOCAL with display name My
        // calendar.
        final String defaultAccount = CalendarPrefsUtils.getPreference(mContext,
                "preference_defaultCalendar", "LOCAL");

        final String defaultAccountType = CalendarPrefsUtils.getPreference(mContext,
                "preference_defaultCalendar_account_type",
                "LOCAL");

        final String defaultDisplayName = CalendarPrefsUtils.getPreference(mContext,
                "preference_defaultCalendar_display_name",
                "My calendar");

        if (defaultAccount != null) {

            String accountName;

            final String[] projections = new String[]{
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
            };
            // Values bind in order to account name, account type and the DELETED != ? test, so
            // calendars flagged deleted with 1 are left out.
            final String[] wheres = new String[]{
                    defaultAccount,
                    defaultAccountType,
                    "1"
            };

            Cursor cursor = null;

            try {
                cursor = mContext.getContentResolver().query(
                        CalendarContract.Calendars.CONTENT_URI,
                        projections,
                        CalendarContract.Calendars.ACCOUNT_NAME
                        + " =? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                                + CalendarContract.Calendars.DELETED +
                                " !=?",
                        wheres,
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            accountName = cursor.getString(1);

                            // A row matches when the account is local or its display name equals
                            // the stored one ignoring case, and its access level is at least
                            // contributor, so events can be written; column indexes 0 to 2 follow
                            // the projection order.
                            if ((CommonUtils.isLocalAccount(defaultAccount) ||
                                    defaultDisplayName.equalsIgnoreCase(accountName)) &&
                                    cursor.getInt(2) >= CalendarContract.Calendars
                                            .CAL_ACCESS_CONTRIBUTOR) {
                                defaultId = cursor.getLong(0);
                                break;
                            }

                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Stays DEFAULT_ID when no row matches or the query returns no cursor.
        return defaultId;
    }
}
