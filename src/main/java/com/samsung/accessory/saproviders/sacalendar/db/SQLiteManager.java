/*
 * Wraps a single writable database behind a process-wide singleton; connect or connectAndReset has
 * to be called before anything else, and until then most calls do nothing. The data table holds a
 * snapshot of event instances: it is read back newest-start first as GearEventModel and can be
 * replaced as a whole inside one transaction. The modification table keeps one row per event_id
 * with dirty and deleted flags. Those flags are inserted from incoming models, updated from
 * SAEventModel lists, and queried by getUnModifiedData and isModified. Several methods log
 * exceptions instead of throwing, so callers may get empty or partial results.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;
import com.samsung.accessory.saproviders.sacalendar.model.SAEventModel;
import com.samsung.accessory.saproviders.sacalendar.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SQLiteManager {

    private static final String TAG = "SQLiteManager";

    /**
     * Both are set together in connect, and the shown code never clears them.
     */
    private SQLiteOpenHelper mDbHelper;
    private SQLiteDatabase mDb;

    private SQLiteManager() {
    }

    /**
     * Returns the one instance that the holder class creates the first time it is loaded.
     */
    public static synchronized SQLiteManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The JVM initializes this class once, on first access, so sInstance is built lazily and
     * exactly once.
     */
    private static class InstanceHolder {
        private static final SQLiteManager sInstance = new SQLiteManager();
    }

    /**
     * Opens the database if needed and then empties only the data table; modification rows
     * survive.
     */
    public void connectAndReset(Context context) {
        Log.d(TAG, "connectAndReset()");

        if (mDb == null || !mDb.isOpen()) {
            connect(context);
        }
        deleteAllData();
    }

    public void connect(Context context) {
        Log.d(TAG, "connect()");
        // The helper is built only on the first call, so the context passed then is the one kept;
        // later calls do nothing.
        if (mDbHelper == null) {
            mDbHelper = new SQLiteHelper(context);
            // Opening for writing is what triggers SQLiteHelper.onCreate or onUpgrade when the
            // file is new or older.
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    public List<GearEventModel> getData() {
        List<GearEventModel> list = new ArrayList<>();

        if (mDb != null) {
            // Rows come back ordered by start, largest first; try-with-resources closes the cursor
            // even when mapping throws.
            try (Cursor cursor = mDb.query(SQLiteHelper.DATA_TABLE, SAEventModelMapper.getEventDataProjection(), null, null, null, null, "start DESC")) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GearEventModel event = SAEventModelMapper.getGearEventModel(cursor);
                        list.add(event);
                    }
                }
            } catch (Exception e) {
                // After a failure the list still holds the rows mapped before it, so the caller
                // can receive a partial snapshot.
                Log.d(TAG, "Exception on getData : " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Rows are inserted one by one with no transaction, and a failing row is logged and skipped
     * while the rest still go in.
     */
    void insertData(@NonNull List<GearEventModel> list) {
        for (GearEventModel event : list) {
            insertData(event);
        }
    }

    private void insertData(GearEventModel data) {
        if (mDb != null) {
            ContentValues contentValues = data.makeContentValues();
            try {
                mDb.insert(SQLiteHelper.DATA_TABLE, null, contentValues);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The delete and all inserts share one transaction. If any step throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old rows in
     * place.
     */
    void deleteAllDataAndInsertNewData(@NonNull List<GearEventModel> list) {
        if (mDb != null) {
            try {
                mDb.beginTransaction();
                mDb.delete(SQLiteHelper.DATA_TABLE, null, null);
                // One ContentValues is reused and cleared each pass, so keys from the previous
                // event never reach the next insert.
                ContentValues contentValues = new ContentValues();
                for (GearEventModel data : list) {
                    contentValues.clear();
                    data.fillContentValues(contentValues);
                    mDb.insert(SQLiteHelper.DATA_TABLE, null, contentValues);
                }
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Exception on deleteAllDataAndInsertNewData :" + e.getMessage());
            } finally {
                mDb.endTransaction();
            }
        }
    }

    private void deleteAllData() {
        Log.d(TAG, "deleteAllData is called.");
        if (mDb == null) {
            Log.e(TAG, "mDb is null");
            return;
        }

        try {
            mDb.delete(SQLiteHelper.DATA_TABLE, null, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * All rows go in under one transaction, so an exception on any event rolls back every row of
     * the batch.
     */
    void insertModificationData(List<GearEventModel> list) {
        if (mDb != null) {
            try {
                mDb.beginTransaction();
                for (GearEventModel data : list) {
                    insertModificationData(data);
                }
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(TAG, "Exception on insertModificationData : " + e.getMessage());
            } finally {
                mDb.endTransaction();
            }
        }
    }

    /**
     * A new event_id gets a full row with dirty set from mChanged. An existing row is only ever
     * raised to dirty 1: with mChanged false it is left as is, e.g. a stored dirty of 1 stays 1.
     */
    private void insertModificationData(GearEventModel data) {
        try (Cursor cursor = mDb.query(SQLiteHelper.MODIFICATION_TABLE, null, "event_id" + "=" + data.mId, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues values = data.makeContentValuesForModification();

                if (data.mChanged) {
                    values.put("dirty", 1);
                } else {
                    values.put("dirty", 0);
                }

                mDb.insert(SQLiteHelper.MODIFICATION_TABLE, null, values);
            } else {
                if (data.mChanged) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", 1);
                    mDb.update(SQLiteHelper.MODIFICATION_TABLE, values, "event_id" + "=" + data.mId, null);
                }
            }
        }
    }

    /**
     * Both lists go through the same per-model update inside one transaction, deleted events
     * first; a failure rolls back both.
     */
    void updateModificationData(List<SAEventModel> deletedList, List<SAEventModel> notModifiedList) {
        if (mDb != null) {
            try {
                mDb.beginTransaction();

                ContentValues values = new ContentValues();
                for (SAEventModel model : deletedList) {
                    // Cleared so one model's flags are not carried into the next update.
                    values.clear();
                    updateModificationData(model, values);
                }

                for (SAEventModel model : notModifiedList) {
                    values.clear();
                    updateModificationData(model, values);
                }

                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(TAG, "Exception on updateModificationData : " + e.getMessage());
            } finally {
                mDb.endTransaction();
            }
        }
    }

    private void updateModificationData(SAEventModel model, ContentValues contentValues) {
        // Models with both flags false are skipped, so their stored flags stay unchanged;
        // otherwise both flags are written together for that event_id.
        if (model.mDirty || model.mDeleted) {
            contentValues.put("dirty", model.mDirty);
            contentValues.put("deleted", model.mDeleted);
            mDb.update(SQLiteHelper.MODIFICATION_TABLE, contentValues, "event_id" + "=" + model.mId, null);
        }
    }

    public void deleteAllModificationData() {
        Log.d(TAG, "deleteAllModificationData is called.");
        if (mDb == null) {
            Log.e(TAG, "mDb is null");
            return;
        }
        // The delete runs in a transaction that is always marked successful, because its exception
        // is caught before that call.
        beginTransaction();

        try {
            mDb.delete(SQLiteHelper.MODIFICATION_TABLE, null, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * Returns modification rows whose dirty is 0, highest event_id first, mapped with the
     * modification projection so dirty and deleted are filled.
     */
    List<SAEventModel> getUnModifiedData() {
        List<SAEventModel> list = new ArrayList<>();
        try (Cursor cursor = mDb.query(SQLiteHelper.MODIFICATION_TABLE, SAEventModelMapper.getSAEventProjection(),
                "dirty" + "=0", null, null, null, "event_id" + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SAEventModel event = SAEventModelMapper.getSAEventModel(cursor);
                    list.add(event);
                }
            }
        }
        return list;
    }

    /**
     * Returns the stored dirty flag for the event's id; when no row matches, the result is false.
     */
    boolean isModified(ReceivedEventModel eventModel) {
        boolean modified = false;
        beginTransaction();
        try (Cursor cursor = mDb.query(SQLiteHelper.MODIFICATION_TABLE, new String[]{"dirty"},
                "event_id" + "=" + eventModel.mId, null, null, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                // When several rows share the event_id, only the first row's flag is used.
                if (cursor.moveToFirst()) {
                    modified = (cursor.getInt(0) != 0);
                }
            }
        }
        setTransactionSuccessful();
        endTransaction();
        return modified;
    }

    /**
     * These wrappers do nothing when no database is open; each begin must be matched by
     * endTransaction, and only a prior setTransactionSuccessful makes it commit.
     */
    public void beginTransaction() {
        if (mDb != null) {
            mDb.beginTransaction();
        }
    }

    void setTransactionSuccessful() {
        if (mDb != null) {
            mDb.setTransactionSuccessful();
        }
    }

    void endTransaction() {
        if (mDb != null) {
            mDb.endTransaction();
        }
    }

}
