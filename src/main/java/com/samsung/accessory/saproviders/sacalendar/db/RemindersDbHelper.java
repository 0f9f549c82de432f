/*
 * Reads an event's reminders from the calendar Reminders table and builds the batch operations
 * that replace them when an event is saved. Saving compares the new reminder list with the stored
 * one. When the two differ, or a save is forced, it emits a delete of every reminder for the event
 * followed by one insert per new reminder. The event id is either given directly or taken from an
 * earlier operation in the same batch through a back reference.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.saproviders.sacalendar.model.EventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReminderModel;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RemindersDbHelper {
    private final static String TAG = "RemindersDbHelper";

    /**
     * Returns a sorted list that is never null. It is empty when the event has no reminders, and
     * also when the query throws, since exceptions are logged and swallowed.
     */
    static List<ReminderModel> getReminders(Context context, long eventId) {

        List<ReminderModel> reminders = new ArrayList<ReminderModel>();

        String[] projection = new String[]{
                CalendarContract.Reminders._ID,
                CalendarContract.Reminders.MINUTES,
                CalendarContract.Reminders.METHOD
        };

        String[] selectionArgs = new String[]{String.valueOf(eventId)};
        Cursor reminderCursor = null;
        try {
            reminderCursor = context.getContentResolver().query(
                    CalendarContract.Reminders.CONTENT_URI, projection,
                    CalendarContract.Reminders.EVENT_ID + "=?", selectionArgs, null);
            if (null != reminderCursor && reminderCursor.getCount() > 0
                    && reminderCursor.moveToFirst()) {
                do {
                    // Positions 1 and 2 match MINUTES and METHOD in the projection above; _ID at 0
                    // is not read.
                    int minuts = reminderCursor.getInt(1);
                    int method = reminderCursor.getInt(2);
                    ReminderModel re = ReminderModel.valueOf(minuts, method);
                    reminders.add(re);
                } while (reminderCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (reminderCursor != null) {
                reminderCursor.close();
            }
        }

        Collections.sort(reminders);
        return reminders;
    }

    /**
     * When originalModel is given, it supplies the stored reminders without a query. An
     * eventIdIndex other than -1 picks the back-reference form for an event inserted earlier in
     * the same batch. Otherwise a positive model id is used, and with neither the result is an
     * empty list.
     */
    List<ContentProviderOperation> buildSaveOperation(Context context, @NonNull ReceivedEventModel model,
                                                      @Nullable EventModel originalModel, int eventIdIndex,
                                                      boolean forceSaveReminders) {

        List<ReminderModel> originalReminders;
        if (originalModel != null) {
            originalReminders = originalModel.mReminders;
        } else {
            originalReminders = getReminders(context, model.mId);
        }

        List<ContentProviderOperation> ops = new ArrayList<>();

        if (eventIdIndex != -1) {
            ops.addAll(buildSaveReminderOperationsWithBackRef(eventIdIndex, model.mReminders,
                    originalReminders, forceSaveReminders));
        } else if (model.mId > 0) {
            ops.addAll(buildSaveRemindersOperations(model.mId, model.mReminders,
                    originalReminders, forceSaveReminders));
        }

        return ops;
    }

    private List<ContentProviderOperation> buildSaveReminderOperationsWithBackRef(int eventIdIndex, List<ReminderModel> newReminders,
                                                                                  List<ReminderModel> originalReminders, boolean forceSave) {
        List<ContentProviderOperation> ops = new ArrayList<>();
        // List.equals compares element by element in order, so the same reminders in a different
        // order count as a change.
        if (!newReminders.equals(originalReminders) || forceSave) {
            // The delete goes in before the inserts so it cannot remove them when the batch runs.
            // Its single selection argument is an empty slot that withSelectionBackReference fills
            // with the id from the result at eventIdIndex.
            ops.add(ContentProviderOperation
                    .newDelete(CalendarContract.Reminders.CONTENT_URI)
                    .withSelection(
                            CalendarContract.Reminders.EVENT_ID + "=?",
                            new String[1])
                    .withSelectionBackReference(0, eventIdIndex)
                    .build());

            ContentValues values = new ContentValues();
            for (ReminderModel re : newReminders) {
                // Cleared on each pass so no key from the previous reminder carries over.
                values.clear();
                values.put(CalendarContract.Reminders.MINUTES,
                        re.getMinutes());
                values.put(CalendarContract.Reminders.METHOD,
                        re.getMethod());
                // EVENT_ID is not put into the values; the back reference supplies it from the
                // same earlier result.
                ops.add(ContentProviderOperation
                        .newInsert(CalendarContract.Reminders.CONTENT_URI)
                        .withValues(values)
                        .withValueBackReference(
                                CalendarContract.Reminders.EVENT_ID,
                                eventIdIndex).build());
            }
        }
        return ops;
    }

    private List<ContentProviderOperation> buildSaveRemindersOperations(long eventdId, List<ReminderModel> newReminders,
                                                                        List<ReminderModel> originalReminders, boolean forceSave) {
        List<ContentProviderOperation> ops = new ArrayList<>();
        // Same compare-then-replace rule as the back-reference form, but using the known event id
        // directly.
        if (!newReminders.equals(originalReminders) || forceSave) {

            String where = CalendarContract.Reminders.EVENT_ID + "=?";
            String[] args = new String[]{Long.toString(eventdId)};

            ops.add(ContentProviderOperation
                    .newDelete(CalendarContract.Reminders.CONTENT_URI)
                    .withSelection(where, args)
                    .build());

            ContentValues values = new ContentValues();
            for (ReminderModel re : newReminders) {
                values.clear();
                values.put(CalendarContract.Reminders.MINUTES, re.getMinutes());
                values.put(CalendarContract.Reminders.METHOD, re.getMethod());
                values.put(CalendarContract.Reminders.EVENT_ID, eventdId);
                ops.add(ContentProviderOperation.newInsert(
                        CalendarContract.Reminders.CONTENT_URI)
                        .withValues(values).build());
            }
        }

        return ops;
    }

}
