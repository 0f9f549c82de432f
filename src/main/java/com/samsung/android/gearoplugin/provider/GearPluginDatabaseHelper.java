/*
 * Creates and opens one SQLite database file at schema version 1 holding a single key/value table
 * of text columns. The nested interface supplies the table name, column names, column indexes and
 * the DDL strings that onCreate runs.
 */
package com.samsung.android.gearoplugin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.gearoplugin.util.Log;

public class GearPluginDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = GearPluginDatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "gearSettings.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number rises, and onUpgrade has an empty body, so
     * raising it alone leaves the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public GearPluginDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG,"onCreate() => Database version: " + DATABASE_VERSION);
        Log.d(TAG,"onCreate() query:: " + GearPluginEventQuery.CREATE_TABLE);
        // IF NOT EXISTS lets this statement run against a file that already holds the table
        // without failing.
        db.execSQL(GearPluginEventQuery.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public interface GearPluginEventQuery {

        public static final String TABLE = "settings";

        /**
         * Indexes into COLUMNS: COLUMNS[KEY_FIELD] is "keyField" and COLUMNS[KEY_VALUE] is
         * "keyValue", so these must follow the array order.
         */
        int KEY_FIELD = 0;
        int KEY_VALUE = 1;

        String[] COLUMNS = { "keyField" , "keyValue"};

        /**
         * Builds CREATE TABLE IF NOT EXISTS settings(keyField TEXT, keyValue TEXT ), with no key
         * or unique constraint, so one keyField may appear in several rows.
         */
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
                + "(" + COLUMNS[KEY_FIELD] + " TEXT, "
                + COLUMNS[KEY_VALUE]+ " TEXT )";

        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;

    }
}
