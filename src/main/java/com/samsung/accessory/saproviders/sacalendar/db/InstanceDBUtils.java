/*
 * Queries the calendar Instances table for timed or all-day occurrences that overlap a time
 * window. The result is a cursor whose columns are read with getEventId, getBeginTime and
 * getEndTime. Each query runs twice with the same URI, selection and arguments: once for the rows,
 * and once with a MIN/MAX aggregate projection whose result is stored in the EventCache. The
 * caller owns the returned cursor, which may be null, and must close it.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.util.Calendar;

class InstanceDBUtils {

    private static final String TAG = "InstanceMapper";

    /**
     * Aggregate projection for the second query: one row holding the smallest and largest event id
     * matched by the same selection.
     */
    private static final String[] EVENT_ID_MIN_MAX_PROJECTION = {
            "MIN(" + CalendarContract.Instances.EVENT_ID + ") AS min_uid",
            "MAX(" + CalendarContract.Instances.EVENT_ID + ") AS max_uid"};

    private static final int EVENT_ID_MIN_MAX_INDEX_MIN = 0;
    private static final int EVENT_ID_MIN_MAX_INDEX_MAX = 1;

    //Excepted events with contacts & declined events
    private static final String HIDE_CONTACTS_EVENTS = " AND " +
            SACalendarContract.SamsungColumns.CONTACT_ID + " IS NULL";

    /**
     * Both filters begin with AND so they can be appended straight onto a selection. Declined
     * means the user's own attendee status equals ATTENDEE_STATUS_DECLINED.
     */
    private static final String HIDE_DECLINED = " AND " +
            CalendarContract.Events.SELF_ATTENDEE_STATUS + " != " + CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;

    /**
     * Order matches INSTANCES_INDEX_*. The three getters read by these positions, so any cursor
     * passed to them must use this projection.
     */
    private static final String[] INSTANCES_PROJECTIONS = {
            CalendarContract.Instances.EVENT_ID,         // 0
            CalendarContract.Instances.BEGIN,            // 1
            CalendarContract.Instances.END               // 2
    };

    private static final int INSTANCES_INDEX_EVENT_ID = 0;
    private static final int INSTANCES_INDEX_BEGIN = 1;
    private static final int INSTANCES_INDEX_END = 2;


    static long getEventId(Cursor cursor) {
        return cursor.getLong(INSTANCES_INDEX_EVENT_ID);
    }

    static long getBeginTime(Cursor cursor) {
        return cursor.getLong(INSTANCES_INDEX_BEGIN);
    }

    static long getEndTime(Cursor cursor) {
        return cursor.getLong(INSTANCES_INDEX_END);
    }

    public static String[] getProjection() {
        return INSTANCES_PROJECTIONS;
    }

    /**
     * Returns timed occurrences only (ALL_DAY = 0) that are visible and not deleted, with the
     * latest begin first.
     */
    static Cursor getInstanceCursor(ContentResolver cr, EventCache cache, long startMillis, long endMillis, boolean hideDeclined) {

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the window as two path segments, begin then end, which bound the
        // occurrences the provider expands.
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        Uri query_uri = builder.build();

        //Selection
        String selection = "( ( (" + CalendarContract.Instances.BEGIN + " >= ? AND "
                + CalendarContract.Instances.BEGIN + " < ? )" + " OR ( "
                + CalendarContract.Instances.END + " > ? AND "
                + CalendarContract.Instances.END + " <= ? )" + " OR ( "
                + CalendarContract.Instances.BEGIN + " <= ? AND "
                + CalendarContract.Instances.END + " >= ? )" + " )"
                + " AND " + CalendarContract.Instances.ALL_DAY + " = 0"
                + " AND " + CalendarContract.Events.DELETED + " = 0 )"
                + " AND " + CalendarContract.Instances.VISIBLE + "= 1";

        // The three OR clauses match an occurrence that begins inside the window, ends inside it,
        // or covers all of it. For a window 1000 to 2000, an occurrence 500 to 2500 matches only
        // the third. The six arguments fill the placeholders as start, end pairs in clause order.
        if (hideDeclined) {
            selection += HIDE_DECLINED;
        }

        //Selection Arg
        String[] selectionArgs = new String[]{Long.toString(startMillis),
                Long.toString(endMillis), Long.toString(startMillis),
                Long.toString(endMillis), Long.toString(startMillis),
                Long.toString(endMillis)};

        String order = CalendarContract.Instances.BEGIN + " DESC";

        //Get Cursor
        Cursor cursor = cr.query(query_uri, InstanceDBUtils.getProjection(),
                selection, selectionArgs, order);
        // Second query over the same rows; only its two aggregate ids are used.
        String[] project = EVENT_ID_MIN_MAX_PROJECTION;

        //Get Min/Max uid from this cursor
        Cursor minMaxUidCursor = cr.query(query_uri, project, selection, selectionArgs, null);

        if (minMaxUidCursor != null) {
            // A null cache also takes the error branch, since both conditions share one test. The
            // aggregate cursor is closed either way.
            if (minMaxUidCursor.moveToFirst() && cache != null) {
                long minUid = minMaxUidCursor.getLong(EVENT_ID_MIN_MAX_INDEX_MIN);
                long maxUid = minMaxUidCursor.getLong(EVENT_ID_MIN_MAX_INDEX_MAX);

                cache.setMinMaxUid(minUid, maxUid);

                Log.d(TAG, "getInstanceCursor()"
                        + " : minUid = " + minUid
                        + " maxUid = " + maxUid
                );
            } else {
                Log.e(TAG, "ERROR : minMaxUidCursor.moveToFirst()");
            }

            minMaxUidCursor.close();
        }

        return cursor;
    }

    /**
     * Returns all-day occurrences (ALL_DAY = 1), ordered by event id descending. Contact events
     * and declined events can each be filtered out.
     */
    static Cursor getAllDayInstanceCursor(ContentResolver cr, EventCache cache, long startMillis, long endMillis, boolean hideContact, boolean hideDeclined) {

        /* Timezone Offset */
        /* Shift the query range by the local timezone and DST offset
		 */
        Calendar calendar = Calendar.getInstance();
        // Zone plus DST offset in milliseconds at the current moment. With an offset of +9 hours
        // (32,400,000), a start of 0 becomes 32,400,000, and the end is shifted by the same
        // amount.
        int timezoneOffset = calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);

        long mStartMillis = startMillis + timezoneOffset;
        long mEndMillis = endMillis + timezoneOffset;

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, mStartMillis);
        ContentUris.appendId(builder, mEndMillis);

        Uri query_uri = builder.build();
        // Four overlap cases: the occurrence covers the window, lies inside it, starts before it
        // and ends inside it, or starts inside it and ends at or after its end.
        String selection = "( (  (  "
                + CalendarContract.Instances.BEGIN + " <= ?"
                + " AND "
                + CalendarContract.Instances.END + " >= ?"
                + " ) OR  (  "
                + CalendarContract.Instances.BEGIN + " >= ?"
                + " AND "
                + CalendarContract.Instances.END + " <= ?"
                + " ) OR  (  "
                + CalendarContract.Instances.BEGIN + " < ?"
                + " AND "
                + CalendarContract.Instances.END + " > ?"
                + " AND "
                + CalendarContract.Instances.END + " < ?"
                + " ) OR  (  "
                + CalendarContract.Instances.BEGIN + " > ?"
                + " AND "
                + CalendarContract.Instances.BEGIN + " < ?"
                + " AND "
                + CalendarContract.Instances.END + " >= ?"
                + " ) ) AND "
                + CalendarContract.Events.DELETED + " = 0"
                + " ) AND " + CalendarContract.Instances.ALL_DAY + " = 1 "
                + " AND " + CalendarContract.Instances.VISIBLE + " = 1 ";

        // Ten arguments in placeholder order, grouped by clause: start, end; start, end; start,
        // start, end; start, end, end.
        String selectionArgs[] = new String[]{
                Long.toString(mStartMillis),
                Long.toString(mEndMillis),
                Long.toString(mStartMillis),
                Long.toString(mEndMillis),
                Long.toString(mStartMillis),
                Long.toString(mStartMillis),
                Long.toString(mEndMillis),
                Long.toString(mStartMillis),
                Long.toString(mEndMillis),
                Long.toString(mEndMillis),
        };

        // The filters are appended after VISIBLE = 1, so they apply to every overlap case.
        if (hideContact) {
            selection += HIDE_CONTACTS_EVENTS;
        }

        if (hideDeclined) {
            selection += HIDE_DECLINED;
        }

        String order = CalendarContract.Instances.EVENT_ID + " DESC";

        Cursor cursor = cr.query(query_uri, InstanceDBUtils.getProjection(),
                selection, selectionArgs, order);
        String[] project = EVENT_ID_MIN_MAX_PROJECTION;


        Cursor minMaxUidCursor = cr.query(query_uri, project, selection,
                selectionArgs, null);

        if (minMaxUidCursor != null) {
            if (minMaxUidCursor.moveToFirst() && cache != null) {
                long minUid = minMaxUidCursor.getLong(EVENT_ID_MIN_MAX_INDEX_MIN);
                long maxUid = minMaxUidCursor.getLong(EVENT_ID_MIN_MAX_INDEX_MAX);

                cache.setMinMaxUid(minUid, maxUid);

                Log.d(TAG, "getAllDayInstanceCursor()"
                        + " : minUid = " + minUid
                        + " maxUid = " + maxUid
                );
            } else {
                Log.e(TAG, "ERROR : minMaxUidCursor.moveToFirst()");
            }

            minMaxUidCursor.close();
        }

        return cursor;
    }

}
