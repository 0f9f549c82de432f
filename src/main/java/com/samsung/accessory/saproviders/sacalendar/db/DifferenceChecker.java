/*
 * Keeps a process-wide queue of pending event changes and writes them into the local modification
 * store through SQLiteManager. addChangesList flags deleted entries whose id reappears among added
 * or modified ones and queues the deleted list, and updateChanges later drains that queue in
 * arrival order. updateDBChanges works the other way round: it reloads stored unmodified entries,
 * looks each one up in the calendar provider, and records which events were deleted and which no
 * longer match.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.samsung.accessory.saproviders.sacalendar.model.EventBaseModel;
import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.SAEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.GearInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DifferenceChecker {

    private final static String TAG = "DifferenceChecker";
    /**
     * Filled by addChangesList and emptied by updateChanges or clearChanges; it is a concurrent
     * queue, so adds and polls may come from different threads.
     */
    private ConcurrentLinkedQueue<List<GearEventModel>> mChangesQueue;

    /**
     * Holder idiom: the single instance is built the first time getInstance touches this class.
     */
    private static class InstanceHolder {
        private static final DifferenceChecker sInstance = new DifferenceChecker();
    }

    private DifferenceChecker() {
        mChangesQueue = new ConcurrentLinkedQueue<>();
    }

    public static synchronized DifferenceChecker getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * A deleted entry is flagged mChanged when any added or modified entry has the same mId, so an
     * id in both lists counts as a change rather than a plain delete; for example, deleted ids
     * {3,5} with added {5} flag only 5. Only the deleted list is queued, and its objects are
     * changed in place.
     */
    void addChangesList(@NonNull List<GearEventModel> addedAndModified,
                        @NonNull List<GearEventModel> deleted) {
        for (GearEventModel deleteModel : deleted) {
            for (GearEventModel addModel : addedAndModified) {
                if (deleteModel.mId == addModel.mId) {
                    deleteModel.mChanged = true;
                }
            }
        }
        mChangesQueue.add(deleted);
    }

    public boolean isChanged() {
        return mChangesQueue.isEmpty();
    }

    public void clearChanges() {
        mChangesQueue.clear();
    }

    /**
     * Connects before draining, and each poll returns the oldest queued list, so lists are written
     * in the order they were added.
     */
    public void updateChanges(Context context) {
        SQLiteManager databaseHelper = SQLiteManager.getInstance();
        databaseHelper.connect(context);

        while (!mChangesQueue.isEmpty()) {
            List<GearEventModel> changedList = mChangesQueue.poll();
            databaseHelper.insertModificationData(changedList);
        }
    }

    public void updateDBChanges(Context context, GearInfo gearInfo) {
        SQLiteManager databaseHelper = SQLiteManager.getInstance();
        databaseHelper.connect(context);

        // When the store holds no unmodified entries there is nothing to compare, so the provider
        // is never queried.
        List<SAEventModel> unModifiedEventList = databaseHelper.getUnModifiedData();
        if (unModifiedEventList == null || unModifiedEventList.size() == 0) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        boolean supportReminder = gearInfo.isSupportReminder();
        List<SAEventModel> deletedModels = new ArrayList<>();
        List<SAEventModel> modelList = new ArrayList<>();
        // Built once and reused for every row mapped below.
        SparseArray<String> easAccountList = EASAccountHelper.getEASAccountList(contentResolver);
        List<String> args = new ArrayList<>(unModifiedEventList.size());
        for (EventBaseModel eventBaseModel : unModifiedEventList) {
            args.add(Long.toString(eventBaseModel.mId));
        }
        // At most 999 ids per query, the bound-argument limit of older SQLite versions.
        for (int from = 0; from < args.size(); from += 999) {
            // Example: 2,100 ids give chunks of 999, 999 and 102, each sent as its own query with
            // the same number of placeholders.
            List<String> chunk = args.subList(from, Math.min(from + 999, args.size()));
            String selection = CalendarContract.Events._ID + " IN ("
                    + TextUtils.join(",", Collections.nCopies(chunk.size(), "?"))
                    + ")";
            String[] selectionArgs = chunk.toArray(new String[chunk.size()]);
            try (Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                    EventModelMapper.getProjection(), selection, selectionArgs, null);) {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SAEventModel saEventModel = EventModelMapper.getSAEventModel(context, cursor,
                                easAccountList, supportReminder);
                        // A deleted row goes to deletedModels, and every stored entry with its id
                        // is dropped, so that entry is not also marked dirty below.
                        if (saEventModel.mDeleted) {
                            deletedModels.add(saEventModel);
                            Iterator<SAEventModel> unModifiedIterator = unModifiedEventList.iterator();
                            while (unModifiedIterator.hasNext()) {
                                if (unModifiedIterator.next().mId == saEventModel.mId) {
                                    unModifiedIterator.remove();
                                }
                            }
                        } else {
                            modelList.add(saEventModel);
                        }
                    }
                }
            }
        }
        // entries that no longer match a current calendar event are marked dirty
        List<SAEventModel> modifiedEvents = new ArrayList<>(unModifiedEventList);
        modifiedEvents.retainAll(modelList);
        unModifiedEventList.removeAll(modifiedEvents);
        for (SAEventModel modifiedEvent : unModifiedEventList) {
            modifiedEvent.mDirty = true;
        }

        // Both outcomes are written in one call: the deleted events and the entries now flagged
        // dirty.
        databaseHelper.updateModificationData(deletedModels, unModifiedEventList);
    }
}
