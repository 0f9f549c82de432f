/*
 * Defines the column and table names shared with the provider and owns the messageprovider.db
 * schema: three message tables, sms, im and mms, with common columns plus a few table-specific
 * ones. A fresh database runs onCreate, which executes the three full CREATE statements. An older
 * one runs onUpgrade instead, stepping from its stored version toward 9 one migration at a time,
 * each in its own transaction. getInstance keeps a single helper for the process, so all of the
 * provider's reads and writes share it.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SAMessageProviderDbHelper extends SQLiteOpenHelper {
    /**
     * Columns in all three tables except where the CREATE statements differ: simId only in sms,
     * thread_id and session_id only in im, json_name and mediaUri only in mms.
     */
    public static final String KEY_NUMBER = "number";
    public static final String KEY_MSG_BODY = "msgbody";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SEND_ID = "send_id";
    public static final String KEY_ACCESSORY_MSG_ID = "accMsgId";
    public static final String KEY_SYNC = "sync";
    public static final String SMS_TABLE = "sms";
    public static final String KEY_SIM_ID = "simId";
    public static final String IM_TABLE = "im";
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_SESSION_ID = "session_id";
    /**
     * The provider filters its itemId URIs on itemId and its cross-table views on objectId and
     * correlationTag; all three were added to every table at version 8.
     */
    public static final String KEY_ITEM_ID = "itemId";
    public static final String KEY_CORRELATION_TAG = "correlationTag";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_CREATOR = "creator";

    public static final String MMS_TABLE = "mms";
    public static final String KEY_JSON_NAME = "json_name";
    public static final String KEY_MEDIA_URI = "mediaUri";

    private static final String TAG = "GM/MessageProviderDbHelper";
    private static final String DATABASE_NAME = "messageprovider.db";
    /**
     * onUpgrade has no case past 8, so raising this number needs a matching new case or the new
     * step never runs.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Full sms schema, used only by onCreate; number and msgbody are NOT NULL with no default, so
     * an insert that omits either fails.
     */
    private static final String CREATE_SMS_TABLE = "create table " +
            SMS_TABLE + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_NUMBER + " text not null, "
            + KEY_MSG_BODY + " text not null, "
            + KEY_STATUS + " integer default -1, "
            + KEY_SEND_ID + " double default 0, "
            + KEY_ACCESSORY_MSG_ID + " integer default 0, "
            + KEY_SYNC + " bool default false, "
            + KEY_SIM_ID + " integer default -1, "
            + KEY_ITEM_ID + " integer default 0, "
            + KEY_CORRELATION_TAG + " text, "
            + KEY_OBJECT_ID + " text, "
            + KEY_CREATOR + " text"
            + "); ";

    /**
     * Full im schema for fresh databases; upgrade steps 6, 8 and 9 together produce the same
     * column list for a database that started earlier.
     */
    private static final String CREATE_IM_TABLE = "create table " +
            IM_TABLE + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_NUMBER + " text not null, "
            + KEY_MSG_BODY + " text not null, "
            + KEY_STATUS + " integer default -1, "
            + KEY_SEND_ID + " double default 0, "
            + KEY_ACCESSORY_MSG_ID + " integer default 0, "
            + KEY_SYNC + " bool default false, "
            + KEY_THREAD_ID + " double default -1, "
            + KEY_SESSION_ID + " text default null, "
            + KEY_ITEM_ID + " integer default 0, "
            + KEY_CORRELATION_TAG + " text, "
            + KEY_OBJECT_ID + " text, "
            + KEY_CREATOR + " text"
            + "); ";

    /**
     * Full mms schema; json_name and mediaUri are NOT NULL as well, so an mms insert lacking any
     * of number, msgbody, json_name or mediaUri fails. Steps 7, 8 and 9 build the same columns on
     * upgrade.
     */
    private static final String CREATE_MMS_TABLE = "create table " +
            MMS_TABLE + " ("
            + BaseColumns._ID + " integer primary key autoincrement, "
            + KEY_NUMBER + " text not null, "
            + KEY_MSG_BODY + " text not null, "
            + KEY_STATUS + " integer default -1, "
            + KEY_SEND_ID + " double default 0, "
            + KEY_ACCESSORY_MSG_ID + " integer default 0, "
            + KEY_SYNC + " bool default false, "
            + KEY_JSON_NAME + " text not null, "
            + KEY_MEDIA_URI + " text not null, "
            + KEY_ITEM_ID + " integer default 0, "
            + KEY_CORRELATION_TAG + " text, "
            + KEY_OBJECT_ID + " text, "
            + KEY_CREATOR + " text"
            + "); ";

    /**
     * Set lazily by getInstance and never cleared, so the Context passed on the first call is the
     * one kept for the life of the process.
     */
    private static SAMessageProviderDbHelper sInstance = null;

    /**
     * Only records name and version; SQLiteOpenHelper opens the file and calls onCreate or
     * onUpgrade on the first getReadableDatabase or getWritableDatabase.
     */
    public SAMessageProviderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createSmsTable(SQLiteDatabase db){
        db.execSQL(CREATE_SMS_TABLE);
    }

    private void createImTable(SQLiteDatabase db) {
        db.execSQL(CREATE_IM_TABLE);
    }

    private void createMmsTable(SQLiteDatabase db) {
        db.execSQL(CREATE_MMS_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "DatabaseHelper/onCreate");
        createSmsTable(db);
        createImTable(db);
        createMmsTable(db);
    }

    /**
     * Synchronized on the class, so two threads racing on first use still end up with one helper.
     */
    synchronized static SAMessageProviderDbHelper getInstance(Context context) {
        Log.d(TAG, "getInstance");
        if(sInstance == null) {
            Log.d(TAG, "getInstance is null");
            sInstance = new SAMessageProviderDbHelper(context);
        }
        Log.d(TAG, "getInstance = " + sInstance);
        return sInstance;
    }

    /**
     * No case breaks after a successful step, so control drops into the next case: old version 6
     * with new version 9 runs steps 7, 8 and 9 in that order. Each newVersion check returns early
     * when the target is not past that case, and an oldVersion outside 1 to 8 matches no case and
     * changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.v(TAG, "onUpgrade");
        switch (oldVersion) {
            case 1: {
                if (newVersion > 1) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion2(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 2: {
                if (newVersion > 2) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion3(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 3: {
                if (newVersion > 3) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion4(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 4: {
                if (newVersion > 4) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion5(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 5: {
                if (newVersion > 5) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion6(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                } else {
                    return;
                }
            }
            case 6: {
                if(newVersion > 6){
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion7(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                }else{
                    return;
                }
            }
            case 7: {
                if(newVersion > 7) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion8(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        break;
                    } finally {
                        db.endTransaction();
                    }
                }else {
                    return;
                }
            }
            case 8: {
                if(newVersion > 8) {
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion9(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                }else {
                    return;
                }
            }
        }
    }

    /**
     * Steps 2 to 5 each add one sms column; existing rows take the column default, e.g. simId
     * reads -1 after step 5.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_SEND_ID + " DOUBLE DEFAULT 0.0 ");
    }

    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_ACCESSORY_MSG_ID + " INTEGER DEFAULT 0 ");
    }

    private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_SYNC + " BOOL DEFAULT false ");
    }

    private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_SIM_ID + " INTEGER DEFAULT -1 ");
    }

    /**
     * Builds the table with the columns of version 6 only; the later steps add the rest.
     */
    private void upgradeDatabaseToVersion6(SQLiteDatabase db) {
        // Plain create table, not create if not exists: if an im table is already present the
        // statement throws, and onUpgrade logs it and skips steps 7 to 9.
        db.execSQL("create table " +
                IM_TABLE + " ("
                + BaseColumns._ID + " integer primary key autoincrement, "
                + KEY_NUMBER + " text not null, "
                + KEY_MSG_BODY + " text not null, "
                + KEY_STATUS + " integer default -1, "
                + KEY_SEND_ID + " double default 0, "
                + KEY_ACCESSORY_MSG_ID + " integer default 0, "
                + KEY_SYNC + " bool default false, "
                + KEY_THREAD_ID + " double default -1, "
                + KEY_SESSION_ID + " text default null"
                + "); ");
    }

    /**
     * Creates mms in its version 7 shape, with json_name and mediaUri NOT NULL; the tracking
     * columns and creator arrive in steps 8 and 9.
     */
    private void upgradeDatabaseToVersion7(SQLiteDatabase db) {
        db.execSQL("create table " +
                MMS_TABLE + " ("
                + BaseColumns._ID + " integer primary key autoincrement, "
                + KEY_NUMBER + " text not null, "
                + KEY_MSG_BODY + " text not null, "
                + KEY_STATUS + " integer default -1, "
                + KEY_SEND_ID + " double default 0, "
                + KEY_ACCESSORY_MSG_ID + " integer default 0, "
                + KEY_SYNC + " bool default false, "
                + KEY_JSON_NAME + " text not null, "
                + KEY_MEDIA_URI + " text not null"
                + "); ");
    }

    /**
     * Adds itemId, correlationTag and objectId to all three tables. Existing rows get itemId 0 and
     * null tag and objectId, so they stay out of the provider's objectId views until those columns
     * are written. All nine ALTERs run in one transaction, so a failure in any of them rolls the
     * step back as a unit.
     */
    private void upgradeDatabaseToVersion8(SQLiteDatabase db){
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_ITEM_ID + " INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_CORRELATION_TAG + " TEXT");
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_OBJECT_ID + " TEXT ");

        db.execSQL("ALTER TABLE "+ MMS_TABLE + " ADD COLUMN " + KEY_ITEM_ID + " INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE "+ MMS_TABLE + " ADD COLUMN " + KEY_CORRELATION_TAG + " TEXT ");
        db.execSQL("ALTER TABLE "+ MMS_TABLE + " ADD COLUMN " + KEY_OBJECT_ID + " TEXT ");

        db.execSQL("ALTER TABLE "+ IM_TABLE + " ADD COLUMN " + KEY_ITEM_ID + " INTEGER DEFAULT 0 ");
        db.execSQL("ALTER TABLE "+ IM_TABLE + " ADD COLUMN " + KEY_CORRELATION_TAG + " TEXT");
        db.execSQL("ALTER TABLE "+ IM_TABLE + " ADD COLUMN " + KEY_OBJECT_ID + " TEXT");
    }

    /**
     * Adds a nullable creator column to each table; rows written before version 9 keep creator
     * null.
     */
    private void upgradeDatabaseToVersion9(SQLiteDatabase db) {
        //Add new column to existing database
        db.execSQL("ALTER TABLE "+ SMS_TABLE + " ADD COLUMN " + KEY_CREATOR + " TEXT");
        db.execSQL("ALTER TABLE "+ MMS_TABLE + " ADD COLUMN " + KEY_CREATOR + " TEXT ");
        db.execSQL("ALTER TABLE "+ IM_TABLE + " ADD COLUMN " + KEY_CREATOR + " TEXT");
    }
}
