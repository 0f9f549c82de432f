/*
 * Reads the bonded-device table of a content provider and copies each row into a ContentValues of
 * eleven named columns, with every value read as a String. The result is a list with one entry per
 * row, in the order the cursor gives. printQueryData takes a list like the one queryAllData
 * returns and writes it to the debug log. Both are static and keep no state between calls.
 */
package com.samsung.android.hostmanager.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

public class BTSettingsProvider {

    private static final String TAG = BTSettingsProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.samsung.bt.btservice.btsettingsprovider";

    public static final String TABLE_NAME = "bonddevice";

    /**
     * CONTENT_URI is only the provider root; queryAllData uses TABLE_URI, which appends the table
     * path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri TABLE_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_NAME);

    /**
     * These names must match the provider's column names, because each one is looked up with
     * getColumnIndex for every row.
     */
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ADDRESS = "address";
    public static final String COL_NAME = "name";
    public static final String COL_COD = "cod";
    public static final String COL_APPEARANCE = "appearance";
    public static final String COL_MANUFCTURERDATA = "manufacturerdata";
    public static final String COL_BOND_STATE = "bond_state";
    public static final String COL_DATE = "date";
    public static final String COL_LINKTYPE = "linktype";
    public static final String COL_FLAG = "flag";
    public static final String COL_UUIDS = "uuids";

    /**
     * Returns an empty list, never null, when the query yields a null cursor or no rows.
     */
    public static ArrayList<ContentValues> queryAllData(Context cxt) {

        ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();

        Log.d(TAG, "queryAllData() packageName: ");
        // Passing null for projection, selection, arguments and sort order requests all columns
        // and all rows in the provider's default order.
        Cursor cursor = cxt.getContentResolver().query(BTSettingsProvider.TABLE_URI,
                null, null, null, null);

        ContentValues values;
        // moveToFirst returns false on an empty cursor, which skips the loop; the do-while reads
        // the first row before moveToNext is ever called.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                values = new ContentValues();
                // Every column is read with getString, so each value is stored as a String,
                // whatever type the provider holds.
                values.put(COL_TIMESTAMP, cursor.getString(cursor
                        .getColumnIndex(COL_TIMESTAMP)));
                values.put(COL_ADDRESS, cursor.getString(cursor
                        .getColumnIndex(COL_ADDRESS)));
                values.put(COL_NAME,
                        cursor.getString(cursor.getColumnIndex(COL_NAME)));
                values.put(COL_COD,
                        cursor.getString(cursor.getColumnIndex(COL_COD)));
                values.put(COL_APPEARANCE, cursor.getString(cursor
                        .getColumnIndex(COL_APPEARANCE)));
                values.put(COL_MANUFCTURERDATA, cursor.getString(cursor
                        .getColumnIndex(COL_MANUFCTURERDATA)));
                values.put(COL_BOND_STATE, cursor.getString(cursor
                        .getColumnIndex(COL_BOND_STATE)));
                values.put(COL_DATE,
                        cursor.getString(cursor.getColumnIndex(COL_DATE)));
                values.put(COL_LINKTYPE,
                        cursor.getString(cursor.getColumnIndex(COL_LINKTYPE)));
                values.put(COL_FLAG,
                        cursor.getString(cursor.getColumnIndex(COL_FLAG)));
                values.put(COL_UUIDS,
                        cursor.getString(cursor.getColumnIndex(COL_UUIDS)));

                dataList.add(values);

            } while (cursor.moveToNext());
        }

        // The cursor is closed only after all rows are copied, so the ContentValues in the list
        // hold their own values.
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryAllData, size = " + dataList.size());

        return dataList;
    }

    /**
     * A null list logs nothing.
     */
    public static void printQueryData(ArrayList<ContentValues> dataList) {

        if (dataList != null) {
            Log.d(TAG, "==================");

            // strValue is declared outside the row loop and never reset, so it grows with each
            // row. With rows A and B, the first log prints A and a separator, and the second
            // prints A, a separator, B and a separator.
            String strValue = "";

            for (ContentValues data : dataList) {
                Set<String> datas = data.keySet();

                for (String key : datas) {
                    strValue += "key : " + key + " value : " + data.get(key)
                            + "\n";
                }
                strValue += "==================";
                Log.d(TAG, strValue);
            }
        }
    }
}
