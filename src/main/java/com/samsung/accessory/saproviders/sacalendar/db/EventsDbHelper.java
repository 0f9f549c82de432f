package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.saproviders.sacalendar.model.EventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the Events operations for changes made on the watch.
 */
class EventsDbHelper {

    /**
     * The Events operations of one save, the batch index whose result holds the event id (-1 when
     * the id is already known) and whether the reminders must be written even if unchanged.
     */
    static class EventProviderOperationArgument {
        final List<ContentProviderOperation> ops = new ArrayList<>();
        int eventIdIndex = -1;
        boolean forceSaveReminders = false;
    }

    ContentProviderOperation buildDeleteEventOperation(@NonNull ReceivedEventModel model,
                                                       @Nullable EventModel originalModel) {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, model.mId);
        return ContentProviderOperation.newDelete(uri).build();
    }

    /**
     * A new event (no id) is inserted, with the time zone filled in when the watch sent none; its
     * reminders then follow by back reference. A known event is updated in place.
     */
    EventProviderOperationArgument buildEssentialSaveOperation(@NonNull ReceivedEventModel model,
                                                               @Nullable EventModel originalModel,
                                                               @NonNull ContentValues cv,
                                                               int operationIndex) {
        EventProviderOperationArgument argument = new EventProviderOperationArgument();
        if (model.mId < 0) {
            if (!cv.containsKey(CalendarContract.Events.EVENT_TIMEZONE)) {
                cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            }
            argument.ops.add(ContentProviderOperation.newInsert(CalendarContract.Events.CONTENT_URI)
                    .withValues(cv).build());
            argument.eventIdIndex = operationIndex;
            argument.forceSaveReminders = true;
        } else {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, model.mId);
            if (cv.size() > 0) {
                argument.ops.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
            }
        }
        return argument;
    }
}
