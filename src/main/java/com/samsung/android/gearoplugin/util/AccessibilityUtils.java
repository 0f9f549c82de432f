/*
 * Reads accessibility settings from a separate content provider and lets callers watch those
 * settings for changes. isSpeakElementTypeAvailableAndEnabled looks up one named row through the
 * private query helper and maps its text value to one of three int states. registerObserver and
 * unregisterObserver attach a ContentObserver to a per-setting URI, built by appending the setting
 * name to the base settings URI.
 */
package com.samsung.android.gearoplugin.util;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AccessibilityUtils {
    private static final String TAG = AccessibilityUtils.class.getSimpleName();

    /**
     * Result codes of isSpeakElementTypeAvailableAndEnabled; UNAVAILABLE means no value could be
     * read at all.
     */
    public static final int SETTING_DISABLED = 0;
    public static final int SETTING_ENABLED = 1;
    public static final int SETTING_UNAVAILABLE = 2;

    private static final String TARGET_AUTHORITY = "com.samsung.accessibility" + ".provider";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    /**
     * Position of VALUE in SELECT_PROJECTION (id 0, name 1, value 2); it must follow any change to
     * that array's order.
     */
    private static final int VALUE_INDEX = 2;
    /**
     * Selection clause in which the setting name is bound as a query argument instead of being
     * concatenated into the SQL.
     */
    private static final String NAME_EQ_PLACEHOLDER = NAME + "=?";

    private static final String[] SELECT_PROJECTION = new String[]{ID, NAME, VALUE};

    private static final Uri CONTENT_URI = Uri.parse("content://" + TARGET_AUTHORITY + "/" + "a11ysettings");

    public static final String SPEAK_ELEMENT_TYPE_PREF = "pref_speak_roles_key";

    /**
     * Returns the value column of the first row whose name matches. It returns null if the
     * provider can't be acquired, the query gives no cursor, or any exception is thrown. The
     * cursor and client are released in finally on every path.
     */
    @SuppressLint("LongLogTag")
    private static String readDataPromAccessibilityProvider(final Context context, final String name) {
        String value = null;
        Cursor cursor = null;
        ContentProviderClient mClient = null;

        try {
            // Acquisition gives null when no provider serves this authority, which leaves value
            // null.
            mClient = context.getContentResolver().acquireContentProviderClient(CONTENT_URI);
            if (mClient != null) {
                cursor = mClient.query(CONTENT_URI, SELECT_PROJECTION, NAME_EQ_PLACEHOLDER,
                        new String[]{name}, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    value = cursor.getString(VALUE_INDEX);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readDataPromAccessibilityProvider: Error: " + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (mClient != null) {
                mClient.release();
            }
        }

        return value;
    }

    /**
     * Maps null to SETTING_UNAVAILABLE (2) and exactly "true" to SETTING_ENABLED (1). Anything
     * else, including "false" or "TRUE", gives SETTING_DISABLED (0), because the comparison is
     * case-sensitive.
     */
    @SuppressLint("LongLogTag")
    public static int isSpeakElementTypeAvailableAndEnabled(final Context context) {

        final String value = readDataPromAccessibilityProvider(context, SPEAK_ELEMENT_TYPE_PREF);
        Log.d(TAG, "isSpeakElementTypeAvailableAndEnabled: value: " + value);

        if (value == null) {
            Log.d(TAG, "isSpeakElementTypeAvailableAndEnabled: speak element type not available");
            return SETTING_UNAVAILABLE;
        }

        return value.equals("true") ? SETTING_ENABLED : SETTING_DISABLED;
    }

    /**
     * Watches CONTENT_URI plus the name, e.g. .../a11ysettings/pref_speak_roles_key; passing true
     * means changes to URIs below it also notify the observer.
     */
    public static void registerObserver(final Context context, final String name, final ContentObserver observer) {
        context.getContentResolver().registerContentObserver(getUriFor(name), true, observer);
    }

    /**
     * Takes the same observer instance that was registered; the name isn't needed because the
     * resolver unregisters it from every URI.
     */
    public static void unregisterObserver(final Context context, final ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private static Uri getUriFor(final String name) {
        return Uri.withAppendedPath(CONTENT_URI, name);
    }
}
