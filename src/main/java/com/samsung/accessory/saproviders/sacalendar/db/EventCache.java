/*
 * Caches two cursors over a range of calendar event ids, so per-event lookups don't each need
 * their own provider query. Callers first feed ids to setMinMaxUid to widen the range, then call
 * createCacheCursor, which queries events and reminders sorted by event id in ascending order.
 * getEventCursor and getReminders then binary-search those cursors. Both lookups move the shared
 * cursors, so a returned event cursor only holds its position until the next lookup, and close
 * releases both cursors.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;

import com.samsung.accessory.saproviders.sacalendar.model.ReminderModel;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.util.ArrayList;
import java.util.List;

class EventCache {

    private static final String TAG = "EventCache";

    /**
     * Marks a bound that setMinMaxUid has not set yet; createCacheCursor does nothing while either
     * bound is unset.
     */
    private static final long UNDEFINED = -1;

    private long mMinUid = UNDEFINED;
    private long mMaxUid = UNDEFINED;

    private Cursor mEventCacheCursor;
    private Cursor mReminderCacheCursor;

    /**
     * Index of _ID in the event cursor, since the caller chooses that cursor's projection.
     */
    private int mUidColumnIndex;

    private static final String EVENT_SELECTION = CalendarContract.Events._ID + " >= ?" + " AND " + CalendarContract.Events._ID + " <= ?";
    private static final String REMINDERS_SELECTION = CalendarContract.Reminders.EVENT_ID + " >= ?" + " AND " + CalendarContract
            .Reminders.EVENT_ID + " <= ?";
    private static final String[] REMINDERS_PROJECTION = {CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES, CalendarContract
            .Reminders.METHOD};

    private static final int REMINDERS_INDEX_EVENT_ID = 0;
    private static final int REMINDERS_INDEX_MINUTES = 1;
    private static final int REMINDERS_INDEX_METHOD = 2;

    void createCacheCursor(ContentResolver contentResolver, @Nullable String[] copyCacheProjection) {
        if (contentResolver == null) {
            return;
        }

        Log.d(TAG, "createCacheCursor ( mMinUid : " + mMinUid + " , mMaxUid : " + mMaxUid + " )");
        if (mMinUid != UNDEFINED && mMaxUid != UNDEFINED) {
            String[] selectionArgs = {String.valueOf(mMinUid), String.valueOf(mMaxUid)};

            // Earlier cursors are closed before they are replaced, so a second call swaps them out
            // instead of abandoning them.
            close();

            // The ascending _ID order is what both binary searches depend on.
            mEventCacheCursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, copyCacheProjection,
                    EVENT_SELECTION,
                    selectionArgs, CalendarContract.Events._ID + " ASC");
            if(mEventCacheCursor != null) {
                mUidColumnIndex = mEventCacheCursor.getColumnIndex(CalendarContract.Events._ID);
            }

            mReminderCacheCursor = contentResolver.query(CalendarContract.Reminders.CONTENT_URI, REMINDERS_PROJECTION,
                    REMINDERS_SELECTION,
                    selectionArgs, CalendarContract.Reminders.EVENT_ID + " ASC");
        }
    }

    /**
     * The binary search relies on the ascending _ID order from createCacheCursor. For 5 rows with
     * the uid at position 3, it probes k=2, sets i=3, then matches at k=3. On a hit, the shared
     * cursor itself is returned, positioned on that row. Null means there is no cursor, the cursor
     * is empty, or nothing matched.
     */
    Cursor getEventCursor(long uid) {

        if ((mEventCacheCursor != null) && (mEventCacheCursor.getCount() > 0)) {
            int i = 0;
            int j = mEventCacheCursor.getCount() - 1;
            while (i <= j) {
                int k = (i + j) / 2;
                mEventCacheCursor.moveToPosition(k);
                long cursorUid = mEventCacheCursor.getLong(mUidColumnIndex);

                if (cursorUid == uid) {
                    return mEventCacheCursor;
                } else if (uid < cursorUid) {
                    j = k - 1;
                } else {
                    i = k + 1;
                }
            }
        }

        Log.e(TAG, "Not found from getEventCursor(" + uid + ") / " + mEventCacheCursor + "!");
        return null;
    }

    /**
     * Several reminders can share one event id, so the search may land in the middle of a run. For
     * ids [4,7,7,7,9] and uid 7, it hits position 2, steps back to position 0 where the id
     * differs, moves forward to 1, and collects rows 1 to 3 before stopping at 9. Returns null,
     * not an empty list, when no reminder row has the id.
     */
    List<ReminderModel> getReminders(long uid) {

        if ((mReminderCacheCursor != null) && (mReminderCacheCursor.getCount() > 0)) {
            int i = 0;
            int j = mReminderCacheCursor.getCount() - 1;
            while (i <= j) {
                int k = (i + j) / 2;
                mReminderCacheCursor.moveToPosition(k);

                long cursorUid = mReminderCacheCursor.getLong(REMINDERS_INDEX_EVENT_ID);
                if (cursorUid == uid) {
                    List<ReminderModel> reminderList = new ArrayList<>();
                    // If the run starts at position 0, moveToPrevious fails and leaves the cursor
                    // before the first row, so the moveToNext below still lands on the first
                    // match.
                    boolean didMoveToPrevious = mReminderCacheCursor.moveToPrevious();
                    while (didMoveToPrevious) {
                        cursorUid = mReminderCacheCursor.getLong(REMINDERS_INDEX_EVENT_ID);
                        if (cursorUid != uid) {
                            break;
                        }
                        didMoveToPrevious = mReminderCacheCursor.moveToPrevious();
                    }

                    mReminderCacheCursor.moveToNext();    // move to the first matched uid.
                    do {
                        cursorUid = mReminderCacheCursor.getLong(REMINDERS_INDEX_EVENT_ID);
                        if (cursorUid != uid) {
                            break;
                        }
                        ReminderModel reminderModel = ReminderModel.valueOf(mReminderCacheCursor.getInt(REMINDERS_INDEX_MINUTES),
                                mReminderCacheCursor.getInt(REMINDERS_INDEX_METHOD));
                        reminderList.add(reminderModel);
                    } while (mReminderCacheCursor.moveToNext());

                    return reminderList;

                } else if (uid < cursorUid) {
                    j = k - 1;
                } else {
                    i = k + 1;
                }
            }
        }

        Log.d(TAG, "Not found from getReminders. Event id : " + uid);
        return null;
    }

    /**
     * The lower bound is taken from uid and the upper bound from eventId, and each one only ever
     * widens; the first call sets both.
     */
    void setMinMaxUid(long uid, long eventId) {

        if(mMinUid == UNDEFINED) {
            this.mMinUid = uid;
        }
        else if(uid < mMinUid) {
            this.mMinUid = uid;
        }

        if(mMaxUid == UNDEFINED) {
            this.mMaxUid = eventId;
        }
        else if(eventId > mMaxUid) {
            this.mMaxUid = eventId;
        }
    }

    public void close() {
        if (mEventCacheCursor != null) {
            mEventCacheCursor.close();
            mEventCacheCursor = null;
        }
        if (mReminderCacheCursor != null) {
            mReminderCacheCursor.close();
            mReminderCacheCursor = null;
        }
    }
}
