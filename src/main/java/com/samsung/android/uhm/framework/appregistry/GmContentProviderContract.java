/*
 * Keeps the "gears" table of an external content provider in line with the device identified by a
 * BT_ID, with every write matched on the BT_ID column. insert first calls queryAllData and wipes
 * the table through delete when the first stored row has a different BT_ID, then tries an update
 * and falls back to an insert when no row matched. updateESIMStatus also calls queryAllData, but
 * only to refuse work on an empty table. Resolver IllegalArgumentExceptions are caught and
 * printed, and results are only logged, except in updateESIMStatus, which returns a row count or
 * -1.
 */
package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GmContentProviderContract {
    public static final String AUTHORITY = "com.samsung.android.mdecservice.entitlement.gmcontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static class Gears {
        public static final String TABLE_NAME = "gears";
        public static final Uri TABLE_URI = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);
        public static final String TAG = GmContentProviderContract.class.getSimpleName() + "." + Gears.class.getSimpleName();

        public static final String COL_ID = "_ID";
        public static final String COL_DEVICE_NAME = "DEVICE_NAME";
        public static final String COL_ACTIVATE = "ACTIVATE";
        public static final String COL_BT_ID = "BT_ID";
        public static final String COL_WIFI_MAC = "WIFI_MAC";
        public static final String COL_ENABLE = "ENABLE";
        public static final String COL_SERVICE_TYPE = "SERVICE_TYPE";
        public static final String COL_ONE_NUMBER = "ONE_NUMBER";
        public static final String COL_HAS_ES = "HAS_ES";


        /**
         * Upsert keyed on bleAddrForUpdate. For example, if the stored first row has BT_ID "A" and
         * the call passes "B", delete empties the table, the update matches 0 rows, and value is
         * inserted as a new row. If the call passes "a" instead, equalsIgnoreCase treats it as the
         * same device and nothing is deleted.
         */
        public static void insert(Context context, String bleAddrForUpdate, ContentValues value) {
            Log.d(TAG, "values : " + value.toString());
            if (context != null) {
                List<ContentValues> data = queryAllData(context);
                Log.d(TAG, "data : " + data.toString());
                String deviceIdInDB = null;
                // Only the first row's BT_ID is compared, and a null stored BT_ID never triggers
                // the delete.
                if (!data.isEmpty() && data.size() > 0) {
                    deviceIdInDB = data.get(0).getAsString(COL_BT_ID);
                    Log.d(TAG, "deviceIdInDB : " + deviceIdInDB + ", btId : " + bleAddrForUpdate);
                    if (deviceIdInDB != null && !deviceIdInDB.equalsIgnoreCase(bleAddrForUpdate)) {
                        delete(context);
                    }
                }

                // Stays 0 if update throws IllegalArgumentException, so a failed update also falls
                // through to the insert.
                int updateRows = 0;

                try {
                    updateRows = context.getContentResolver().update(TABLE_URI, value,
                            COL_BT_ID + " = ?", new String[]{bleAddrForUpdate});

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // The inserted row holds only what value contains, so later BT_ID lookups find it
                // only if value includes COL_BT_ID.
                if (updateRows == 0) {
                    Uri result = null;

                    try {
                        result = context.getContentResolver().insert(TABLE_URI, value);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "[MDC]insert(), the result of insert = " + result);
                } else {
                    Log.d(TAG, "[MDC]insert(), updateRows : " + updateRows +
                            ", DB already exists no need to insert");
                }
            } else {
                Log.d(TAG, "[MDC]insert() context is null");
            }
        }

        /**
         * Reads every row and copies eight columns as strings; _ID is not copied. The context must
         * be non-null because it is dereferenced directly. A null cursor or an empty table gives
         * an empty list rather than null.
         */
        public static List<ContentValues> queryAllData(Context context) {
            List<ContentValues> dataList = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(TABLE_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues temp = new ContentValues();
                    temp.put(COL_DEVICE_NAME, cursor.getString(cursor.getColumnIndex(COL_DEVICE_NAME)));
                    temp.put(COL_ACTIVATE, cursor.getString(cursor.getColumnIndex(COL_ACTIVATE)));
                    temp.put(COL_BT_ID, cursor.getString(cursor.getColumnIndex(COL_BT_ID)));
                    temp.put(COL_WIFI_MAC, cursor.getString(cursor.getColumnIndex(COL_WIFI_MAC)));
                    temp.put(COL_ENABLE, cursor.getString(cursor.getColumnIndex(COL_ENABLE)));
                    temp.put(COL_SERVICE_TYPE, cursor.getString(cursor.getColumnIndex(COL_SERVICE_TYPE)));
                    temp.put(COL_ONE_NUMBER, cursor.getString(cursor.getColumnIndex(COL_ONE_NUMBER)));
                    temp.put(COL_HAS_ES, cursor.getString(cursor.getColumnIndex(COL_HAS_ES)));
                    dataList.add(temp);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "queryAllData, size = " + dataList.size());
            return dataList;
        }

        /**
         * Passes a null selection, which removes every row in the table, not just one device's
         * row.
         */
        public static void delete(Context context) {
            Log.d(TAG, "[MDC]delete(), starts...");
            int result = 0;
            if (context != null) {
                try {
                    result = context.getContentResolver().delete(TABLE_URI, null, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "[MDC]delete(), result = " + result);
            } else {
                Log.d(TAG, "[MDC]delete(), context is null");
            }
        }

        /**
         * Plain update with no insert fallback, so an unknown bleAddrForUpdate leaves the table
         * unchanged and only logs a result of 0.
         */
        public static void update(Context context,String bleAddrForUpdate, ContentValues value) {
            Log.d(TAG, "[MDC]update(), starts... btId : " + bleAddrForUpdate +
                    " value : " + value.toString());
            if (context != null) {
                int result = 0;

                try {
                    result = context.getContentResolver().update(TABLE_URI, value,
                            COL_BT_ID + " = ?", new String[]{bleAddrForUpdate});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "[MDC]update(), result = " + result);
            } else {
                Log.d(TAG, "[MDC]update(), context is null");
            }
        }

        /**
         * Returns -1 when context is null, when the table is empty, or when the update throws.
         * Otherwise it returns the number of rows matching bleAddrForUpdate, for example 0 if the
         * table holds only another device's row.
         */
        public static int updateESIMStatus(Context context,String bleAddrForUpdate, int oneNumber, int hasES) {
            Log.d(TAG, "[MDC]updateESIMStatus(), starts... btId : " + bleAddrForUpdate +
                    " oneNumber : " + oneNumber + " hasET : " + hasES);
            int result = -1;
            if (context != null) {
                // The cast holds because queryAllData builds an ArrayList.
                ArrayList<ContentValues> deviceList = (ArrayList<ContentValues>) queryAllData(context);
                if(deviceList.size() != 0) {
                    ContentValues value = new ContentValues();
                    // The values are written as ints, while queryAllData reads them back with
                    // getString.
                    value.put(COL_ONE_NUMBER, oneNumber);
                    value.put(COL_HAS_ES, hasES);

                    try {
                        result = context.getContentResolver().update(TABLE_URI, value,
                                COL_BT_ID + " = ?", new String[]{bleAddrForUpdate});
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "[MDC]updateESIMStatus(), result = " + result);
                } else {
                    Log.e(TAG, "updateESIMStatus() : deviceList has 0 value");
                }
            } else {
                Log.d(TAG, "[MDC]updateESIMStatus(), context is null");
            }
            return result;
        }
    }
}
