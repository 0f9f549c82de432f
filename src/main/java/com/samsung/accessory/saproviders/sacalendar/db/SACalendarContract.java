/*
 * Holds column name constants for calendar queries, mixing the platform's CalendarContract names
 * with extra names such as the Samsung columns. Nested interfaces group the names, and the two
 * final classes implement EventColumns to inherit its names alongside their own. The private
 * constructors keep any of the classes from being created.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.provider.CalendarContract;

@SuppressWarnings("unused")
public final class SACalendarContract {

    // Not instantiable
    private SACalendarContract() {
    }

    /**
     * Package-private names reused by EventColumns and DataColumns.
     */
    interface CommonColumns {
        String INSTANCE_START = "start";
        String INSTANCE_END = "end";
        String REMINDERS = "reminders";
        String EVENT_ID = "event_id";
    }

    /**
     * Extra event columns. EventModelMapper appends these to its projection only when the Samsung
     * feature check passes.
     */
    public interface SamsungColumns {
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String CONTACT_ID = "contact_id";
        String AVAILABILITY_STATUS = "availabilityStatus";
        String SET_LUNAR = "setLunar";
        String FACEBOOK_SCHEDULE_ID = "facebook_schedule_id";
    }


    /**
     * Mostly aliases of CalendarContract.Events names. EVENT_COLOR, the Samsung entries and the
     * CommonColumns entries are defined here instead.
     */
    public interface EventColumns {
        String TITLE = CalendarContract.Events.TITLE;
        String DTSTART = CalendarContract.Events.DTSTART;
        String DTEND = CalendarContract.Events.DTEND;
        String RRULE = CalendarContract.Events.RRULE;
        String RDATE = CalendarContract.Events.RDATE;
        String SELF_ATTENDEE_STATUS = CalendarContract.Events.SELF_ATTENDEE_STATUS;
        String ALL_DAY = CalendarContract.Events.ALL_DAY;
        String EVENT_TIMEZONE = CalendarContract.Events.EVENT_TIMEZONE;
        String DESCRIPTION = CalendarContract.Events.DESCRIPTION;
        String EVENT_LOCATION = CalendarContract.Events.EVENT_LOCATION;
        String CALENDAR_ID = CalendarContract.Events.CALENDAR_ID;
        String EVENT_COLOR = "eventColor";
        String ORGANIZER = CalendarContract.Events.ORGANIZER;
        String GUESTS_CAN_MODIFY = CalendarContract.Events.GUESTS_CAN_MODIFY;
        String OWNER_ACCOUNT = CalendarContract.Events.OWNER_ACCOUNT;
        String CALENDAR_ACCESS_LEVEL = CalendarContract.Events.CALENDAR_ACCESS_LEVEL;
        String CONTACT_ID = SamsungColumns.CONTACT_ID;
        String HAS_ALARM = CalendarContract.Events.HAS_ALARM;
        String LATITUDE = SamsungColumns.LATITUDE;
        String LONGITUDE = SamsungColumns.LONGITUDE;
        String EVENT_ID = CommonColumns.EVENT_ID;
        String REMINDERS = CommonColumns.REMINDERS;
    }


    /**
     * Inherits every EventColumns name through the interface and adds the data, instance range and
     * UID names.
     */
    public static final class DataColumns implements EventColumns {
        public static final String DATA = "OldData";
        public static final String INSTANCE_START = CommonColumns.INSTANCE_START;
        public static final String INSTANCE_END = CommonColumns.INSTANCE_END;
        public static final String UID = "UID";

        private DataColumns() {
        }
    }

    /**
     * Adds the deleted and dirty flag names to the inherited event names.
     */
    public static final class Modification implements EventColumns {
        public static final String DELETED = CalendarContract.Events.DELETED;
        public static final String DIRTY = CalendarContract.Events.DIRTY;

        private Modification() {
        }
    }

}
