/*
 * Exposes the music transfer table through a content provider with one recognised path under its
 * authority. onCreate opens a writable database once from the shared helper, and every query,
 * insert, delete and update runs against it. Queries register the returned cursor for change
 * notifications on the request URI, and writes notify that URI so those cursors reload. Insert,
 * delete and update reject any other URI.
 */
package com.samsung.accessory.goproviders.samusictransfer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class MusicTransferProvider extends ContentProvider {

    private static final String TAG = MusicTransferProvider.class.getSimpleName();

    private static final int MUSIC_TRANSFER = 1;

    /**
     * Maps the music_transfer path under the provider's authority to MUSIC_TRANSFER; any other URI
     * gives NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER;
    private SQLiteDatabase mDB;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.samsung.android.GearP.musictransfer",
                MusicTransferDBInfo.MusicTransfer.TABLE_NAME, MUSIC_TRANSFER);
    }

    @Override
    public boolean onCreate() {
        iLog.d(TAG, "onCreate");
        Context context = getContext();
        // Opened here and held for the provider's lifetime rather than reopened on each call.
        mDB = MusicTransferDBHelper.getInstance(context)
                .getWritableDatabase();
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        iLog.d(TAG, "query uri : " + uri.toString());
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;
        int match = URI_MATCHER.match(uri);
        // Only the recognised path names a table for the builder.
        switch (match) {
            case MUSIC_TRANSFER: {
                qb.setTables(MusicTransferDBInfo.MusicTransfer.TABLE_NAME);
                break;
            }
        }

        long t1 = System.currentTimeMillis();
        // No grouping, having or limit is applied; selection, arguments and sort order pass
        // straight through to SQLite.
        c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder, null);
        long t2 = System.currentTimeMillis();
        iLog.d(TAG, "query uri : " + uri.toString() + " time_takes " + (t2 - t1) + "ms");

        // Registering the request URI lets the notifyChange calls in insert, delete and update
        // reach this cursor.
        if (c != null) {
            // Tell the cursor what uri to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // The same type is returned for any URI.
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        iLog.d(TAG, "insert uri : " + uri.toString());
        int match = URI_MATCHER.match(uri);
        Uri result = insertInternal(uri, match, values);
        // Observers are notified only when a row was actually added.
        if (result != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }


    private Uri insertInternal(Uri uri, int match, ContentValues initialValues) {
        switch (match) {
            case MUSIC_TRANSFER: {
                Uri newUri = null;
                long rowId = mDB.insert(MusicTransferDBInfo.MusicTransfer.TABLE_NAME, null, initialValues);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a URI.
                // The new URI is built on MusicContents.MusicTransfer.CONTENT_URI rather than the
                // request URI; for example, row 7 gives that URI with 7 appended.
                if (rowId > 0) {
                    newUri = ContentUris.withAppendedId
                            (MusicContents.MusicTransfer.CONTENT_URI, rowId);
                }
                return newUri;
            }
            default:
                throw new UnsupportedOperationException(
                        "Invalid URI " + uri);
        }
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        iLog.d(TAG, "delete uri : " + uri.toString() + " selection : " + selection);
        int count = 0;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case MUSIC_TRANSFER: {
                // A null selection deletes every row, as SQLiteDatabase.delete does.
                count = mDB.delete(MusicTransferDBInfo.MusicTransfer.TABLE_NAME,
                        selection, selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }

        // Unlike insert, this notifies observers even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        iLog.d(TAG, "update uri : " + uri.toString() + " selection : " + selection);
        int count = 0;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case MUSIC_TRANSFER: {
                count = mDB.update(MusicTransferDBInfo.MusicTransfer.TABLE_NAME,
                        values, selection,
                        selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }

        // As with delete, observers are told whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
