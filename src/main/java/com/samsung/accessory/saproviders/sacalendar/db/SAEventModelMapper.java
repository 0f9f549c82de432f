/*
 * Turns one cursor row from an event query into an event model, reading every column by a fixed
 * index instead of by name. The index constants are positions in EVENT_BASE_PROJECTION (22
 * columns, 0 to 21). Two longer projections are built from it by appending two columns each, so
 * both extras land at 22 and 23. getGearEventModel only works on a cursor queried with
 * getEventDataProjection, and getSAEventModel only works with getSAEventProjection. Both first
 * call mapToBaseModel for the shared columns and then read their own two extras.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.database.Cursor;

import com.samsung.accessory.saproviders.sacalendar.model.EventBaseModel;
import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.SAEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Read from {@link Cursor} and make modelDto.
 */
class SAEventModelMapper {

    /**
     * Each EVENT_BASE_INDEX value must equal the position of its name in EVENT_BASE_PROJECTION;
     * reordering or inserting a name there means renumbering these.
     */
    private static final int EVENT_BASE_INDEX_EVENT_ID = 0;
    private static final int EVENT_BASE_INDEX_CALENDAR_ID = 1;
    private static final int EVENT_BASE_INDEX_TITLE = 2;
    private static final int EVENT_BASE_INDEX_EVENT_LOCATION = 3;
    private static final int EVENT_BASE_INDEX_DESCRIPTION = 4;
    private static final int EVENT_BASE_INDEX_EVENT_COLOR = 5;
    private static final int EVENT_BASE_INDEX_SELF_ATTENDEE_STATUS = 6;
    private static final int EVENT_BASE_INDEX_DTSTART = 7;
    private static final int EVENT_BASE_INDEX_DTEND = 8;
    private static final int EVENT_BASE_INDEX_EVENT_TIMEZONE = 9;
    private static final int EVENT_BASE_INDEX_ALL_DAY = 10;
    private static final int EVENT_BASE_INDEX_HAS_ALARM = 11;
    private static final int EVENT_BASE_INDEX_RRULE = 12;
    private static final int EVENT_BASE_INDEX_RDATE = 13;
    private static final int EVENT_BASE_INDEX_OWNER_ACCOUNT = 14;
    private static final int EVENT_BASE_INDEX_GUESTS_CAN_MODIFY = 15;
    private static final int EVENT_BASE_INDEX_CALENDAR_ACCESS_LEVEL = 16;
    private static final int EVENT_BASE_INDEX_ORGANIZER = 17;
    private static final int EVENT_BASE_INDEX_LATITUDE = 18;
    private static final int EVENT_BASE_INDEX_LONGITUDE = 19;
    private static final int EVENT_BASE_INDEX_CONTACT_ID = 20;
    private static final int EVENT_BASE_INDEX_REMINDERS = 21;

    /**
     * Both extra columns sit after the 22 base columns, so they start at 22; they are valid only
     * on a cursor built from EVENT_DATA_PROJECTION.
     */
    private static final int EVENT_DATA_INDEX_INSTANCE_START = 22;
    private static final int EVENT_DATA_INDEX_INSTANCE_END = 23;

    /**
     * These reuse 22 and 23 because EVENT_MODIFICATION_PROJECTION appends dirty and deleted at the
     * same positions; they only hold on a cursor from that projection.
     */
    private static final int EVENT_MODIFICATION_INDEX_DIRTY = 22;
    private static final int EVENT_MODIFICATION_INDEX_DELETED = 23;

    /**
     * The order of names here is the contract with the index constants above, and the names must
     * exist as columns in every table queried with it.
     */
    private static final String[] EVENT_BASE_PROJECTION = new String[] {
            "event_id",                 // 0 number
            "calendar_id",              // 1 number
            "title",                    // 2 string
            "eventLocation",            // 3 string
            "description",              // 4 string
            "eventColor",               // 5 number
            "selfAttendeeStatus",       // 6 number
            "dtstart",                  // 7 number
            "dtend",                    // 8 number
            "eventTimezone",            // 9 string
            "allDay",                   // 10 number
            "hasAlarm",                 // 11 number
            "rrule",                    // 12 string
            "rdate",                    // 13 string
            "ownerAccount",             // 14 string
            "guestsCanModify",          // 15 number
            "calendar_access_level",    // 16 number
            "organizer",                // 17 string
            "latitude",                 // 18 number
            "longitude",                // 19 number
            "contact_id",               // 20 number
            "reminders"                 // 21 string
    };

    /**
     * Both arrays are assigned once in the static block below.
     */
    private static final String[] EVENT_DATA_PROJECTION;
    private static final String[] EVENT_MODIFICATION_PROJECTION;

    static {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and add would throw UnsupportedOperationException.
        List<String> list1 = new ArrayList<>(Arrays.asList(EVENT_BASE_PROJECTION));
        list1.add("start");
        list1.add("end");
        // The result has 24 names: the 22 base names, then start at 22 and end at 23.
        EVENT_DATA_PROJECTION = list1.toArray(new String[0]);

        List<String> list2 = new ArrayList<>(Arrays.asList(EVENT_BASE_PROJECTION));
        list2.add("dirty");
        list2.add("deleted");
        EVENT_MODIFICATION_PROJECTION = list2.toArray(new String[0]);
    }

    /**
     * The cursor must already be moved onto a row; the row's start and end go into the instance
     * fields after the shared fields are filled.
     */
    static GearEventModel getGearEventModel(Cursor cursor) {
        GearEventModel eventModel = new GearEventModel();
        mapToBaseModel(eventModel, cursor);

        eventModel.mInstanceStart = cursor.getLong(EVENT_DATA_INDEX_INSTANCE_START);
        eventModel.mInstanceEnd = cursor.getLong(EVENT_DATA_INDEX_INSTANCE_END);

        return eventModel;
    }

    /**
     * Same row precondition as getGearEventModel; dirty and deleted come back as booleans, where
     * any nonzero stored value counts as true.
     */
    static SAEventModel getSAEventModel(Cursor cursor) {
        SAEventModel eventModel = new SAEventModel();
        mapToBaseModel(eventModel, cursor);

        eventModel.mDirty = (cursor.getInt(EVENT_MODIFICATION_INDEX_DIRTY) != 0);
        eventModel.mDeleted = (cursor.getInt(EVENT_MODIFICATION_INDEX_DELETED) != 0);

        return eventModel;
    }

    /**
     * A null model or cursor leaves the model untouched and returns silently, so callers get a
     * model with default field values.
     */
    private static void mapToBaseModel(EventBaseModel model, Cursor cursor) {
        if (model == null || cursor == null) {
            return;
        }
        model.mId = cursor.getInt(EVENT_BASE_INDEX_EVENT_ID);
        model.mCalendarId = cursor.getInt(EVENT_BASE_INDEX_CALENDAR_ID);
        model.mTitle = cursor.getString(EVENT_BASE_INDEX_TITLE);
        model.mLocation = cursor.getString(EVENT_BASE_INDEX_EVENT_LOCATION);
        model.mDescription = cursor.getString(EVENT_BASE_INDEX_DESCRIPTION);
        model.mEventColor = cursor.getInt(EVENT_BASE_INDEX_EVENT_COLOR);
        model.mSelfAttendeeStatus = cursor.getInt(EVENT_BASE_INDEX_SELF_ATTENDEE_STATUS);
        model.mStart = cursor.getLong(EVENT_BASE_INDEX_DTSTART);
        model.mEnd = cursor.getLong(EVENT_BASE_INDEX_DTEND);
        model.mTimezone = cursor.getString(EVENT_BASE_INDEX_EVENT_TIMEZONE);
        // Integer flag columns become booleans by testing for nonzero, so 0 gives false and 1 (or
        // any other nonzero) gives true.
        model.mAllDay = (cursor.getInt(EVENT_BASE_INDEX_ALL_DAY) != 0);
        model.mHasAlarm = (cursor.getInt(EVENT_BASE_INDEX_HAS_ALARM) != 0);
        model.mRrule = cursor.getString(EVENT_BASE_INDEX_RRULE);
        model.mRdate = cursor.getString(EVENT_BASE_INDEX_RDATE);
        model.mOwnerAccount = cursor.getString(EVENT_BASE_INDEX_OWNER_ACCOUNT);
        model.mGuestsCanModify = (cursor.getInt(EVENT_BASE_INDEX_GUESTS_CAN_MODIFY) != 0);
        model.mOrganizer = cursor.getString(EVENT_BASE_INDEX_ORGANIZER);
        model.mCalendarAccessLevel = cursor.getInt(EVENT_BASE_INDEX_CALENDAR_ACCESS_LEVEL);

        model.mIsOrganizer = model.mOwnerAccount != null
                && model.mOwnerAccount.equalsIgnoreCase(model.mOrganizer);

        // Without the feature these four fields are not read and keep the model's defaults; with
        // it, a contact_id of 0 gives mIsContactEvent false and 5 gives true.
        if (CommonUtils.supportSamsungFeature()) {
            model.mLatitude = cursor.getInt(EVENT_BASE_INDEX_LATITUDE);
            model.mLongitude = cursor.getInt(EVENT_BASE_INDEX_LONGITUDE);
            model.mContactId = cursor.getLong(EVENT_BASE_INDEX_CONTACT_ID);
            model.mIsContactEvent = model.mContactId > 0;
        }

        // Reminders are read after the feature branch whatever its outcome, as one raw string.
        model.mReminderString = cursor.getString(EVENT_BASE_INDEX_REMINDERS);
    }

    /**
     * Each call returns the same static array, so callers must not modify it or later queries
     * would see the change.
     */
    static String[] getEventDataProjection() {
        return EVENT_DATA_PROJECTION;
    }

    static String[] getSAEventProjection() {
        return EVENT_MODIFICATION_PROJECTION;
    }

}
