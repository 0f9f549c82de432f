/*
 * Reads calendar instances through the content resolver, maps them to GearEventModel objects and
 * wraps them in messages for the accessory device. getCalendarEventWithTime gathers all-day
 * instances and then timed instances within a range, capped by counts from EventCountCalculator.
 * getUpdateIndMessage diffs that list against rows stored by SQLiteManager, replaces those rows
 * and builds an UpdateInd with a bumped sequence, while getListWithOptionRspMessage stores the
 * list and returns it whole. getActionIndMessage builds a message for a single event in vCalendar
 * form. The public builders and the range query are static synchronized, so they share one class
 * lock.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.sacalendar.message.ActionInd;
import com.samsung.accessory.saproviders.sacalendar.message.ListWithOptionRsp;
import com.samsung.accessory.saproviders.sacalendar.message.SendMessage;
import com.samsung.accessory.saproviders.sacalendar.message.UpdateInd;
import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.CalendarPrefsUtils;
import com.samsung.accessory.saproviders.sacalendar.utils.EventCountCalculator;
import com.samsung.accessory.saproviders.sacalendar.utils.GearInfo;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;
import com.samsung.accessory.saproviders.sacalendar.vcalendar.VCalComposer;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {

    private static final String TAG = "DBUtils";
    private static final boolean DEBUG = false;

    private DBUtils() {
    }

    /**
     * Looks up the instance's event row in the cache and maps both cursors to a model; it returns
     * null when either cursor is missing, the event is not cached, or mapping throws, so callers
     * simply skip that instance.
     */
    private static GearEventModel getEventInfo(Context context, EventCache cacheCursor,
            Cursor instanceCursor, SparseArray<String> easAccountList, boolean isSupportReminder) {

        GearEventModel mEventModel = null;

        try {
            if (instanceCursor == null) {
                // nothing to map
            } else if (cacheCursor == null) {
                Log.e(TAG, "sCacheCursor is null");
            } else {
                long eventId = InstanceDBUtils.getEventId(instanceCursor);
                final Cursor eventCursor = cacheCursor.getEventCursor(eventId);

                if (eventCursor != null) {
                    mEventModel = EventModelMapper.getGearEventModel(eventCursor, cacheCursor,
                            instanceCursor, easAccountList, isSupportReminder);
                } else {
                    Log.e(TAG, "eventCursor is null");
                }

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return mEventModel;

    }

    /**
     * Returns null without READ_CALENDAR, when the event id has no visible row, when mapping
     * yields null, or on any exception; otherwise the first row becomes an ActionInd carrying the
     * event as vCalendar text composed with the device's maximum text size.
     */
    public static SendMessage getActionIndMessage(Context context, long eventId, int notifyId,
                                                  GearInfo gearInfo) {
        SendMessage sendMessage = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                .READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Calendar Read Permission is not granted");
        } else {
            ContentResolver cr = context.getContentResolver();
            SparseArray<String> easAccountList = EASAccountHelper.getEASAccountList(cr);
            try (Cursor cursor = cr
                    .query(CalendarContract.Events.CONTENT_URI, EventModelMapper.getProjection(),
                            CalendarContract.Events._ID + "=" + eventId + " AND "
                                    + CalendarContract.Events.VISIBLE + " = 1", null,
                            null)) {
                if ((null != cursor) && (0 != cursor.getCount())) {
                    cursor.moveToFirst();

                    // No cache or instance cursor is given and reminders are off, so the model is
                    // built from the event row alone.
                    GearEventModel mEventModel = EventModelMapper.getGearEventModel(cursor,
                            null, null, easAccountList,
                            false);

                    if (mEventModel != null) {
                        String vcs = VCalComposer.createVCal(mEventModel,
                                gearInfo.getMaxTextSize());
                        sendMessage = new ActionInd(eventId, notifyId, vcs);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception on getActionIndMessage : " + e.getMessage());
            }
        }
        return sendMessage;
    }


    /**
     * Builds at most limitationCount models: all-day instances come first, up to allDayEventCount,
     * then timed instances, and eventCount carries across both loops so the total cap covers both.
     * Example: with an all-day cap of 2, a total cap of 5 and plenty of rows, the result holds 2
     * all-day and 3 timed models. On an exception the models mapped so far are returned.
     */
    private static synchronized List<GearEventModel> getCalendarEventWithTime(
        Context context,
        long start,
        long end, GearInfo gearInfo
    ) {
        List<GearEventModel> eventList = new ArrayList<>();
        ContentResolver mContentResolver = context.getContentResolver();
        final boolean isHideDeclinedEvent = CalendarPrefsUtils.getPreference(context,
                "preferences_hide_declined", false);
        final boolean isHideContactEvent =
                CalendarPrefsUtils.getPreference(context,
                        "preferences_hide_contacts_events",
                        false);
        boolean isSupportReminder = gearInfo.isSupportReminder();
        int eventCount = 0;

        Cursor instanceCursor = null;
        Cursor allDayInstanceCursor = null;

        SparseArray<String> easAccountList = EASAccountHelper.getEASAccountList(
                mContentResolver);
        final EventCache eventCache = new EventCache();
        try {

            // Both instance queries receive eventCache before its cursor is created below, and
            // getEventInfo later reads event rows from that cursor.
            instanceCursor = InstanceDBUtils.getInstanceCursor(mContentResolver, eventCache, start,
                    end, isHideDeclinedEvent);
            allDayInstanceCursor = InstanceDBUtils.getAllDayInstanceCursor(
                    mContentResolver,
                    eventCache,
                    start,
                    end,
                    isHideContactEvent,
                    isHideDeclinedEvent);

            eventCache.createCacheCursor(mContentResolver, EventModelMapper.getProjection());

            EventCountCalculator eventCalculator;
            eventCalculator = new EventCountCalculator(gearInfo, allDayInstanceCursor,
                    instanceCursor).calculate();
            int allDayEventCount = eventCalculator.getMaxAllDayEventCount();
            int normalEventCount = eventCalculator.getMaxEventCount();
            int limitationCount = eventCalculator.getMaxRequestedCount();

            // The loop condition is checked after each row, so once the first row is read at least
            // one model can be added; rows that map to null do not count toward either cap.
            if (allDayEventCount > 0 && allDayInstanceCursor != null && allDayInstanceCursor.moveToFirst()) {
                do {
                    GearEventModel mGearEventModel = getEventInfo(context,
                            eventCache, allDayInstanceCursor, easAccountList, isSupportReminder);

                    if (mGearEventModel != null) {
                        eventCount++;
                        eventList.add(mGearEventModel);
                    }
                } while (allDayInstanceCursor.moveToNext() && (eventCount < allDayEventCount) &&
                        (eventCount < limitationCount));
            }

            // The return inside try still runs the finally block, which closes both cursors and
            // the cache.
            if (normalEventCount <= 0 || instanceCursor == null || !instanceCursor.moveToFirst()) {
                return eventList;
            }

            do {
                GearEventModel mGearEventModel = getEventInfo(context,
                        eventCache, instanceCursor, easAccountList, isSupportReminder);

                if (mGearEventModel != null) {
                    eventCount++;
                    eventList.add(mGearEventModel);
                }
            } while (instanceCursor.moveToNext() && (eventCount < limitationCount));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (instanceCursor != null) {
                instanceCursor.close();
            }
            if (allDayInstanceCursor != null) {
                allDayInstanceCursor.close();
            }
            eventCache.close();
        }
        return eventList;
    }

    /**
     * Compares by GearEventModel.equals and changes both arguments: afterwards eventList holds
     * only models absent from oldDataList, and oldDataList only models absent from eventList.
     * Example: new [A, B] and old [B, C] leave [A] and [C] and return true, while equal lists both
     * end empty and return false. removeAll drops every equal copy, so duplicates of a shared
     * model vanish from both sides.
     */
    private static boolean compareEventData(@NonNull List<GearEventModel> eventList,
                                            @NonNull List<GearEventModel> oldDataList) {
        List<GearEventModel> sameDataList = new ArrayList<>(eventList);
        sameDataList.retainAll(oldDataList);
        eventList.removeAll(sameDataList);
        oldDataList.removeAll(sameDataList);

        // true if changed, false if same
        return !eventList.isEmpty() || !oldDataList.isEmpty();
    }

    /**
     * Returns null without READ_CALENDAR, when the range is unset (start at Long.MAX_VALUE or end
     * at 0), or when the current events equal the stored ones.
     */
    public static synchronized SendMessage getUpdateIndMessage(Context context,
                                                               GearInfo gearInfo) {
        UpdateInd updateIndMessage = null;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission
                .READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Calendar Read Permission is not granted");
        } else {
            long startTime = gearInfo.getStartTime();
            long endTime = gearInfo.getEndTime();

            if ((startTime != Long.MAX_VALUE) && (endTime != 0)) {
                List<GearEventModel> list = getCalendarEventWithTime(context, startTime, endTime,
                        gearInfo);

                SQLiteManager manager = SQLiteManager.getInstance();
                manager.connect(context);
                List<GearEventModel> oldDataList = manager.getData();

                // The copies are what get diffed, so list stays whole for the database replace
                // while addList and deleteList shrink to the added and removed models.
                List<GearEventModel> addList = new ArrayList<>(list);
                List<GearEventModel> deleteList = new ArrayList<>(oldDataList);

                boolean isDifferent = compareEventData(addList, deleteList);

                if (isDifferent) {
                    // The stored rows are replaced and the sequence bumped before UpdateInd is
                    // built, so the message carries the new sequence and the next call diffs
                    // against this list.
                    manager.deleteAllDataAndInsertNewData(list);
                    gearInfo.increaseSequence();
                    updateIndMessage = new UpdateInd(addList, deleteList, gearInfo.getSequence(),
                            gearInfo
                                    .getMaxTextSize());
                    Log.d(TAG, "Data difference exist.  sequence = " + gearInfo.getSequence() + " added = " +
                            addList.size() + " deleted = " + deleteList.size());

                    if (gearInfo.isSupportSync()) {
                        // Only devices that report sync support get the diff recorded in
                        // DifferenceChecker.
                        DifferenceChecker.getInstance().addChangesList(addList, deleteList);
                    }
                } else {
                    Log.d(TAG, "Data difference doesn't exist");
                }
            }
        }
        return updateIndMessage;
    }

    /**
     * Stores a non-empty list in one SQLiteManager transaction and always returns a
     * ListWithOptionRsp, which holds an empty list when nothing falls in the range.
     */
    public static synchronized SendMessage getListWithOptionRspMessage(Context context, long start,
                                                                       long end, GearInfo gearInfo
    ) {

        List<GearEventModel> list = getCalendarEventWithTime(context, start, end, gearInfo);
        if (!list.isEmpty()) {
            SQLiteManager manager = SQLiteManager.getInstance();
            manager.beginTransaction();
            manager.insertData(list);
            manager.setTransactionSuccessful();
            manager.endTransaction();
        }
        return new ListWithOptionRsp(list, gearInfo.getMaxTextSize());
    }

    private static void printEvents(List<GearEventModel> list) {
        for (GearEventModel models : list) {
            printEvent(models);
        }
    }

    /**
     * Debug helper that logs id and title; any exception is caught and logged, never thrown.
     */
    private static void printEvent(GearEventModel models) {
        try {

            Log.d(TAG, "Event ID : " + models.mId + " , title = " + models
                    .mTitle);

        } catch (StringIndexOutOfBoundsException e) {
            Log.d(TAG, "StringIndexOutOfBoundsException");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
