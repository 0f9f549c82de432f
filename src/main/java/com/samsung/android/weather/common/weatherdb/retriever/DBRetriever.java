/*
 * Singleton per application context owning a SQLiteOpenHelper over a private database file. The
 * SETTING table holds one row with _id 1, seeded when the file is created, and every settings read
 * and update targets that row; city rows are keyed by a unique KEY column and listed in _id order.
 * getSettingInfo, setSettingInfo and insertCity catch runtime errors and report them as null or a
 * code, while the city queries and removeCity let them propagate.
 */
package com.samsung.android.weather.common.weatherdb.retriever;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the weather settings and the city list in the internal weather database
 * (one SETTING row, one CITY row per city). Every settings write is announced on SETTING_URI,
 * which the weather service watches to call back its clients.
 */
public class DBRetriever {

    private static final String LOG_TAG = "DB";
    /**
     * Listeners registered on this URI hear of each settings update that reaches the database;
     * failed or empty writes send nothing.
     */
    public static final Uri SETTING_URI = Uri.parse("content://com.samsung.android.weather.internal/setting");

    private static final String DB_NAME = "WeatherInternal.db";
    /**
     * Raising this runs onUpgrade on existing files instead of onCreate, so the seeded row and
     * table shapes are not rebuilt.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_SETTING = "SETTING";
    private static final String TABLE_CITY = "CITY";

    private static DBRetriever sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private DBRetriever(Context context) {
        mContext = context.getApplicationContext();
        mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column names come from the SettingInfo constants, which setSettingInfo also
                // uses as ContentValues keys, so both must stay the same strings.
                db.execSQL("CREATE TABLE " + TABLE_SETTING + " (_id INTEGER PRIMARY KEY, "
                        + SettingInfo.TEMP_SCALE + " INTEGER, " + SettingInfo.AUTO_REFRESH_TIME + " INTEGER, "
                        + SettingInfo.AUTO_REF_NEXT_TIME + " INTEGER, " + SettingInfo.CHECK_CURRENT_CITY_LOCATION
                        + " INTEGER, " + SettingInfo.SHOW_USE_LOCATION_POPUP + " INTEGER, "
                        + SettingInfo.LAST_SEL_LOCATION + " TEXT)");
                ContentValues values = new ContentValues();
                // Seeds the single row that every read and update selects; without it
                // getSettingInfo returns null and setSettingInfo updates 0 rows. LAST_SEL_LOCATION
                // is not put, so it starts as SQL NULL and reads back as a null string.
                values.put("_id", 1);
                values.put(SettingInfo.TEMP_SCALE, Constants.TEMP_SCALE_CENTIGRADE);
                values.put(SettingInfo.AUTO_REFRESH_TIME, Constants.AUTO_REFRESH_NONE);
                values.put(SettingInfo.AUTO_REF_NEXT_TIME, 0L);
                values.put(SettingInfo.CHECK_CURRENT_CITY_LOCATION, 0);
                values.put(SettingInfo.SHOW_USE_LOCATION_POPUP, 0);
                db.insert(TABLE_SETTING, null, values);
                // KEY is UNIQUE so insertCity's CONFLICT_REPLACE swaps out a city of the same key;
                // the old row is deleted and the new one gets a fresh _id, which moves it to the
                // end of the _id-ordered lists.
                db.execSQL("CREATE TABLE " + TABLE_CITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "KEY TEXT UNIQUE, LOCATION TEXT, NAME TEXT, STATE TEXT, LATITUDE TEXT, LONGITUDE TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DBRetriever getInstance(Context context) {
        // A new application (context) gets its own retriever.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DBRetriever(context);
        }
        return sInstance;
    }

    public SettingInfo getSettingInfo() {
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE_SETTING, null, "_id=?", new String[] {"1"},
                null, null, null)) {
            // A missing row gives null, as does any runtime error below, so a null return does not
            // tell the two apart.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new SettingInfo(c.getInt(c.getColumnIndexOrThrow(SettingInfo.TEMP_SCALE)),
                    c.getInt(c.getColumnIndexOrThrow(SettingInfo.AUTO_REFRESH_TIME)),
                    c.getLong(c.getColumnIndexOrThrow(SettingInfo.AUTO_REF_NEXT_TIME)),
                    c.getInt(c.getColumnIndexOrThrow(SettingInfo.CHECK_CURRENT_CITY_LOCATION)),
                    c.getInt(c.getColumnIndexOrThrow(SettingInfo.SHOW_USE_LOCATION_POPUP)),
                    c.getString(c.getColumnIndexOrThrow(SettingInfo.LAST_SEL_LOCATION)));
        } catch (RuntimeException e) {
            SLog.e(LOG_TAG, "getSettingInfo] " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the changed columns of the setting row. Returns the number of rows written (0 when
     * nothing changed) or -1 on failure.
     */
    public int setSettingInfo(SettingInfo info) {
        if (info == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // Only columns recorded by setters are written; unknown names fall to default and are
        // skipped, and the change set is left as is.
        for (String column : info.getChanges()) {
            switch (column) {
                case SettingInfo.TEMP_SCALE:
                    values.put(column, info.getTempScale());
                    break;
                case SettingInfo.AUTO_REFRESH_TIME:
                    values.put(column, info.getAutoRefreshTime());
                    break;
                case SettingInfo.AUTO_REF_NEXT_TIME:
                    values.put(column, info.getAutoRefNextTime());
                    break;
                case SettingInfo.CHECK_CURRENT_CITY_LOCATION:
                    values.put(column, info.getCheckCurrentCityLocation());
                    break;
                case SettingInfo.SHOW_USE_LOCATION_POPUP:
                    values.put(column, info.getShowUseLocationPopup());
                    break;
                case SettingInfo.LAST_SEL_LOCATION:
                    values.put(column, info.getLastSelLocation());
                    break;
                default:
                    break;
            }
        }
        // Returns before opening the database, so a SettingInfo with no changes costs no write and
        // sends no notification.
        if (values.size() == 0) {
            return 0;
        }
        int count;
        try {
            count = mHelper.getWritableDatabase().update(TABLE_SETTING, values, "_id=?", new String[] {"1"});
        } catch (RuntimeException e) {
            SLog.e(LOG_TAG, "setSettingInfo] " + e.getMessage());
            return -1;
        }
        // Sent even when the update matched 0 rows, but never after the failure return above.
        mContext.getContentResolver().notifyChange(SETTING_URI, null);
        return count;
    }

    /**
     * Adds the city, or replaces the row of the same key. Returns the row id, or
     * Constants.DB_ERROR_MEMORY_FULL / DB_ERROR_UNKNOWN.
     */
    public long insertCity(WeatherInfo info) {
        ContentValues values = new ContentValues();
        values.put("KEY", info.getKey());
        values.put("LOCATION", info.getLocation());
        values.put("NAME", info.getName());
        values.put("STATE", info.getState());
        values.put("LATITUDE", info.getLatitude());
        values.put("LONGITUDE", info.getLongitude());
        try {
            // Returns the new row id. SQLiteFullException is a RuntimeException subclass, so its
            // catch must come first for a full disk to get its own code.
            return mHelper.getWritableDatabase().insertWithOnConflict(TABLE_CITY, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteFullException e) {
            return Constants.DB_ERROR_MEMORY_FULL;
        } catch (RuntimeException e) {
            SLog.e(LOG_TAG, "insertCity] " + e.getMessage());
            return Constants.DB_ERROR_UNKNOWN;
        }
    }

    /**
     * detail asks for the forecast lists as well; they are not kept in this database, so both forms
     * give the city rows only.
     */
    public WeatherInfo getCity(String key, boolean detail) {
        // Matched exactly; a missing key gives null, and since KEY is unique the list holds at
        // most one row.
        List<WeatherInfo> list = query("KEY=?", new String[] {key});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<WeatherInfo> getCities(boolean detail) {
        return query(null, null);
    }

    public int getCityCount() {
        // Counts by building every row into an object rather than a COUNT query, so its cost grows
        // with the city list.
        return query(null, null).size();
    }

    public int removeCity(String key) {
        // Returns the number of rows deleted, 0 for an unknown key; database errors reach the
        // caller.
        return mHelper.getWritableDatabase().delete(TABLE_CITY, "KEY=?", new String[] {key});
    }

    private List<WeatherInfo> query(String selection, String[] args) {
        List<WeatherInfo> list = new ArrayList<>();
        // Ordered by _id, so cities come back oldest insert first; a null selection reads all
        // rows, and try-with-resources closes the cursor.
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE_CITY, null, selection, args, null, null, "_id")) {
            while (c != null && c.moveToNext()) {
                list.add(new WeatherInfo(c.getString(c.getColumnIndexOrThrow("KEY")),
                        c.getString(c.getColumnIndexOrThrow("LOCATION")), c.getString(c.getColumnIndexOrThrow("NAME")),
                        c.getString(c.getColumnIndexOrThrow("STATE")), c.getString(c.getColumnIndexOrThrow("LATITUDE")),
                        c.getString(c.getColumnIndexOrThrow("LONGITUDE"))));
            }
        }
        return list;
    }
}
