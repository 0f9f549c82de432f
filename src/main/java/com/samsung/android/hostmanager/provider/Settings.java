/*
 * Reads and writes name/value strings in a content provider table through ContentResolver:
 * getString queries the keyValue column of the row whose keyField equals the name, and putString
 * updates that row or inserts one when none matched. The int and long accessors are built on these
 * two and store numbers as decimal text. The reads without a default throw
 * SettingNotFoundException and the others fall back to def. A RuntimeException from the provider
 * is logged and not thrown.
 */
package com.samsung.android.hostmanager.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The plugin's own settings table, read and written in the style of android.provider.Settings.
 * The values live in the plugin's settings provider (content://com.samsung.android.gearpplugin/settings,
 * columns keyField and keyValue); every write notifies the name's own Uri (getUriFor), so
 * ContentObservers registered on it see the change.
 */
public final class Settings {

    public static final String AUTHORITY = "com.samsung.android.gearpplugin";
    /**
     * Every row lives under this one Uri; the per-name Uris of getUriFor are used only for change
     * notification, e.g. the name foo gives CONTENT_URI followed by /foo.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");
    private static final String KEY_FIELD = "keyField";
    private static final String KEY_VALUE = "keyValue";

    private Settings() {
    }

    /**
     * Thrown by the reads without a default when the name has no usable value; it is also an
     * android.provider.Settings.SettingNotFoundException, so either catch clause takes it.
     */
    public static class SettingNotFoundException extends android.provider.Settings.SettingNotFoundException {
        public SettingNotFoundException(String name) {
            super(name);
        }
    }

    public static final class System {

        private System() {
        }

        public static Uri getUriFor(String name) {
            return Uri.withAppendedPath(CONTENT_URI, name);
        }

        public static String getString(Context context, String name) throws SettingNotFoundException {
            // Goes through the defaulted form with null, so both a missing row and a failed query
            // end in the exception.
            String value = getString(context, name, null);
            if (value == null) {
                throw new SettingNotFoundException(name);
            }
            return value;
        }

        /** Returns def when the name has no row (or the provider cannot be reached). */
        public static String getString(Context context, String name, String def) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Only the value column is requested, so column 0 is keyValue; if a name matches
                // several rows, only the first is read.
                cursor = resolver.query(CONTENT_URI, new String[] {KEY_VALUE}, KEY_FIELD + "=?",
                        new String[] {name}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                com.samsung.android.hostmanager.log.Log.e("Settings", "getString(" + name + ") " + e);
            } finally {
                // The cursor is closed on every path, including the early return with a value.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return def;
        }

        public static boolean putString(Context context, String name, String value) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(KEY_FIELD, name);
            values.put(KEY_VALUE, value);
            try {
                // Updating first keeps an existing name to one row; insert runs only when the
                // update matched nothing (0 rows).
                int updated = resolver.update(CONTENT_URI, values, KEY_FIELD + "=?", new String[] {name});
                if (updated <= 0) {
                    resolver.insert(CONTENT_URI, values);
                }
                // The name's own Uri is notified after either branch, so an observer on
                // getUriFor(name) sees inserts and updates alike.
                resolver.notifyChange(getUriFor(name), null);
                return true;
            } catch (RuntimeException e) {
                com.samsung.android.hostmanager.log.Log.e("Settings", "putString(" + name + ") " + e);
                return false;
            }
        }

        public static int getInt(Context context, String name) throws SettingNotFoundException {
            String value = getString(context, name, null);
            try {
                // A missing row gives a null value, and Integer.parseInt(null) also throws
                // NumberFormatException, so both no row and a value such as abc become
                // SettingNotFoundException.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new SettingNotFoundException(name);
            }
        }

        public static int getInt(Context context, String name, int def) {
            String value = getString(context, name, null);
            try {
                // e.g. 12 gives 12; no row gives def; 12a, or a number beyond the int range, fails
                // to parse and also gives def.
                return value != null ? Integer.parseInt(value) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public static boolean putInt(Context context, String name, int value) {
            return putString(context, name, Integer.toString(value));
        }

        public static long getLong(Context context, String name, long def) {
            String value = getString(context, name, null);
            try {
                // Same fallback as getInt: a value too large for a long, such as twenty nines,
                // fails to parse and returns def.
                return value != null ? Long.parseLong(value) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public static boolean putLong(Context context, String name, long value) {
            return putString(context, name, Long.toString(value));
        }
    }
}
