package com.samsung.accessory.goproviders.sanotificationservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The images of rich notifications ("content://...panel_notification/image/<id>" for images kept
 * for a notification, ".../static_image/<rowid>" for cached static ones): query gives the stored
 * bytes (image type byte, length, data) in column "image".
 */
public class SANotificationServiceRichProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.accessory.goproviders.sanotificationservice.panel_notification";
    public static final int MATCH_STATIC_IMAGE = 1;
    public static final int MATCH_IMAGE = 3;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "static_image/#", MATCH_STATIC_IMAGE);
        sMatcher.addURI(AUTHORITY, "image/*", MATCH_IMAGE);
    }

    /** The match code of an image URI, -1 for any other. */
    public static int match(Uri uri) {
        return sMatcher.match(uri);
    }

    /**
     * Collects the image URIs a rich notification's JSON names (at any depth). A request from an
     * older watch (B3) only gets the images kept for the notification.
     */
    public static void retrieveImageUris(JSONObject json, List<Uri> uris, boolean isRequestFromB3) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            collect(json.opt(keys.next()), uris, isRequestFromB3);
        }
    }

    private static void collect(Object value, List<Uri> uris, boolean isRequestFromB3) {
        if (value instanceof JSONObject) {
            retrieveImageUris((JSONObject) value, uris, isRequestFromB3);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), uris, isRequestFromB3);
            }
        } else if (value != null) {
            Uri uri = Uri.parse(value.toString());
            int code = match(uri);
            if (code == MATCH_IMAGE || (code == MATCH_STATIC_IMAGE && !isRequestFromB3)) {
                if (!uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (match(uri) == -1 || NotificationData.getInstance().getDBProvider() == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"image"});
        try {
            cursor.addRow(new Object[] {NotificationData.getInstance().getDBProvider().getRichNotificationImage(uri)});
        } catch (IllegalStateException e) {
            // no image stored under this id
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == -1 ? null : "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
