package com.samsung.accessory.saproviders.samessage.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class SASettingsProvider {
    private static final String TAG = "GM/SASettingsProvider";

    public static final String AUTHORITY = "com.samsung.android.gearpplugin";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");


    public static class System {
        /**
         * Returns def when the cursor is null or empty, or when the value is null or not a valid
         * int. For example, "12" gives 12, while "abc" and "3000000000", which overflows int, both
         * give def.
         */
        public static int getInt(ContentResolver cr, String field, int def) {
            String selectionArgs[] = { field };
            String fieldValue = null;
            // Binds field as an argument to keyField=? instead of putting it into the SQL text.
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                // If several rows share the field name, only the first is read.
                cur.moveToFirst();
                fieldValue = cur.getString(cur
                        .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
            } else {
                Log.w(TAG, "Field Entry not present in the DB !!");
            }
            if (cur != null) {
                cur.close();
            }

            if (fieldValue != null) {
                try {
                    return Integer.parseInt(fieldValue);
                } catch (NumberFormatException e) {
                    // not a number: fall back to the default
                }
            }
            return def;
        }

        /**
         * Same lookup as the defaulting getInt, but a missing row or an unparseable value throws
         * SettingNotFoundException instead of returning a default.
         */
        public static int getInt(ContentResolver cr, String field)
                throws Settings.SettingNotFoundException {
            String selectionArgs[] = { field };
            String fieldValue = null;
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                fieldValue = cur.getString(cur
                        .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
            } else {
                Log.w(TAG, "Field Entry not present in the DB !!");
            }
            if (cur != null) {
                cur.close();
            }

            if (fieldValue != null) {
                try {
                    return Integer.parseInt(fieldValue);
                } catch (NumberFormatException e) {}
            }
            throw new Settings.SettingNotFoundException("No Setting with " + field);
        }

        public static void putInt(ContentResolver cr, String field, int fieldValue) {
            String selectionArgs[] = { field };
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                ContentValues values = new ContentValues();
                // Stored as decimal text, which the getters parse back.
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], Integer.toString(fieldValue));
                String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
                cr.update(CONTENT_URI, values, where, selectionArgs);
                cr.notifyChange(getUriFor(field), null);
            } else {
                ContentValues values = new ContentValues();
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD], field);
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], Integer.toString(fieldValue));
                cr.insert(CONTENT_URI, values);
                cr.notifyChange(getUriFor(field), null);
            }
            if (cur != null) {
                cur.close();
            }
        }

        /**
         * Same as the defaulting getInt but parses a long, so "3000000000" yields 3000000000
         * instead of def.
         */
        public static long getLong(ContentResolver cr, String field, long def) {
            String selectionArgs[] = { field };
            String fieldValue = null;
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                fieldValue = cur.getString(cur
                        .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
            } else {
                Log.w(TAG, "Field Entry not present in the DB !!");
            }
            if (cur != null) {
                cur.close();
            }

            if (fieldValue != null) {
                try {
                    return Long.parseLong(fieldValue);
                } catch (NumberFormatException e) {
                    // not a number: fall back to the default
                }
            }
            return def;
        }

        /**
         * Same update-or-insert flow as putInt, storing Long.toString of the value.
         */
        public static void putLong(ContentResolver cr, String field, long fieldValue) {
            String selectionArgs[] = { field };
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], Long.toString(fieldValue));
                String where = GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?";
                cr.update(CONTENT_URI, values, where, selectionArgs);
                cr.notifyChange(getUriFor(field), null);
            } else {
                ContentValues values = new ContentValues();
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD], field);
                values.put(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE], Long.toString(fieldValue));
                cr.insert(CONTENT_URI, values);
                cr.notifyChange(getUriFor(field), null);
            }
            if (cur != null) {
                cur.close();
            }
        }

        /**
         * Returns the stored text as is, and def only when there is no row or the value is null.
         */
        public static String getString(ContentResolver cr, String field, String def) {
            String selectionArgs[] = { field };
            String fieldValue = null;
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                fieldValue = cur.getString(cur
                        .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
            } else {
                Log.w(TAG, "Field Entry not present in the DB !!");
            }
            if (cur != null) {
                cur.close();
            }

            if (fieldValue != null) {
                return fieldValue;
            }
            return def;
        }

        /**
         * A missing row or a null value returns null; this body never throws
         * SettingNotFoundException.
         */
        public static String getString(ContentResolver cr, String field)
                throws Settings.SettingNotFoundException {
            String selectionArgs[] = { field };
            String fieldValue = null;
            Cursor cur = cr.query(CONTENT_URI, null, GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_FIELD] + "=?", selectionArgs,
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                fieldValue = cur.getString(cur
                        .getColumnIndex(GearPluginEventQuery.COLUMNS[GearPluginEventQuery.KEY_VALUE]));
            } else {
                Log.w(TAG, "Field Entry not present in the DB !!");
            }
            if (cur != null) {
                cur.close();
            }

            return fieldValue;
        }

        public static Uri getUriFor(String name) {
            return Uri.withAppendedPath(CONTENT_URI, name);
        }
    }

    /**
     * COLUMNS[KEY_FIELD] is the "keyField" name column and COLUMNS[KEY_VALUE] is the "keyValue"
     * text column that every query and write above builds on.
     */
    public interface GearPluginEventQuery {
        static final String[] COLUMNS = new String[] {
                "keyField",
                "keyValue"
            };

        static final int KEY_FIELD = 0;
        static final int KEY_VALUE = 1;
    }
}
