package com.samsung.accessory.saproviders.sacalendar.model;

import android.provider.CalendarContract;

/**
 * A full event row of the calendar provider, as read before the watch's change is written over it.
 */
public class EventModel extends EventBaseModel {
    public String mSyncId;
    public boolean mAvailability;
    public boolean mHasAttendeeData;
    public String mAccountType;
    public int mAccessLevel;
    public int mEventColorKey = -1;
    public String mDuration;
    public int mStatus;
    public boolean mIsLunarDate;
    public boolean mDeleted;

    /** The calendar of the event lets the user change its events. */
    public static boolean canModifyCalendar(EventBaseModel model) {
        return model.mCalendarAccessLevel >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
    }

    /** The user may edit the event: its calendar is writable and the user organizes it or guests may change it. */
    public static boolean canModifyEvent(EventBaseModel model) {
        return canModifyCalendar(model) && (model.mIsOrganizer || model.mGuestsCanModify);
    }

    /** The event belongs to an Exchange (EAS) account, whose events the watch may not change. */
    public static boolean isEasAccount(GearEventModel model) {
        return model.mAccountType != null
                && (model.mAccountType.equals("com.android.exchange")
                || model.mAccountType.equals("com.samsung.android.exchange"));
    }
}
