/*
 * Creates and migrates the on-device SQLite database that holds two tables. On a fresh install,
 * onCreate builds the data table with its basic columns, widens it with addDataTable, and then
 * creates the modification table. A database at version 1 goes through onUpgrade instead. That
 * path resets the "Sequence" preference and runs upgradeToVersion2, which calls the same two table
 * methods. Either path therefore ends with the same version 2 schema. The event column names match
 * those that SAEventModelMapper projects, and SQLiteManager queries both tables by the constants
 * declared here.
 */
package com.samsung.accessory.saproviders.sacalendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.accessory.saproviders.sacalendar.utils.SAPrefsUtils;

class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteHelper";

    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing databases with
     * the old and new numbers.
     */
    private static final String DATABASE_NAME = "SACalendarData.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Package-private so SQLiteManager can name the tables in its queries.
     */
    static final String DATA_TABLE = "SACalendarData";
    static final String MODIFICATION_TABLE = "Modification";

    /**
     * Held only so onUpgrade can write a shared preference.
     */
    private final Context mContext;

    SQLiteHelper(Context context) {
        // Passing null as the cursor factory makes queries use the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        // createDataTable has to run before addDataTable, because ALTER TABLE needs the table to
        // exist; the modification table does not depend on either.
        createDataTable(db);
        addDataTable(db);
        createModificationTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion : " + oldVersion + " newVersion : " + newVersion);
        // The preference is reset on every upgrade, whatever the old version, before any schema
        // step runs.
        SAPrefsUtils.setSharedPreference(mContext, "Sequence", 0);

        // Each schema step is guarded by the old version it applies to, so a database already at 2
        // skips this.
        if (oldVersion < 2) {
            upgradeToVersion2(db);
        }
    }

    /**
     * Assumes a version 1 data table without these columns; SQLite rejects ADD COLUMN for a name
     * already present, which would abort the upgrade.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.i(TAG, "Upgrading version 2");
        addDataTable(db);
        createModificationTable(db);
    }

    private void createDataTable(SQLiteDatabase db) {
        Log.i(TAG, "Create " + DATA_TABLE + " table");
        // Dropping first makes the following CREATE succeed even if a table of that name is left
        // over; IF EXISTS keeps the drop from failing when there is none.
        String DROP_TABLE = "DROP TABLE IF EXISTS " + DATA_TABLE;
        db.execSQL(DROP_TABLE);

        String createTableQuery = "CREATE TABLE " + DATA_TABLE + " ( " +
                "_id INTEGER PRIMARY KEY autoincrement, " +
                "UID TEXT, " +
                "OldData TEXT " +
                ");";
        db.execSQL(createTableQuery);
    }

    /**
     * SQLite's ALTER TABLE adds one column per statement, hence one execSQL per column. Together
     * these give the 22 base names of SAEventModelMapper plus start and end.
     */
    private void addDataTable(SQLiteDatabase db) {
        Log.i(TAG, "add " + DATA_TABLE + " table");
        String addColumn;
        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "event_id"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "start"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "end"
                + " INTEGER";
        db.execSQL(addColumn);

        // SQLite only allows adding a NOT NULL column to an existing table when it has a non-null
        // default, so these columns carry DEFAULT 0.
        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "calendar_id"
                + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "title"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "eventLocation"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "description"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "eventColor"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "selfAttendeeStatus"
                + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "dtstart"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "dtend"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "eventTimezone"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "allDay"
                + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "hasAlarm"
                + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "rrule"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "rdate"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "ownerAccount"
                + " TEXT";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "guestsCanModify"
                + " INTEGER NOT NULL DEFAULT 0";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "calendar_access_level"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "organizer"
                + " STRING";
        db.execSQL(addColumn);

        // Latitude and longitude are stored as INTEGER, and the mapper reads them back with
        // getInt.
        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "latitude"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "longitude"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "contact_id"
                + " INTEGER";
        db.execSQL(addColumn);

        addColumn = "ALTER TABLE " + DATA_TABLE + " ADD COLUMN "
                + "reminders"
                + " TEXT";
        db.execSQL(addColumn);
    }

    /**
     * Created without a prior drop, so this must only run when the table does not exist yet.
     * calendar_id is NOT NULL with no default, so every insert must supply it. Besides the base
     * event columns, the table adds dirty and deleted flags but has no start or end columns.
     */
    private void createModificationTable(SQLiteDatabase db) {
        Log.i(TAG, "Create " + MODIFICATION_TABLE + " table");
        String createTableQuery = "CREATE TABLE " + MODIFICATION_TABLE + " ( " +
                "id INTEGER PRIMARY KEY autoincrement," +
                "event_id" + " INTEGER," +
                "dirty" + " INTEGER," +
                "deleted" + " INTEGER," +
                "calendar_id" + " INTEGER NOT NULL," +
                "title" + " TEXT," +
                "eventLocation" + " TEXT," +
                "description" + " TEXT," +
                "eventColor" + " INTEGER," +
                "selfAttendeeStatus" + " INTEGER NOT NULL DEFAULT 0," +
                "dtstart" + " INTEGER," +
                "dtend" + " INTEGER," +
                "eventTimezone" + " TEXT," +
                "allDay" + " INTEGER NOT NULL DEFAULT 0," +
                "hasAlarm" + " INTEGER NOT NULL DEFAULT 0," +
                "rrule" + " TEXT," +
                "rdate" + " TEXT," +
                "ownerAccount" + " TEXT," +
                "guestsCanModify" + " INTEGER NOT NULL DEFAULT 0," +
                "calendar_access_level" + " INTEGER," +
                "organizer" + " STRING," +
                "latitude" + " INTEGER," +
                "longitude" + " INTEGER," +
                "contact_id" + " INTEGER," +
                "reminders" + " TEXT" +
                ");";
        db.execSQL(createTableQuery);
    }
}
