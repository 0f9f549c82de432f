/*
 * Stores the local copy in a SQLite database with two tables built from the contract's column
 * lists, and exposes them through a content provider matched on the two table URIs. Queries on the
 * data URI run against a subquery that left-joins each data row to its raw_contact row, so raw
 * contact columns such as display_name can be read beside the data columns. Inserts, updates and
 * deletes go straight to the matched table and notify observers of the URI. A trigger removes a
 * raw contact's data rows when that raw contact is deleted.
 */
package com.samsung.accessory.goproviders.sacontact.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The local copy of the phone's contacts as last synced with the watch
 * ("content://com.samsung.GearP.sacontacts"): "raw_contact" holds the raw contacts, "data" their
 * data rows. A query on "data" gives each data row with its raw contact's columns; deleting a raw
 * contact deletes its data rows.
 */
public class SAContactDBProvider extends ContentProvider {
    private static final String DB_NAME = "sacontacts.db";
    /**
     * Raising this version makes onUpgrade drop both tables and rebuild them from the contract's
     * column lists, which discards the stored copy.
     */
    private static final int DB_VERSION = 1;
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(SAContactDBContract.AUTHORITY, SAContactDBContract.RawContacts.TABLE, RAW_CONTACTS);
        sMatcher.addURI(SAContactDBContract.AUTHORITY, SAContactDBContract.Data.TABLE, DATA);
    }

    private SQLiteOpenHelper mHelper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder raw = new StringBuilder("CREATE TABLE raw_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : SAContactDBContract.RAW_CONTACT_COLUMNS) {
                // Every column is TEXT except data15, which is BLOB so photo bytes are stored
                // unchanged. RAW_CONTACT_COLUMNS has no data15, so every raw_contact column is
                // TEXT.
                raw.append(", ").append(column).append(column.equals("data15") ? " BLOB" : " TEXT");
            }
            db.execSQL(raw.append(")").toString());
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : SAContactDBContract.DATA_COLUMNS) {
                data.append(", ").append(column).append(column.equals("data15") ? " BLOB" : " TEXT");
            }
            db.execSQL(data.append(")").toString());
            // The trigger matches data rows on raw_contact_id, not on the _id key, so deleting a
            // raw contact is enough to also remove its data rows.
            db.execSQL("CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contact BEGIN "
                    + "DELETE FROM data WHERE data.raw_contact_id = OLD.raw_contact_id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS data");
            db.execSQL("DROP TABLE IF EXISTS raw_contact");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new Helper(getContext());
        return true;
    }

    /**
     * Any URI other than the two tables throws IllegalArgumentException, and every operation
     * passes that exception on to its caller.
     */
    private static String table(Uri uri) {
        switch (sMatcher.match(uri)) {
            case RAW_CONTACTS:
                return SAContactDBContract.RawContacts.TABLE;
            case DATA:
                return SAContactDBContract.Data.TABLE;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String from = table(uri);
        if (sMatcher.match(uri) == DATA) {
            StringBuilder view = new StringBuilder("(SELECT data.*");
            // Every raw_contact column except raw_contact_id is added under its own name;
            // raw_contact_id already comes from data.* and would otherwise appear twice.
            for (String column : SAContactDBContract.RAW_CONTACT_COLUMNS) {
                if (!column.equals("raw_contact_id")) {
                    view.append(", raw_contact.").append(column).append(" AS ").append(column);
                }
            }
            // The LEFT JOIN keeps data rows that have no matching raw contact, with the raw
            // contact columns left null.
            from = view.append(" FROM data LEFT JOIN raw_contact ON data.raw_contact_id = raw_contact.raw_contact_id)").toString();
        }
        Cursor cursor = mHelper.getReadableDatabase().query(from, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that insert, update and delete
        // make on the same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and sends
        // no change notice.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.samsung.sacontacts." + table(uri);
    }
}
