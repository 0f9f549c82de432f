/*
 * Exposes the settings table through a ContentProvider on the settings path of its authority, and
 * serves files from the app's internal files directory through openFile. onCreate builds the
 * database helper once, and query, insert, update and delete each fetch a database from it, so
 * they depend on onCreate having run. Each table operation first resolves the Uri with the shared
 * static UriMatcher and throws IllegalArgumentException for a path it does not handle.
 * getGearOPath is public and static, so other code can compute the same directory that openFile
 * reads from.
 */
package com.samsung.android.gearoplugin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class GearSettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.samsung.android.gearpplugin";
    private static final String TAG = GearSettingsProvider.class.getSimpleName();

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/settings");

    /**
     * Static and filled once in the static block, where only the settings path is registered,
     * mapped to GEAR_SETTINGS.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private GearPluginDatabaseHelper mHelper = null;

    /**
     * URI match codes
     */
    private static final int WIPE_OUT = 100;
    private static final int GEAR_SETTINGS = 1;

    static {
        sUriMatcher.addURI(AUTHORITY, "settings", GEAR_SETTINGS);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int deleted = 0;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case GEAR_SETTINGS:
                deleted = db.delete(GearPluginDatabaseHelper.GearPluginEventQuery.TABLE, selection,
                        selectionArgs);
                // Observers of the Uri are told only when at least one row was removed, so a
                // selection that matches nothing sends no change callback.
                if (deleted > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            case WIPE_OUT:
                // A null selection removes every row; the row count is not kept, so this branch
                // returns 0 and sends no notification.
                db.delete(GearPluginDatabaseHelper.GearPluginEventQuery.TABLE, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri for delete: "
                        + uri);
        }
        return deleted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.i(TAG, "openFile uri: " + uri + ", mode: " + mode);
        // host side file location
        String filePathDir = getGearOPath(HostManagerApplication.getAppContext());
        String fileName = uri.getLastPathSegment();
        // the decoded segment must not leave the files directory
        if (fileName != null && (fileName.contains("/") || fileName.equals(".."))) {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }
        // filePathDir already ends with a separator, so the result holds a doubled one, as in
        // files//a.txt, which File resolves the same way; a null segment is joined as the text
        // "null".
        String filePath = filePathDir + File.separator + fileName;
        Log.d(TAG, " file name from the lastpathsegment:: " + fileName +
                " filepath:: " + filePath);

        File file = new File(filePath);
        // A missing file is reported as FileNotFoundException, the exception that openFile callers
        // handle.
        if (!file.exists()) {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }
        Log.d(TAG, "file exists");
        // parseMode turns mode strings such as "r" or "rw" into open flags and throws
        // IllegalArgumentException for a mode it does not know.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    public static String getGearOPath(Context context) {
        // gets host internal file dir path
        String filePathDir = context.getFilesDir().getAbsolutePath() + File.separator;
        Log.d(TAG, "file path: " + filePathDir);
        return filePathDir;
    }

    @Override
    public String getType(Uri uri) {
        int match = sUriMatcher.match(uri);
        String ret = null;
        switch (match) {
            case GEAR_SETTINGS:
                ret = "settings";
                break;
            case WIPE_OUT:
                ret = "settings/wipe_out";
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the settings Uri accepts inserts, and the check runs before the database is opened.
        if (sUriMatcher.match(uri) != GEAR_SETTINGS) {
            throw new IllegalArgumentException("Unsupported Uri for insertion: " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // insert returns the new rowid, or -1 when the row cannot be added, and that value is
        // appended as is, giving a Uri ending in /settings/-1 on failure.
        long rowID = db.insert(GearPluginDatabaseHelper.GearPluginEventQuery.TABLE, null, values);
        Uri rowUri = ContentUris.withAppendedId(uri, rowID);
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "provider oncreate");
        // Only builds the helper; the database file is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new GearPluginDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor c = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case GEAR_SETTINGS:
                // Projection, selection, selectionArgs and sortOrder are passed on.
                c = db.query(false, GearPluginDatabaseHelper.GearPluginEventQuery.TABLE, projection, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
        return c;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = -1;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case GEAR_SETTINGS:
                // Unlike delete, update sends no change notification, so observers of the Uri are
                // not told about changed rows.
                count = db.update(GearPluginDatabaseHelper.GearPluginEventQuery.TABLE, values,
                        selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return count;
    }
}
