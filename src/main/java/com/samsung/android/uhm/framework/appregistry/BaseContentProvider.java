/*
 * The URI's path picks the table through a UriMatcher, and every operation runs on the helper's
 * single database. Writes that change rows call notifyChange on the request URI, and query
 * registers its cursor on that same URI, so open cursors learn of inserts, updates and deletes.
 * The database file and its three tables are created on first access through the helper, not in
 * onCreate.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The registry of watches and their apps (tables Device, App and Settings) that the host manager
 * and the screens read and write through the ContentResolver. Each table lives in one SQLite
 * database; selections and their arguments are passed to SQLite as given.
 */
public class BaseContentProvider extends ContentProvider {
    public static final String provider = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
    public static final Uri APP_CONTENT_URI = Uri.parse("content://" + provider + "/App");
    public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + provider + "/Device");
    public static final Uri SETTINGS_CONTENT_URI = Uri.parse("content://" + provider + "/Settings");

    private static final String DB_NAME = "uhm_registry.db";
    private static final int DB_VERSION = 1;
    /**
     * Order matters: each table's index here is its UriMatcher code, and table() uses that code to
     * index back into this array.
     */
    private static final String[] TABLES = {"App", "Device", "Settings"};
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Only the bare table path is registered, so a URI with a row id appended, such as
            // .../App/5, matches nothing.
            sMatcher.addURI(provider, TABLES[i], i);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the file only on the first getReadableDatabase or getWritableDatabase
        // call, and that call runs onCreate to build the tables.
        mHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE App (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, "
                        + "app_name TEXT, version TEXT, bt_id TEXT, image BLOB)");
                db.execSQL("CREATE TABLE Device (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, "
                        + "device_name TEXT, device_fixed_name TEXT, bt_id TEXT, last_launch INTEGER DEFAULT 0, "
                        + "connected INTEGER DEFAULT 0, necklet_auto_connection TEXT, model_name TEXT, "
                        + "reserved_a TEXT, auto_switch INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE Settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyField TEXT, keyValue TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        int match = sMatcher.match(uri);
        // NO_MATCH is -1, so any unregistered URI ends here with IllegalArgumentException.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type, for example vnd.android.cursor.dir/Device.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite's insert returns -1 on failure, and then nothing is notified and null is
        // returned; otherwise the new row id is appended, so id 5 gives .../App/5.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Nothing is notified when no row matched, so observers do not requery for nothing.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
