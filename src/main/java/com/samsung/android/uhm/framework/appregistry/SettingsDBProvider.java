/*
 * Stores named settings as key/value text rows in a content provider table at .../Settings,
 * through static helpers modelled on android.provider.Settings. Each getter selects rows whose
 * keyField equals the name and reads keyValue from the first match. The getters that take a
 * defaultValue return it on a missing row or any exception. The others throw
 * Settings.SettingNotFoundException, with getString returning null for a missing row instead. The
 * put methods query first, then update the existing row or insert a new one, so writing the same
 * name again overwrites it. Integers are kept as decimal strings and parsed back on read.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

public class SettingsDBProvider {

    private static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
    /**
     * All queries, updates and inserts go to this single table URI with a keyField selection.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Settings");
    private static final String TAG = SettingsDBProvider.class.getSimpleName();

    public static class Helper {

        /**
         * A missing row leaves value null, and Integer.parseInt(null) throws
         * NumberFormatException, which is caught so defaultValue comes back. For example, a stored
         * "12" returns 12, while a stored "abc" or no row returns defaultValue.
         */
        public static int getInt(ContentResolver contentResolver, String name, int defaultValue) {
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            Cursor cursor = null;
            String value = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);
                // If several rows share the name, only the first row of the cursor is read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor
                            .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
                } else {
                    android.util.Log.w(TAG, "Field Entry not present in the DB !!");
                }
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
            }
            // The cursor is closed after the try, so it is released on both the success and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }

            return defaultValue;
        }

        /**
         * A missing row leads to parseInt(null) throwing, which the catch turns into
         * SettingNotFoundException. The same happens for a non-numeric stored value or a failed
         * query.
         */
        public static int getInt(ContentResolver contentResolver, String name)
                throws Settings.SettingNotFoundException {
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            Cursor cursor = null;
            String value = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor
                            .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
                } else {
                    android.util.Log.w(TAG, "Field Entry not present in the DB !!");
                }

                if (cursor != null) {
                    cursor.close();
                }

                return Integer.parseInt(value);
            } catch (Exception e) {
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only through the catch, because a successful parse returns earlier.
            throw new Settings.SettingNotFoundException("No Setting with " + name);
        }

        /**
         * Writes value as a decimal string, for example 5 becomes "5", which getInt parses back. A
         * second call with the same name updates the row instead of adding another.
         */
        public static void putInt(ContentResolver contentResolver, String name, int value) {
            Cursor cursor = null;
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);

                // A non-empty cursor means the name already exists, and the update then changes
                // every row with that name.
                if (cursor != null && cursor.getCount() > 0) { // update
                    ContentValues values = new ContentValues();
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE],
                            Integer.toString(value));

                    where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
                    whereArgs = new String[]{name};
                    contentResolver.update(CONTENT_URI, values, where, whereArgs);
                } else { // insert
                    ContentValues values = new ContentValues();
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD], name);
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE],
                            Integer.toString(value));
                    // Also taken when the query returns a null cursor, so a null cursor leads to
                    // an insert rather than a skip.
                    contentResolver.insert(CONTENT_URI, values);
                }
            } catch (Exception e) {
                // Failures of the query, update or insert are only logged, so the caller cannot
                // tell whether the value was stored.
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Falls back to defaultValue both when no row exists and when the stored keyValue is null.
         * For example, a row ("k", null) makes getString(cr, "k", "x") return "x".
         */
        public static String getString(ContentResolver contentResolver, String name, String defaultValue) {
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            Cursor cursor = null;
            String value = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor
                            .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
                } else {
                    android.util.Log.w(TAG, "Field Entry not present in the DB !!");
                }
                defaultValue = value != null ? value : defaultValue;
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
            }
            if (cursor != null) {
                cursor.close();
            }

            return defaultValue;
        }

        /**
         * Unlike getInt, a missing row does not throw here: value stays null and null is returned.
         * SettingNotFoundException is thrown only when the query or the column read throws.
         */
        public static String getString(ContentResolver contentResolver, String name)
                throws Settings.SettingNotFoundException {
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            Cursor cursor = null;
            String value = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor
                            .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
                } else {
                    android.util.Log.w(TAG, "Field Entry not present in the DB !!");
                }

                if (cursor != null) {
                    cursor.close();
                }

                return value;
            } catch (Exception e) {
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
            throw new Settings.SettingNotFoundException("No Setting with " + name);
        }

        /**
         * Same update-or-insert logic as putInt, with the string stored unchanged, including null.
         * A stored null then reads back as defaultValue from the three-argument getString.
         */
        public static void putString(ContentResolver contentResolver, String name, String value) {
            Cursor cursor = null;
            String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
            String[] whereArgs = new String[]{name};
            try {
                cursor = contentResolver.query(CONTENT_URI, null, where, whereArgs, null);

                if (cursor != null && cursor.getCount() > 0) { // update
                    ContentValues values = new ContentValues();
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], value);

                    where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
                    whereArgs = new String[]{name};
                    contentResolver.update(CONTENT_URI, values, where, whereArgs);
                } else { // insert
                    ContentValues values = new ContentValues();
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD], name);
                    values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], value);
                    contentResolver.insert(CONTENT_URI, values);
                }
            } catch (Exception e) {
                android.util.Log.w(TAG, "Exception occurs, can't execute requested query");
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        public static Uri getUriFor(String name) {
            return Uri.withAppendedPath(CONTENT_URI, name);
        }
    }

    /**
     * KEY_FIELD and KEY_VALUE are indexes into COLUMNS, giving the name column and the value
     * column used by every query, update and insert above.
     */
    private interface GearPluginEventQuery {
        int KEY_FIELD = 0;
        int KEY_VALUE = 1;
        String[] COLUMNS = {"keyField", "keyValue"};
    }
}
