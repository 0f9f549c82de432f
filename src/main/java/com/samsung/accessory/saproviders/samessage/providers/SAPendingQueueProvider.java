/*
 * Serves the pending_queue table in the shared msg_accessory.db, passing the caller's selection,
 * values and sort order straight to SQLite. None of the methods reads the URI, and none sends
 * change notifications. Each database method catches any exception, logs it and returns null or 0.
 * onCreate must run first, because it sets the helper that every other method uses.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SAPendingQueueProvider extends ContentProvider {
    private static final String DATABASE_TABLE = "pending_queue";
    private static final String TAG = "GM/SAPendingQueueProvider";

    public static final String KEY_ID = "_id";
    public static final String KEY_DATA = "data";
    public static final String KEY_SEND_ID = "send_id";
    public static final String KEY_RETRY_COUNT = "retry_count";
    public static final String KEY_TIMER = "timer";
    public static final String KEY_ACTION = "action";

    /**
     * Each index is a position in PROJECTION, so it is valid only for cursors queried with that
     * array or the same column order. For example, KEY_ACTION_INDEX 5 is "action"; _id (0) and
     * timer (4) have no constant.
     */
    public static final int KEY_DATA_INDEX = 1;
    public static final int KEY_SEND_ID_INDEX = 2;
    public static final int KEY_RETRY_COUNT_INDEX = 3;
    public static final int KEY_ACTION_INDEX = 5;
    private static final String AUTHORITY = "pending-queue.GearP";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String[] PROJECTION = new String[] {
        KEY_ID, KEY_DATA, KEY_SEND_ID, KEY_RETRY_COUNT, KEY_TIMER, KEY_ACTION
    };

    private SAMsgAccessoryProviderDBHelper mSAMsgAccessoryProviderDBHelper;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int nCount = 0;
        try {
            SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();
            // A null where deletes every row in the queue.
            nCount = db.delete(DATABASE_TABLE, where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete() - ERROR " + e.getMessage());
        }
        return nCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Never assigned, so insert returns null even on success and callers cannot learn the new
        // row id.
        Uri uriRet = null;
        try {
            SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();
            db.insert(DATABASE_TABLE, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insert() - ERROR " + e.getMessage());
        }
        return uriRet;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // Same helper singleton as SAMsgAccessoryProvider, so both tables live in one open
        // database.
        mSAMsgAccessoryProviderDBHelper = SAMsgAccessoryProviderDBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getReadableDatabase();
            c = db.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null,
                    sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        int nCount = 0;
        try {
            SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();
            nCount = db.update(DATABASE_TABLE, values, where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "update() - ERROR " + e.getMessage());
        }
        return nCount;
    }

}
