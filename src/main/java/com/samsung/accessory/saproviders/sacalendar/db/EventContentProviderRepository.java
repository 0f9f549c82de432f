/*
 * Turns a list of received event changes into calendar provider operations and applies them as one
 * batch through the content resolver. Each change is either skipped, turned into a delete, or
 * turned into save operations for the event and its reminders, which EventsDbHelper and
 * RemindersDbHelper build. Changes to events that SQLiteManager reports as modified locally are
 * skipped.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.saproviders.sacalendar.model.EventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EventContentProviderRepository {

    private static final String TAG = "EventContentProviderRepository";
    private final Context mContext;
    private final EventsDbHelper mEventsHelper;
    private final RemindersDbHelper mRemindersDbHelper;

    public EventContentProviderRepository(Context context) {
        mContext = context;
        mEventsHelper = new EventsDbHelper();
        mRemindersDbHelper = new RemindersDbHelper();
    }

    public void applyToCalendarDB(@Nullable List<ReceivedEventModel> changes) {
        if (changes == null || changes.isEmpty()) {
            Log.d(TAG, "Received change is empty");
            return;
        }
        // Looked up lazily, at most once per call, and only when a new event needs it.
        long defaultCalendarId = -1;
        EventModel originalEventModel;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        SQLiteManager sqliteManager = SQLiteManager.getInstance();
        for (ReceivedEventModel receivedEventModel : changes) {
            originalEventModel = null;
            // Only positive ids refer to existing calendar rows, and for these a pending local
            // modification causes the received change to be dropped.
            if (receivedEventModel.mId > 0) {
                if(sqliteManager.isModified(receivedEventModel)) {
                    Log.d(TAG, receivedEventModel.mId + " is modified");
                    continue;
                }
                // Repeating events also load their current provider row so the helpers can build
                // operations against it; non-repeating events pass null.
                originalEventModel = receivedEventModel.mIsRepeatEvent ? getOriginalModel(receivedEventModel.mId) : null;
            }
            if (receivedEventModel.mDeletedFromGear) {
                // A delete needs an existing id, so negative ids are logged and skipped.
                if (receivedEventModel.mId < 0) {
                    Log.e(TAG, "Deleted event has invalid event id");
                    continue;
                }
                operations.add(mEventsHelper.buildDeleteEventOperation(receivedEventModel, originalEventModel));
            } else {
                // A negative id marks a new event, which is placed in the default calendar.
                if (receivedEventModel.mId < 0) {
                    if (defaultCalendarId == -1) {
                        DefaultAccountHelper accountHelper = new DefaultAccountHelper(mContext);
                        defaultCalendarId = accountHelper.getDefaultCalendarId();
                    }
                    receivedEventModel.mContentValues.put(CalendarContract.Events.CALENDAR_ID, defaultCalendarId);
                }
                // The current batch size is passed so the operations built for this event know
                // where they start in the combined batch, which back-references to the inserted
                // event's id depend on.
                operations.addAll(buildContentProviderOperations(receivedEventModel, originalEventModel,
                        receivedEventModel.mContentValues, operations.size()));
            }
        }
        applyOperations(operations);
    }

    /**
     * Returns null when the row is missing or the query throws; the cursor is closed either way.
     */
    private EventModel getOriginalModel(long id) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        Cursor cursor = null;
        EventModel eventModel = null;
        try {
            cursor = mContext.getContentResolver().query(uri, EventModelMapper.getProjection(), null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                eventModel = EventModelMapper.getEventModel(mContext, cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventModel;
    }

    /**
     * The event operations come first. The reminder operations then use argument.eventIdIndex to
     * refer to the event's row, and they also receive forceSaveReminders.
     */
    private List<ContentProviderOperation> buildContentProviderOperations(@NonNull ReceivedEventModel receivedEventModel,
                                                                          @Nullable EventModel originalEventModel,
                                                                          @NonNull ContentValues cv,
                                                                          int operationIndex) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        EventsDbHelper.EventProviderOperationArgument argument = mEventsHelper.buildEssentialSaveOperation(receivedEventModel,
                originalEventModel, cv, operationIndex);
        operations.addAll(argument.ops);
        operations.addAll(mRemindersDbHelper.buildSaveOperation(mContext, receivedEventModel, originalEventModel,
                argument.eventIdIndex, argument.forceSaveReminders));
        return operations;
    }

    /**
     * Returns null when there is nothing to apply or when the batch throws; failures are only
     * logged.
     */
    private ContentProviderResult[] applyOperations(@NonNull ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = null;
        if (operations.isEmpty()) {
            Log.d(TAG, "operation is empty");
            return results;
        }
        Log.d(TAG, "operation size : " + operations.size());
        try {
            results = mContext.getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
        } catch (OperationApplicationException | RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        return results;
    }

}
