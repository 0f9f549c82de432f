/*
 * Writes, reads and removes message rows in a local SQLite store reached through the
 * SAMessageProviderDbHelper singleton, using three tables named "sms", "mms" and "im". The create
 * methods fill a ContentValues with the caller's fields plus a fixed starting status of 6 and sync
 * false, then hand it to insert, which turns the new row id into a content URI. Every database
 * method fetches the helper again before touching the database, catches any exception, logs it and
 * returns null or 0 instead of throwing. Callers read query results by the column positions
 * declared beside the projections.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class SASmsProvider {
    private static final String TAG = "GM/SmsProvider";
    private final Context mSmsProviderDBContext;
    /**
     * Reassigned from SAMessageProviderDbHelper.getInstance at the start of each database method,
     * so it is never read before one of those calls sets it.
     */
    private SAMessageProviderDbHelper mMessageProviderDbHelper;
    public static final String KEY_CREATOR = "creator";
    public static final String KEY_ID = "_id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_MSG_BODY = "msgbody";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SEND_ID = "send_id";
    public static final String KEY_ACCESSORY_MSG_ID = "accMsgId";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SIM_ID = "simId";
    public static final String KEY_JSON_NAME = "json_name";
    public static final String KEY_MEDIA_URI = "mediaUri";
    public static final String KEY_CORRELATION_TAG = "correlationTag";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_ITEM_ID = "itemId";
    /**
     * The *_INDEX constants below point into this column order, e.g. KEY_SIM_ID_INDEX 7 reads
     * "simId".
     */
    public static final String[] PROJECTION = {"_id", "number", "msgbody", "accMsgId", "status", "send_id", "sync", "simId"};
    /**
     * Shares positions 0 to 3 with PROJECTION, so KEY_ID_INDEX through KEY_ACCESSORY_MSG_INDEX
     * also fit a cursor built from this array; KEY_STATUS_INDEX does not, since position 4 here is
     * "correlationTag".
     */
    public static final String[] PROJECTION_FOR_RESPOND = {"_id", "number", "msgbody", "accMsgId", "correlationTag", "objectId"};
    public static final int KEY_ID_INDEX = 0;
    public static final int KEY_NUMBER_INDEX = 1;
    public static final int KEY_MSG_BODY_INDEX = 2;
    public static final int KEY_ACCESSORY_MSG_INDEX = 3;
    public static final int KEY_STATUS_INDEX = 4;
    public static final int KEY_SIM_ID_INDEX = 7;

    /**
     * Only stores the context; the database helper is looked up on each call, not here.
     */
    public SASmsProvider(final Context context) {
        this.mSmsProviderDBContext = context;
    }

    /**
     * Builds an "sms" row with simId but no correlation tag, object id or creator; returns the
     * insert URI, or null when the insert threw.
     */
    public Uri createSms(final String number, final String body, final long sendId, final int accMsgId, final int simId) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("msgbody", body);
        contentValues.put("status", 6);
        contentValues.put("send_id", sendId);
        contentValues.put("accMsgId", accMsgId);
        contentValues.put("sync", false);
        contentValues.put("simId", simId);
        return this.insert(contentValues, "sms");
    }

    /**
     * Writes the same row as the five-argument overload plus correlationTag, objectId and creator
     * columns.
     */
    public Uri createSms(final String number, final String body, final long sendId, final int accMsgId, final int simId, final String corrTag, final String objectId, final String creator) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("msgbody", body);
        contentValues.put("status", 6);
        contentValues.put("send_id", sendId);
        contentValues.put("accMsgId", accMsgId);
        contentValues.put("sync", false);
        contentValues.put("simId", simId);
        contentValues.put("correlationTag", corrTag);
        contentValues.put("objectId", objectId);
        contentValues.put("creator", creator);
        return this.insert(contentValues, "sms");
    }
    /**
     * Writes to the "im" table and stores thread_id and session_id in place of simId.
     */
    public Uri createIm(final String number, final String body, final long sendId, final int accMsgId, final long threadId, final String sessionId) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("msgbody", body);
        contentValues.put("status", 6);
        contentValues.put("send_id", sendId);
        contentValues.put("accMsgId", accMsgId);
        contentValues.put("sync", false);
        contentValues.put("thread_id", threadId);
        contentValues.put("session_id", sessionId);
        return this.insert(contentValues, "im");
    }

    public Uri InsertMms(final String[] recipients, final String body, final long sendId, final int accMsgId, final String jsonFileName, final String mediaUri) {
        String number = "";
        // Each recipient gets a trailing separator: {"a","b"} becomes "a;b;" and an empty array
        // leaves "". A null array throws here, before anything is written.
        for (int i = 0; i < recipients.length; ++i) {
            number = number + recipients[i] + ";";
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("msgbody", body);
        contentValues.put("status", 6);
        contentValues.put("send_id", sendId);
        contentValues.put("accMsgId", accMsgId);
        contentValues.put("sync", false);
        contentValues.put("json_name", jsonFileName);
        contentValues.put("mediaUri", mediaUri);
        return this.insert(contentValues, "mms");
    }

    public Uri InsertMms(final String[] recipients, final String body, final long sendId, final int accMsgId, final String jsonFileName, final String mediaUri, final String corrTag, final String objectId, final String creator) {
        // Unlike the other overload, join adds no trailing separator: {"a","b"} becomes "a;b".
        final String number = TextUtils.join(";", recipients);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("number", number);
        contentValues.put("msgbody", body);
        contentValues.put("status", 6);
        contentValues.put("send_id", sendId);
        contentValues.put("accMsgId", accMsgId);
        contentValues.put("sync", false);
        contentValues.put("json_name", jsonFileName);
        contentValues.put("mediaUri", mediaUri);
        contentValues.put("correlationTag", corrTag);
        contentValues.put("objectId", objectId);
        contentValues.put("creator", creator);
        return this.insert(contentValues, "mms");
    }

    public int delete(final String table, final String whereClause) {
        int delete = 0;
        try {
            this.mMessageProviderDbHelper = SAMessageProviderDbHelper.getInstance(this.mSmsProviderDBContext);
            // whereArgs is always null, so whereClause must carry its values inline; a null
            // whereClause removes every row of the table. On an exception the count stays 0 and is
            // still logged below.
            delete = this.mMessageProviderDbHelper.getWritableDatabase().delete(table, whereClause, null);
        } catch (Exception ex) {
            Log.e("GM/SmsProvider", "delete() - ERROR " + ex.getMessage());
        }
        Log.d("GM/SmsProvider", "messageprovider delete table : " + table + " cnt : " + delete);
        return delete;
    }

    public Uri insert(final ContentValues contentValues, final String table) {
        Uri uri = null;
        long rowId = -1L;
        try {
            this.mMessageProviderDbHelper = SAMessageProviderDbHelper.getInstance(this.mSmsProviderDBContext);
            // SQLiteDatabase.insert reports a failed write by returning -1 rather than throwing,
            // which still reaches the parse below and yields a URI ending in "/-1"; only a thrown
            // exception makes this method return null.
            rowId = this.mMessageProviderDbHelper.getWritableDatabase().insert(table, null, contentValues);
        } catch (Exception ex) {
            Log.e("GM/SmsProvider", "insert() - ERROR " + ex.getMessage());
            return uri;
        }
        uri = Uri.parse("content://" + table + "/" + rowId);
        return uri;
    }

    public Cursor query(final String[] columns, final String selection, final String[] selectionArgs, final String orderBy) {
        Cursor query = null;
        try {
            this.mMessageProviderDbHelper = SAMessageProviderDbHelper.getInstance(this.mSmsProviderDBContext);
            // Fixed to the "sms" table; the overload below takes "mms" or "im". Returns null on an
            // exception, and the caller owns and must close a non-null cursor.
            query = this.mMessageProviderDbHelper.getReadableDatabase().query("sms", columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception ex) {
            Log.e("GM/SmsProvider", "query() - ERROR " + ex.getMessage());
        }
        return query;
    }

    public Cursor query(final String table, final String[] columns, final String selection, final String[] selectionArgs, final String orderBy) {
        Cursor query = null;
        try {
            this.mMessageProviderDbHelper = SAMessageProviderDbHelper.getInstance(this.mSmsProviderDBContext);
            query = this.mMessageProviderDbHelper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception ex) {
            Log.e("GM/SmsProvider", "query() - ERROR " + ex.getMessage());
        }
        return query;
    }

    public int update(final ContentValues contentValues, final String selection, final String[] whereArgs) {
        int update = 0;
        try {
            this.mMessageProviderDbHelper = SAMessageProviderDbHelper.getInstance(this.mSmsProviderDBContext);
            // Always updates the "sms" table; returns 0 when the update threw or matched no row.
            update = this.mMessageProviderDbHelper.getWritableDatabase().update("sms", contentValues, selection, whereArgs);
        } catch (Exception ex) {
            Log.e("GM/SmsProvider", "update() - ERROR " + ex.getMessage());
        }
        return update;
    }
}
