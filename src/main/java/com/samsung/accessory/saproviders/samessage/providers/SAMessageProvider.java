/*
 * Exposes three SQLite message tables (sms, mms, im) through a content provider whose URIs select
 * a whole table, a table filtered by one itemId value, or a cross-table view of rows that carry an
 * objectId. Each public entry matches the URI against the static matcher and either picks a table
 * or hands off to a union query or a multi-table delete. All of them work on the single database
 * helper obtained in onCreate. Inserts, deletes and updates through the table and itemId URIs call
 * notifyChange when rows changed, which notifies content observers and sends a broadcast to the
 * change receiver. insert and delete run their work with the calling Binder identity cleared.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import static com.samsung.accessory.saproviders.samessage.providers.SAMessageProviderDbHelper.KEY_CORRELATION_TAG;
import static com.samsung.accessory.saproviders.samessage.providers.SAMessageProviderDbHelper.KEY_ITEM_ID;
import static com.samsung.accessory.saproviders.samessage.providers.SAMessageProviderDbHelper.KEY_OBJECT_ID;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.receiver.SAMessageProviderChangedReceiver;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.Locale;

public class SAMessageProvider extends ContentProvider {
    /**
     * Authority shared by every pattern in the matcher; a URI with any other authority falls into
     * each method's default branch.
     */
    public static final String AUTHORITY = "messageProvider.GearP";
    private static final String TAG = "GM/SAMessageProvider";
    /**
     * getType returns this item type for the three itemId patterns and the dir type below for the
     * three table patterns.
     */
    private static final String VND_ANDROID_UNIVERSAL_MSG = "vnd.android/messageProvider";
    private static final String VND_ANDROID_DIR_UNIVERSAL_MSG = "vnd.android-dir/messageProvider";
    /**
     * Codes returned by the matcher: 0 to 2 name a whole table, 3 to 5 a table filtered by itemId,
     * and 6 and 7 the cross-table objectId views, which only query and delete accept.
     */
    private static final int URI_MSG_SMS = 0;
    private static final int URI_MSG_MMS = 1;
    private static final int URI_MSG_IM = 2;
    private static final int URI_MSG_SMS_ITEM_ID = 3;
    private static final int URI_MSG_MMS_ITEM_ID = 4;
    private static final int URI_MSG_IM_ITEM_ID = 5;
    private static final int URI_MSG_ALL_OBJECT_ID = 6;
    private static final int URI_MSG_ALL_CORRELATION_TAG_OBJECT_ID = 7;

    /**
     * Action of the explicit broadcast that notifyChange sends after each write that changed at
     * least one row.
     */
    private static final String ACTION_SAMESSAGEPROVIDER_DATA_CHANGED = "com.samsung.accessory.saprovider.samessageprovicer.DATA_CHANGED";

    /**
     * Built with NO_MATCH, so an unregistered path matches as -1 and lands in the default
     * branches.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Helper returned by getInstance; every read and write goes through it, and it is null until
     * onCreate runs.
     */
    private SAMessageProviderDbHelper mSAMessageProvider;

    static {
        sURLMatcher.addURI(AUTHORITY, "sms", URI_MSG_SMS);
        sURLMatcher.addURI(AUTHORITY, "mms", URI_MSG_MMS);
        sURLMatcher.addURI(AUTHORITY, "im", URI_MSG_IM);
        // The # in these patterns matches only a numeric segment, which is what lets the itemId
        // branches parse or paste the last segment as a number.
        sURLMatcher.addURI(AUTHORITY, "sms/itemId/#", URI_MSG_SMS_ITEM_ID);
        sURLMatcher.addURI(AUTHORITY, "mms/itemId/#", URI_MSG_MMS_ITEM_ID);
        sURLMatcher.addURI(AUTHORITY, "im/itemId/#", URI_MSG_IM_ITEM_ID);
        // These two paths have no table of their own; query and delete route them to the union and
        // multi-table methods.
        sURLMatcher.addURI(AUTHORITY, "all_objectId", URI_MSG_ALL_OBJECT_ID);
        sURLMatcher.addURI(AUTHORITY, "all_corrTag_and_obejctId", URI_MSG_ALL_CORRELATION_TAG_OBJECT_ID);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // getInstance returns one helper for the whole process, so every provider instance in the
        // process shares the same database.
        mSAMessageProvider = SAMessageProviderDbHelper.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Cursor cursor = null;
        SQLiteDatabase db = null;
        int match = sURLMatcher.match(uri);
        Log.d(TAG, "query, match:" + match + ", calling pid = " + Binder.getCallingPid());

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (match) {
            case URI_MSG_SMS_ITEM_ID:
                builder.setTables(SAMessageProviderDbHelper.SMS_TABLE);
                // The id is pasted into the WHERE clause, not bound. Only the UriMatcher pattern
                // keeps it numeric. With sms/itemId/12 this adds "(itemId = 12)" to any caller
                // selection.
                builder.appendWhere("(" + KEY_ITEM_ID + " = " + uri.getLastPathSegment() + ")");
                break;
            case URI_MSG_MMS_ITEM_ID:
                builder.setTables(SAMessageProviderDbHelper.MMS_TABLE);
                builder.appendWhere("(" + KEY_ITEM_ID + " = " + uri.getLastPathSegment() + ")");
                break;
            case URI_MSG_IM_ITEM_ID:
                builder.setTables(SAMessageProviderDbHelper.IM_TABLE);
                builder.appendWhere("(" + KEY_ITEM_ID + " = " + uri.getLastPathSegment() + ")");
                break;
            case URI_MSG_SMS:
                builder.setTables(SAMessageProviderDbHelper.SMS_TABLE);
                break;
            case URI_MSG_MMS:
                builder.setTables(SAMessageProviderDbHelper.MMS_TABLE);
                break;
            case URI_MSG_IM:
                builder.setTables(SAMessageProviderDbHelper.IM_TABLE);
                break;
            // These views skip the builder, so projection, selection, selectionArgs and sortOrder
            // are all ignored for them.
            case URI_MSG_ALL_OBJECT_ID:
                cursor = queryAllMsgHasObjectId();
                return cursor;
            case URI_MSG_ALL_CORRELATION_TAG_OBJECT_ID:
                cursor = queryAllMsgHasCorrTagAndObjectId();
                return cursor;
            // Unknown URIs are logged and answered with a null cursor rather than an exception.
            default:
                Log.e(TAG, "Invalid request: " + uri);
                return cursor;
        }
        // The builder ANDs any caller selection with the itemId filter appended above; for the
        // plain table URIs the selection is used as given.
        db = mSAMessageProvider.getReadableDatabase();
        cursor = builder.query(
                db, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String returnVal = "";
        int uriType = sURLMatcher.match(uri);
        switch (uriType) {
            case URI_MSG_SMS_ITEM_ID:
            case URI_MSG_MMS_ITEM_ID:
            case URI_MSG_IM_ITEM_ID:
                returnVal = VND_ANDROID_UNIVERSAL_MSG;
                break;
            case URI_MSG_SMS:
            case URI_MSG_MMS:
            case URI_MSG_IM:
                returnVal = VND_ANDROID_DIR_UNIVERSAL_MSG;
                break;
            // The two objectId views and unknown URIs have no type and throw
            // IllegalArgumentException here.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnVal;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        int match = sURLMatcher.match(uri);
        Log.d(TAG, "insert, match:" + match + ", calling pid = " + Binder.getCallingPid());
        // Clearing the identity makes the database work and the notification in insertInner run as
        // this process rather than as the caller; the finally block restores it even if
        // insertInner throws.
        long ident = Binder.clearCallingIdentity();
        Uri retUri;
        try {
            retUri = insertInner(uri, values);
        } finally {
            Binder.restoreCallingIdentity(ident);
            Log.d(TAG, "insert, match " + match);
        }
        return retUri;
    }

    /**
     * Only the three table URIs accept inserts; an itemId URI, an objectId view or an unknown URI
     * is logged and returns null without touching the database.
     */
    private Uri insertInner(
            Uri uri, ContentValues values) {
        String table = null;
        Uri resultUri = null;
        long rowId;
        int match = sURLMatcher.match(uri);
        switch (match) {
            case URI_MSG_SMS:
                table = SAMessageProviderDbHelper.SMS_TABLE;
                break;
            case URI_MSG_MMS:
                table = SAMessageProviderDbHelper.MMS_TABLE;
                break;
            case URI_MSG_IM:
                table = SAMessageProviderDbHelper.IM_TABLE;
                break;
            default:
                Log.e(TAG, "Invalid request: " + uri);
                return resultUri;
        }
        SQLiteDatabase db = mSAMessageProvider.getWritableDatabase();
        // SQLiteDatabase.insert reports a failure, such as a missing not-null number or msgbody,
        // by returning -1 instead of throwing, so the check below is the only failure signal.
        rowId = db.insert(table, null, values);
        if (rowId > 0) {
            // The appended number is the new _ID, not the itemId column: an insert into sms that
            // becomes row 5 yields the sms URI followed by /5.
            resultUri = Uri.withAppendedPath(uri, Long.toString(rowId));
            // Observers are told about the table URI the caller used, not the new row URI.
            notifyChange(uri);
        }

        return resultUri;
    }

    @Override
    public int delete(
            @NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Log.d(TAG, "delete, uri=" + uri + ", calling pid = " + Binder.getCallingPid());
        int deleteCount = 0;
        // As in insert, the identity is cleared only around the inner call and restored in
        // finally.
        long ident = Binder.clearCallingIdentity();
        try {
            deleteCount = deleteInner(uri, selection, selectionArgs);
        } finally {
            Binder.restoreCallingIdentity(ident);
            Log.d(TAG, "delete, uri=" + uri);
        }
        return deleteCount;
    }

    private int deleteInner(
            Uri uri, String selection, String[] selectionArgs) {
        int affectedRowCount = 0;
        String tableName = "";
        int itemId = 0;
        int match = sURLMatcher.match(uri);
        switch (match) {
            case URI_MSG_SMS_ITEM_ID:
                tableName = SAMessageProviderDbHelper.SMS_TABLE;
                // The matcher guarantees digits, but a value beyond int range, such as 3000000000,
                // makes parseInt throw NumberFormatException out of delete.
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            case URI_MSG_MMS_ITEM_ID:
                tableName = SAMessageProviderDbHelper.MMS_TABLE;
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            case URI_MSG_IM_ITEM_ID:
                tableName = SAMessageProviderDbHelper.IM_TABLE;
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            case URI_MSG_SMS:
                tableName = SAMessageProviderDbHelper.SMS_TABLE;
                break;
            case URI_MSG_MMS:
                tableName = SAMessageProviderDbHelper.MMS_TABLE;
                break;
            case URI_MSG_IM:
                tableName = SAMessageProviderDbHelper.IM_TABLE;
                break;
            // These return straight from the multi-table helpers, so no change notification is
            // sent for them.
            case URI_MSG_ALL_OBJECT_ID:
                affectedRowCount = deleteAllMsgHasObjectId();
                return affectedRowCount;
            case URI_MSG_ALL_CORRELATION_TAG_OBJECT_ID:
                affectedRowCount = deleteAllMsgHasCorrTagAndObjectId();
                return affectedRowCount;
            default:
                // Unlike query and insert, an unknown URI here throws instead of returning a
                // neutral value.
                throw new IllegalArgumentException("Unknown uri");
        }

        // The item id is matched against the itemId column. An id of 0 adds no filter, so
        // sms/itemId/0 acts like the plain sms URI. A selection of "status = ?" with id 7 becomes
        // "(status = ?) AND itemId = 7".
        if (itemId > 0) {
            if(selection != null)
                selection = "(" + selection + ") AND " + KEY_ITEM_ID + " = " + itemId;
            else
                selection = " " + KEY_ITEM_ID + " = " + itemId;
        }
        SQLiteDatabase db = mSAMessageProvider.getWritableDatabase();
        // A null selection, as with a plain table URI and no caller filter, deletes every row in
        // the table.
        affectedRowCount = db.delete(tableName, selection, selectionArgs);
        Log.d(TAG, "delete affectedRowCount = " + affectedRowCount);
        // Nothing is notified when no row matched.
        if (affectedRowCount > 0)
            notifyChange(uri);
        return affectedRowCount;
    }

    /**
     * Removes rows that have both objectId and correlationTag set from sms, mms and im in that
     * order and returns the summed count. The three deletes are separate statements with no
     * enclosing transaction, so if the mms delete throws, the sms rows stay deleted and the method
     * logs and returns only the sms count.
     */
    public int deleteAllMsgHasCorrTagAndObjectId() {
        int affectedRowCount = 0;
        String tableSms = SAMessageProviderDbHelper.SMS_TABLE;
        String tableMms = SAMessageProviderDbHelper.MMS_TABLE;
        String tableIm = SAMessageProviderDbHelper.IM_TABLE;
        try {
            String whereClause = KEY_OBJECT_ID + " is not null and " + KEY_CORRELATION_TAG + " is not null";
            SQLiteDatabase db = mSAMessageProvider.getWritableDatabase();
            affectedRowCount += db.delete(tableSms, whereClause, null);
            affectedRowCount += db.delete(tableMms, whereClause, null);
            affectedRowCount += db.delete(tableIm, whereClause, null);
        } catch (Exception e) {
            Log.d(TAG, "deleteAllMessageHasObjectId e : " + e.getMessage());
        }
        return affectedRowCount;
    }

    /**
     * Same pattern with a looser filter: any row whose objectId is set is removed whatever its
     * correlationTag, and counts add up, e.g. 2 sms, 0 mms and 3 im rows return 5.
     */
    public int deleteAllMsgHasObjectId() {
        int affectedRowCount = 0;
        String tableSms = SAMessageProviderDbHelper.SMS_TABLE;
        String tableMms = SAMessageProviderDbHelper.MMS_TABLE;
        String tableIm = SAMessageProviderDbHelper.IM_TABLE;
        try {
            String whereClause = KEY_OBJECT_ID + " is not null";
            SQLiteDatabase db = mSAMessageProvider.getWritableDatabase();
            affectedRowCount += db.delete(tableSms, whereClause, null);
            affectedRowCount += db.delete(tableMms, whereClause, null);
            affectedRowCount += db.delete(tableIm, whereClause, null);
        } catch (Exception e) {
            Log.d(TAG, "deleteAllMessageHasObjectId e : " + e.getMessage());
        }
        return affectedRowCount;
    }

    /**
     * Unlike insert and delete, the write here runs under the caller's Binder identity; the
     * objectId view paths are not accepted and throw like unknown URIs.
     */
    @Override
    public int update(
            @NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        int affectedRowCount;
        String tableName;
        int itemId = 0;
        int match = sURLMatcher.match(uri);

        Log.d(TAG, "update uri=" + uri + ", match=" + match);
        switch (match) {
            case URI_MSG_SMS:
                tableName = SAMessageProviderDbHelper.SMS_TABLE;
                break;
            case URI_MSG_MMS:
                tableName = SAMessageProviderDbHelper.MMS_TABLE;
                break;
            case URI_MSG_IM:
                tableName = SAMessageProviderDbHelper.IM_TABLE;
                break;
            case URI_MSG_SMS_ITEM_ID:
                tableName = SAMessageProviderDbHelper.SMS_TABLE;
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            case URI_MSG_MMS_ITEM_ID:
                tableName = SAMessageProviderDbHelper.MMS_TABLE;
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            case URI_MSG_IM_ITEM_ID:
                tableName = SAMessageProviderDbHelper.IM_TABLE;
                itemId = Integer.parseInt(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown uri");
        }

        // Same itemId merge as deleteInner: id 0 leaves the selection as given, and a null
        // selection with id 9 becomes " itemId = 9".
        if (itemId > 0) {
            if(selection != null)
                selection = "(" + selection + ") AND " + KEY_ITEM_ID + " = " + itemId;
            else
                selection = " " + KEY_ITEM_ID + " = " + itemId;
        }

        SQLiteDatabase db = mSAMessageProvider.getWritableDatabase();
        // With a null selection on a plain table URI, every row in the table receives the values.
        affectedRowCount = db.update(tableName, values, selection, selectionArgs);
        Log.d(TAG, "update affectedRowCount = " + affectedRowCount);
        if (affectedRowCount > 0)
            notifyChange(uri);

        return affectedRowCount;
    }

    /**
     * Notifies content observers of the written URI with sync-to-network requested, then builds an
     * explicit intent naming SAMessageProviderChangedReceiver and hands it to
     * BroadcastHelper.sendBroadcast.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, true);
        Intent intnet = new Intent(ACTION_SAMESSAGEPROVIDER_DATA_CHANGED, null, context, SAMessageProviderChangedReceiver.class);
        BroadcastHelper.sendBroadcast(context, intnet);
    }

    /**
     * Returns one cursor over all three tables with columns msg_type, itemId and objectId, where
     * msg_type is the literal sms, mms or im naming the source table. UNION drops duplicate rows,
     * so two sms rows with the same itemId and objectId come back once, while rows from different
     * tables never collapse because their msg_type differs. Any error is logged and yields null.
     */
    public Cursor queryAllMsgHasObjectId() {
        Cursor cursor = null;
        try {
            String querySms = "select 'sms' as msg_type, " + KEY_ITEM_ID + ", " + KEY_OBJECT_ID + " from "
                    + SAMessageProviderDbHelper.SMS_TABLE + " where (" + KEY_OBJECT_ID + " is not null)";
            String queryMms = "select 'mms' as msg_type, " + KEY_ITEM_ID + ", " + KEY_OBJECT_ID + " from "
                    + SAMessageProviderDbHelper.MMS_TABLE + " where (" + KEY_OBJECT_ID + " is not null)";
            String queryIm = "select 'im' as msg_type, " + KEY_ITEM_ID + ", " + KEY_OBJECT_ID + " from "
                    + SAMessageProviderDbHelper.IM_TABLE + " where (" + KEY_OBJECT_ID + " is not null)";
            // The outer select names the columns produced by the three inner selects, so the
            // column lists must stay in step.
            String projection = "msg_type, " + KEY_ITEM_ID + ",  " + KEY_OBJECT_ID;
            String sql = String.format(Locale.ENGLISH,"select %s from (%s union %s union %s)",
                    projection, querySms, queryMms, queryIm);

            SQLiteDatabase db = mSAMessageProvider.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
        }catch (Exception e) {
            Log.d(TAG, "queryAllMsgHasObjectId e : " + e.getMessage());
        }
        return cursor;
    }

    /**
     * Like queryAllMsgHasObjectId but adds correlationTag and keeps only rows where both objectId
     * and correlationTag are set; an im row with itemId 4, tag T and objectId O comes back as im,
     * 4, T, O. Any error is logged and yields null.
     */
    public Cursor queryAllMsgHasCorrTagAndObjectId() {
        Cursor cursor = null;
        try {
            String querySms = "select 'sms' as msg_type, " + KEY_ITEM_ID + ", " + KEY_CORRELATION_TAG + ", " + KEY_OBJECT_ID +
                    " from " + SAMessageProviderDbHelper.SMS_TABLE + " where (" + KEY_OBJECT_ID + " is not null and " +
                    KEY_CORRELATION_TAG + " is not null)";
            String queryMms = "select 'mms' as msg_type, " + KEY_ITEM_ID + ", " + KEY_CORRELATION_TAG + ", " + KEY_OBJECT_ID +
                    " from " + SAMessageProviderDbHelper.MMS_TABLE + " where (" + KEY_OBJECT_ID + " is not null and " +
                    KEY_CORRELATION_TAG + " is not null)";
            String queryIm = "select 'im' as msg_type, " + KEY_ITEM_ID + ", " + KEY_CORRELATION_TAG + ", " + KEY_OBJECT_ID +
                    " from " + SAMessageProviderDbHelper.IM_TABLE + " where (" + KEY_OBJECT_ID + " is not null and " +
                    KEY_CORRELATION_TAG + " is not null)";
            String projection = "msg_type, " + KEY_ITEM_ID + ", " + KEY_CORRELATION_TAG + ", " + KEY_OBJECT_ID;
            String sql = String.format(Locale.ENGLISH,"select %s from (%s union %s union %s)",
                    projection, querySms, queryMms, queryIm);

            SQLiteDatabase db = mSAMessageProvider.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
        }catch (Exception e) {
            Log.d(TAG, "queryAllMsgHasCorrTagAndObjectId e : " + e.getMessage());
        }
        return cursor;
    }
}
