/*
 * Turns rows of a calendar events cursor into three kinds of event model, and all three mappers
 * share mapToBaseModel for the common fields. Every column is read by a fixed position, so the
 * cursor must be queried with the array getProjection returns. The Samsung-only and lunar columns
 * sit after the standard ones. They are read only when the same feature checks that chose the
 * projection pass. The gear model takes its reminders from an EventCache, while the other two
 * query them through RemindersDbHelper.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.sacalendar.model.EventBaseModel;
import com.samsung.accessory.saproviders.sacalendar.model.EventModel;
import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReminderModel;
import com.samsung.accessory.saproviders.sacalendar.model.SAEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.CommonUtils;
import com.samsung.accessory.saproviders.sacalendar.vcalendar.VCalComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class EventModelMapper {
    /**
     * Column order here is the contract for the EVENT_INDEX_* constants below. Inserting or
     * reordering an entry shifts every later index and makes the mappers read the wrong column.
     */
    private static final String[] EVENT_PROJECTION = {
            /*00*/ CalendarContract.Events._ID,
            /*01*/ CalendarContract.Events.TITLE,
            /*02*/ CalendarContract.Events.DESCRIPTION,
            /*03*/ CalendarContract.Events.EVENT_LOCATION,
            /*04*/ CalendarContract.Events.ALL_DAY,
            /*05*/ CalendarContract.Events.HAS_ALARM,
            /*06*/ CalendarContract.Events.CALENDAR_ID,
            /*07*/ CalendarContract.Events.DTSTART,
            /*08*/ CalendarContract.Events.DTEND,
            /*09*/ CalendarContract.Events.DURATION,
            /*10*/ CalendarContract.Events.EVENT_TIMEZONE,
            /*11*/ CalendarContract.Events.RRULE,
            /*12*/ CalendarContract.Events._SYNC_ID,
            /*13*/ CalendarContract.Events.AVAILABILITY,
            /*14*/ CalendarContract.Events.ACCESS_LEVEL,
            /*15*/ CalendarContract.Events.OWNER_ACCOUNT,
            /*16*/ CalendarContract.Events.HAS_ATTENDEE_DATA,
            /*17*/ CalendarContract.Events.ORGANIZER,
            /*18*/ CalendarContract.Events.GUESTS_CAN_MODIFY,
            /*19*/ CalendarContract.Events.ACCOUNT_TYPE,
            /*20*/ SACalendarContract.EventColumns.EVENT_COLOR,
            /*21*/ CalendarContract.Events.EVENT_COLOR_KEY,
            /*22*/ CalendarContract.Events.CALENDAR_ACCESS_LEVEL,
            /*23*/ CalendarContract.Events.RDATE,
            /*24*/ CalendarContract.Events.DELETED,
            /*25*/ CalendarContract.Events.CALENDAR_COLOR,
            /*26*/ CalendarContract.Events.SELF_ATTENDEE_STATUS
    };

    /**
     * Base projection plus five Samsung columns at positions 27 to 31, built in the static block.
     */
    private static final String[] EVENT_PROJECTION_SAMSUNG;
    private static final String[] EVENT_PROJECTION_SAMSUNG_LUNAR;

    static {
        // Copying the base list and appending to it keeps positions 0 to 26 the same in all three
        // projections, so one set of index constants serves each of them.
        List<String> gedProjectionList = new ArrayList<String>(Arrays.asList(EVENT_PROJECTION));
        gedProjectionList.add(SACalendarContract.SamsungColumns.FACEBOOK_SCHEDULE_ID);
        gedProjectionList.add(SACalendarContract.SamsungColumns.LATITUDE);
        gedProjectionList.add(SACalendarContract.SamsungColumns.LONGITUDE);
        gedProjectionList.add(SACalendarContract.SamsungColumns.CONTACT_ID);
        gedProjectionList.add(SACalendarContract.SamsungColumns.AVAILABILITY_STATUS);
        EVENT_PROJECTION_SAMSUNG = gedProjectionList.toArray(new String[0]);

        // Built from the Samsung array, not the base one, so the lunar column lands at 32, after
        // the five Samsung columns.
        List<String> samsungProjectionList = new ArrayList<String>(Arrays.asList(EVENT_PROJECTION_SAMSUNG));
        samsungProjectionList.add(SACalendarContract.SamsungColumns.SET_LUNAR);
        EVENT_PROJECTION_SAMSUNG_LUNAR = samsungProjectionList.toArray(new String[0]);
    }


    private static final int EVENT_INDEX_ID = 0;
    private static final int EVENT_INDEX_TITLE = 1;
    private static final int EVENT_INDEX_DESCRIPTION = 2;
    private static final int EVENT_INDEX_EVENT_LOCATION = 3;
    private static final int EVENT_INDEX_ALL_DAY = 4;
    private static final int EVENT_INDEX_HAS_ALARM = 5;
    private static final int EVENT_INDEX_CALENDAR_ID = 6;
    private static final int EVENT_INDEX_DTSTART = 7;
    private static final int EVENT_INDEX_DTEND = 8;
    private static final int EVENT_INDEX_DURATION = 9;
    private static final int EVENT_INDEX_TIMEZONE = 10;
    private static final int EVENT_INDEX_RRULE = 11;
    private static final int EVENT_INDEX_SYNC_ID = 12;
    private static final int EVENT_INDEX_AVAILABILITY = 13;
    private static final int EVENT_INDEX_ACCESS_LEVEL = 14;
    private static final int EVENT_INDEX_OWNER_ACCOUNT = 15;
    private static final int EVENT_INDEX_HAS_ATTENDEE_DATA = 16;
    private static final int EVENT_INDEX_ORGANIZER = 17;
    private static final int EVENT_INDEX_GUESTS_CAN_MODIFY = 18;
    private static final int EVENT_INDEX_ACCOUNT_TYPE = 19;
    private static final int EVENT_INDEX_EVENTCOLOR = 20;
    private static final int EVENT_INDEX_EVENTCOLOR_KEY = 21;
    private static final int EVENT_INDEX_CALENDAR_ACCESS_LEVEL = 22;
    private static final int EVENT_INDEX_RDATE = 23;
    private static final int EVENT_INDEX_DELETED = 24;
    private static final int EVENT_INDEX_CALENDAR_COLOR = 25;
    private static final int EVENT_INDEX_SELF_ATTENDEE_STATUS = 26;

    /**
     * Positions 27 to 31 exist only in the Samsung projections. This is why every read of them
     * sits behind CommonUtils.supportSamsungFeature().
     */
    private static final int EVENT_INDEX_FACEBOOK_ID = 27;
    private static final int EVENT_INDEX_LATITUDE = 28;
    private static final int EVENT_INDEX_LONGITUDE = 29;
    private static final int EVENT_INDEX_CONTACT_ID = 30;
    private static final int EVENT_INDEX_AVAILABILITY_STATUS = 31;

    /**
     * Present only in the lunar projection, and read only when isLunarCalendarSupported() also
     * holds.
     */
    private static final int EVENT_INDEX_SET_LUNAR = 32;

    //MODEL
    static GearEventModel getGearEventModel(Cursor cursor, EventCache eventCache, Cursor instanceCursor, SparseArray<String> easAccountList, boolean isSupportReminder) {

        // Builds the model for one event row. When instanceCursor is given, that row's begin and
        // end are kept beside the event's own DTSTART and DTEND. Reminders come from eventCache
        // rather than a query, so a null cache, or a null or empty list from it, leaves the model
        // without reminders even when HAS_ALARM is set.
        GearEventModel model = new GearEventModel();
        mapToBaseModel(model, cursor);

        if (instanceCursor != null) {
            model.mInstanceStart = InstanceDBUtils.getBeginTime(instanceCursor);
            model.mInstanceEnd = InstanceDBUtils.getEndTime(instanceCursor);
        }

        model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);

        // A null string marks an SQL NULL in the column, which an int read alone cannot tell apart
        // from a stored number.
        String cursorString = cursor.getString(EVENT_INDEX_EVENTCOLOR);

            /* EventColor value in cursor has two cases
             * Case 1) If eventCursor does not have a value of "eventColor" attribute
             *   -> model's eventColor should be "calendar_color" value in eventCursor
             * Case 2) If eventCursor has a value of "eventColor" attribute
             *   -> model's eventColor should be "eventColor" value in eventCursor
             */
        if (cursorString != null) {
            model.mEventColor = cursor.getInt(EVENT_INDEX_EVENTCOLOR);
        } else {
            model.mEventColor = cursor.getInt(EVENT_INDEX_CALENDAR_COLOR);
        }

        if (CommonUtils.supportSamsungFeature()) {
            // Only a schedule id of exactly "0" drops the description. A null id or any other
            // value keeps it.
            String facebookScheduleId = cursor.getString(EVENT_INDEX_FACEBOOK_ID);
            if ("0".equals(facebookScheduleId)) {
                model.mDescription = null;
            }
        }

        // Events whose calendar id is a key in easAccountList also lose their description. The id
        // is cast to int for the SparseArray lookup.
        if (easAccountList.indexOfKey((int) model.mCalendarId) >= 0) {
            model.mDescription = null;
        }

        // Without reminder support, the alarm flag is forced off whatever the HAS_ALARM column
        // says, so no reminders are attached.
        if (!isSupportReminder) {
            model.mHasAlarm = false;
        } else {
            model.mHasAlarm = (cursor.getInt(EVENT_INDEX_HAS_ALARM) != 0);
            if (model.mHasAlarm) {
                List<ReminderModel> remindersList = null;
                if (eventCache != null)
                    remindersList = eventCache.getReminders(model.mId);

                if (remindersList != null && remindersList.size() > 0) {
                    // Sorted before adding, so reminders enter the model, and the composed string,
                    // in ReminderModel's natural order.
                    Collections.sort(remindersList);
                    for (ReminderModel re : remindersList) {
                        model.addReminderList(re);
                    }
                    // Built only after every reminder is added, since it is composed from the
                    // model. With no reminders this call is skipped.
                    model.mReminderString = VCalComposer.buildReminderString(model);
                }
            }
        }

        model.mAccountType = cursor.getString(EVENT_INDEX_ACCOUNT_TYPE);

        return model;
    }

    /**
     * Builds the full event model. Unlike the other mappers, it reads the sync id, availability,
     * access level and color key, and it loads reminders from the Reminders table. The event color
     * comes from the event column alone, with no fallback to the calendar color.
     */
    static EventModel getEventModel(Context context, Cursor cursor) {

        EventModel model = new EventModel();
        mapToBaseModel(model, cursor);

        model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        model.mHasAlarm = (cursor.getInt(EVENT_INDEX_HAS_ALARM) != 0);
        model.mSyncId = cursor.getString(EVENT_INDEX_SYNC_ID);
        model.mAvailability = (cursor.getInt(EVENT_INDEX_AVAILABILITY) != 0);
        model.mHasAttendeeData = (cursor.getInt(EVENT_INDEX_HAS_ATTENDEE_DATA) != 0);
        model.mAccountType = cursor.getString(EVENT_INDEX_ACCOUNT_TYPE);
        model.mAccessLevel = cursor.getInt(EVENT_INDEX_ACCESS_LEVEL);
        model.mEventColor = cursor.getInt(EVENT_INDEX_EVENTCOLOR);
        // -1 stands for a NULL color key, keeping it apart from a real key of 0.
        if (cursor.isNull(EVENT_INDEX_EVENTCOLOR_KEY)) {
            model.mEventColorKey = -1;
        } else {
            model.mEventColorKey = cursor.getInt(EVENT_INDEX_EVENTCOLOR_KEY);
        }

        // RRULE and RDATE were already read by mapToBaseModel. For example, RRULE "FREQ=WEEKLY"
        // with no RDATE counts as recurring, so DURATION is read and mEnd is not assigned here.
        boolean isRecurringEvent = !TextUtils.isEmpty(model.mRrule) || !TextUtils.isEmpty(model.mRdate);

        if (!isRecurringEvent) {
            model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);
        } else {
            model.mDuration = cursor.getString(EVENT_INDEX_DURATION);
        }

        if (CommonUtils.supportSamsungFeature()) {

            model.mStatus = cursor.getInt(EVENT_INDEX_AVAILABILITY_STATUS);

            if (CommonUtils.isLunarCalendarSupported()) {
                boolean isLunar = false;

                // Position 32 exists only in the lunar projection, which getProjection returns
                // under these same two checks.
                isLunar = cursor.getInt(EVENT_INDEX_SET_LUNAR) != 0;

                if (!isLunar) {
                    // An event with an rdate and no end is treated as lunar even if SET_LUNAR is not set.
                    isRecurringEvent = (!TextUtils.isEmpty(model.mRdate)) && (model.mEnd == -1);
                    // From here on, isRecurringEvent holds the result of the lunar test, not the
                    // recurrence test.
                    if (isRecurringEvent) {
                        isLunar = true;
                    }
                }
                model.mIsLunarDate = isLunar;
            }
        }

        // Runs one content query per event that has an alarm. The list comes back sorted, and it
        // is empty when nothing is found.
        if (model.mHasAlarm) {
            model.mReminders = RemindersDbHelper.getReminders(context, model.mId);
        }

        return model;
    }

    /**
     * Follows the gear model's color fallback, description clearing and reminder rules. Reminders,
     * however, are queried through RemindersDbHelper instead of a cache, and the DELETED flag is
     * kept as well.
     */
    static SAEventModel getSAEventModel(Context context, Cursor cursor, SparseArray<String> easAccountList, boolean isSupportReminder) {
        SAEventModel model = new SAEventModel();
        mapToBaseModel(model, cursor);

        model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);
        model.mEventColor = cursor.getInt(EVENT_INDEX_EVENTCOLOR);

        model.mStart = cursor.getLong(EVENT_INDEX_DTSTART);
        model.mEnd = cursor.getLong(EVENT_INDEX_DTEND);

        String cursorString = cursor.getString(EVENT_INDEX_EVENTCOLOR);

        /* EventColor value in cursor has two cases
         * Case 1) If eventCursor does not have a value of "eventColor" attribute
         *   -> model's eventColor should be "calendar_color" value in eventCursor
         * Case 2) If eventCursor has a value of "eventColor" attribute
         *   -> model's eventColor should be "eventColor" value in eventCursor
         */
        if (cursorString != null) {
            model.mEventColor = cursor.getInt(EVENT_INDEX_EVENTCOLOR);
        } else {
            model.mEventColor = cursor.getInt(EVENT_INDEX_CALENDAR_COLOR);
        }

        if (CommonUtils.supportSamsungFeature()) {
            String facebookScheduleId = cursor.getString(EVENT_INDEX_FACEBOOK_ID);
            if ("0".equals(facebookScheduleId)) {
                model.mDescription = null;
            }
        }

        if (easAccountList.indexOfKey((int) model.mCalendarId) >= 0) {
            model.mDescription = null;
        }

        if (!isSupportReminder) {
            model.mHasAlarm = false;
        } else {
            model.mHasAlarm = (cursor.getInt(EVENT_INDEX_HAS_ALARM) != 0);
            if (model.mHasAlarm) {
                // Queries the Reminders table for this event id. The result is a sorted list, and
                // it is empty when there are no rows or the query fails.
                List<ReminderModel> remindersList = RemindersDbHelper.getReminders(context, model.mId);
                if (remindersList != null && remindersList.size() > 0) {
                    Collections.sort(remindersList);
                    for (ReminderModel re : remindersList) {
                        model.addReminderList(re);
                    }
                    model.mReminderString = VCalComposer.buildReminderString(model);
                }
            }
        }

        // A non-zero DELETED means the row is marked deleted but is still present in the provider.
        model.mDeleted = cursor.getInt(EVENT_INDEX_DELETED) != 0;

        return model;

    }

    /**
     * Fills the fields every model shares. A null model or cursor returns without touching
     * anything. The Samsung columns are read under supportSamsungFeature(), the same check
     * getProjection uses to add them.
     */
    private static void mapToBaseModel(EventBaseModel event, Cursor cursor) {

        if (event == null || cursor == null) {
            return;
        }

        event.mId = cursor.getInt(EVENT_INDEX_ID);
        event.mTitle = cursor.getString(EVENT_INDEX_TITLE);
        event.mDescription = cursor.getString(EVENT_INDEX_DESCRIPTION);
        event.mLocation = cursor.getString(EVENT_INDEX_EVENT_LOCATION);
        event.mAllDay = (cursor.getInt(EVENT_INDEX_ALL_DAY) != 0);
        event.mCalendarId = cursor.getInt(EVENT_INDEX_CALENDAR_ID);
        event.mTimezone = cursor.getString(EVENT_INDEX_TIMEZONE);
        event.mSelfAttendeeStatus = cursor.getInt(EVENT_INDEX_SELF_ATTENDEE_STATUS);
        event.mRrule = cursor.getString(EVENT_INDEX_RRULE);
        event.mRdate = cursor.getString(EVENT_INDEX_RDATE);
        event.mOwnerAccount = cursor.getString(EVENT_INDEX_OWNER_ACCOUNT);
        event.mOrganizer = cursor.getString(EVENT_INDEX_ORGANIZER);
        // Organizer status is a case-insensitive match of owner account and organizer. A null
        // owner gives false, and so does a null organizer, through equalsIgnoreCase.
        event.mIsOrganizer = event.mOwnerAccount != null && event.mOwnerAccount.equalsIgnoreCase(event.mOrganizer);
        event.mGuestsCanModify = (cursor.getInt(EVENT_INDEX_GUESTS_CAN_MODIFY) != 0);

        event.mCalendarAccessLevel = cursor.getInt(EVENT_INDEX_CALENDAR_ACCESS_LEVEL);
        if (CommonUtils.supportSamsungFeature()) {
            event.mLatitude = cursor.getInt(EVENT_INDEX_LATITUDE);
            event.mLongitude = cursor.getInt(EVENT_INDEX_LONGITUDE);
            event.mContactId = cursor.getLong(EVENT_INDEX_CONTACT_ID);

            // Any contact id above 0 marks a contact event; 0 or a negative id does not.
            event.mIsContactEvent = (event.mContactId > 0) ? true : false;
        }
    }

    //PROJECTION
    public static String[] getProjection() {

        // Returns the projection that matches the feature checks the mappers make before reading
        // columns 27 to 32. Callers must query with this array for the indexes to line up.
        if (CommonUtils.supportSamsungFeature()) {
            return CommonUtils.isLunarCalendarSupported() ? EVENT_PROJECTION_SAMSUNG_LUNAR : EVENT_PROJECTION_SAMSUNG;
        } else {
            return EVENT_PROJECTION;
        }
    }

}
