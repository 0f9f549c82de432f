/*
 * Serves the msg_accessory table through a content provider, using the database helper singleton
 * that onCreate fetches and that every other method relies on. query and insert ignore the URI
 * path. delete and update use the UriMatcher only to decide which paths they accept, and the
 * caller's where clause still picks the rows. Every insert, delete or update that changes at least
 * one row notifies observers of the root CONTENT_URI, while query registers its cursor on the URI
 * it was given.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

public class SAMsgAccessoryProvider extends ContentProvider {
    private static final String TAG = "GM/SAMsgAccessoryProvider";
    private SAMsgAccessoryProviderDBHelper mSAMsgAccessoryProviderDBHelper;
    private static final String MSG_ACCESSORY_TABLE = "msg_accessory";
    public static final String AUTHORITY = "msg-accessory.GearP";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final int URL_MSG_ACCESSORY = 0;
    private static final int URL_MSG_ACCESSORY_ALL = 1;
    private static final int URL_MSG_ACCESSORY_ID = 2;
    private static final int URL_MSG_ACCESSORY_MSGID = 3;
    /**
     * MIME type that getType returns, and only for the "all" and "id" paths.
     */
    private static final String VND_ANDROID_DIR_UNIVERSAL_MSG = "vnd.android-dir/msg-accessory";

    /**
     * Column names here match the columns that the helper's onCreate gives msg_accessory.
     */
    public static final String _ID = "_id";
    public static final String _TYPE = "type";
    public static final String _MSGID = "msg_id";
    public static final String _PHONENUMBER = "address";
    public static final String _DATE_TIME = "date_time";
    public static final String _SYNC = "sync";
    public static final String _MMS_TYPE = "mms_type";
    public static final String _READ = "read";
    public static final String _BOX_TYPE = "box_type";
    public static final String _MID = "m_id";
    public static final String _IMDN_ID = "imdn_id";

    public static final Uri DELETE_ALL_URI = CONTENT_URI.buildUpon().appendPath("all").build();
    public static final Uri DELETE_ITEM_URI = CONTENT_URI.buildUpon().appendPath("id").build();

    /**
     * With NO_MATCH, an unregistered path returns -1, which falls into the default branch of each
     * switch below.
     */
    private static final UriMatcher s_urlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        s_urlMatcher.addURI(AUTHORITY, null, URL_MSG_ACCESSORY);
        s_urlMatcher.addURI(AUTHORITY, "all", URL_MSG_ACCESSORY_ALL);
        s_urlMatcher.addURI(AUTHORITY, "id", URL_MSG_ACCESSORY_ID);
        s_urlMatcher.addURI(AUTHORITY, "#", URL_MSG_ACCESSORY_MSGID);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // SAPendingQueueProvider gets the same instance, so both providers share one
        // SQLiteOpenHelper and one database file.
        mSAMsgAccessoryProviderDBHelper = SAMsgAccessoryProviderDBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sort) {

        // Stays null if anything below throws; the exception is only logged, so callers must
        // handle a null cursor.
        Cursor ret = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(MSG_ACCESSORY_TABLE);

            SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getReadableDatabase();
            // The URI path is never matched here, so any URI under this authority reads the whole
            // table, filtered only by selection.
            ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);

            if (ret != null) {
                // Writes below notify the root CONTENT_URI, not the requested path.
                ret.setNotificationUri(getContext().getContentResolver(), url);
            }
        } catch (Exception e) {
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }
        return ret;
    }

    @Override
    public String getType(Uri url) {
        // The bare authority and numeric paths have no type and throw, like unknown paths.
        switch (s_urlMatcher.match(url)) {
            case URL_MSG_ACCESSORY_ALL:
            case URL_MSG_ACCESSORY_ID:
                return VND_ANDROID_DIR_UNIVERSAL_MSG;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        Uri result = null;

        long rowId;

        SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();
        // db.insert returns -1 on failure, so the rowId > 0 test returns null and skips the
        // notification in that case.
        rowId = db.insert(MSG_ACCESSORY_TABLE, null, values);
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            result = Uri.withAppendedPath(CONTENT_URI, "/" + rowId);
        }
        return result;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // Runs the delete under this process's identity instead of the caller's; the finally block
        // restores the caller's identity even when deleteInner throws.
        long token = Binder.clearCallingIdentity();
        try {
            return deleteInner(url, where, whereArgs);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /**
     * The bare authority and "id" apply the caller's where clause, "all" ignores it and empties
     * the table, and any other path, including a numeric one, throws
     * UnsupportedOperationException.
     */
    public int deleteInner(Uri url, String where, String[] whereArgs) {
        int count;

        SQLiteDatabase db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();

        switch (s_urlMatcher.match(url)) {
            case URL_MSG_ACCESSORY:
                count = db.delete(MSG_ACCESSORY_TABLE, where, whereArgs);
                break;
            case URL_MSG_ACCESSORY_ALL:
                count = db.delete(MSG_ACCESSORY_TABLE, null, null);
                break;
            case URL_MSG_ACCESSORY_ID:
                count = db.delete(MSG_ACCESSORY_TABLE, where, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete that URL: " + url);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db;
        int count = 0;

        db = mSAMsgAccessoryProviderDBHelper.getWritableDatabase();

        // All three matched paths run the same update with the caller's where clause; the bare
        // authority or an unknown path only logs an error and returns 0.
        switch (s_urlMatcher.match(url)) {
            case URL_MSG_ACCESSORY_ALL:
                count = db.update(MSG_ACCESSORY_TABLE, values, where, whereArgs);
                break;
            case URL_MSG_ACCESSORY_ID:
                count = db.update(MSG_ACCESSORY_TABLE, values, where, whereArgs);
                break;
            case URL_MSG_ACCESSORY_MSGID:
                count = db.update(MSG_ACCESSORY_TABLE, values, where, whereArgs);
                break;
            default:
                Log.e(TAG, "URL not supplied. No update will happen");
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }

        return count;
    }
}
