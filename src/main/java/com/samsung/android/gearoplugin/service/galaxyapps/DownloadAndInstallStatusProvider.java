/*
 * Read-only content provider holding a single fact: query answers a one-column, one-row cursor
 * with 1 while the static updating flag is set and 0 otherwise. setUpdating is how the rest of the
 * app raises and lowers that flag; the write methods change nothing.
 */
package com.samsung.android.gearoplugin.service.galaxyapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Tells the pay apps whether the plugin is downloading and installing one of them now:
 * content://com.samsung.android.samsungpay.GearP.download/UPDATING_STATUS answers one row with 1
 * while DownloadAndInstallService works, else 0.
 */
public class DownloadAndInstallStatusProvider extends ContentProvider {
    /**
     * volatile because the flag is written by app code and read on the binder threads that serve
     * query.
     */
    private static volatile boolean sUpdating = false;

    public static void setUpdating(boolean updating) {
        sUpdating = updating;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the last path segment is checked, so any path ending in UPDATING_STATUS answers;
        // projection, selection and sort order are ignored.
        if (!"UPDATING_STATUS".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"UPDATING_STATUS"});
        cursor.addRow(new Object[]{sUpdating ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
