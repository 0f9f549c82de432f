/*
 * Owns msg_accessory.db, which holds both the msg_accessory table and the pending_queue table used
 * by the two providers in this package. getInstance lazily creates one shared instance, and
 * SQLiteOpenHelper calls onCreate for a new file or onUpgrade when the stored version is older
 * than DATABASE_VERSION. New databases get both tables in their version 5 layout, and databases at
 * versions 1 to 4 only gain the m_id and imdn_id columns.
 */
package com.samsung.accessory.saproviders.samessage.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SAMsgAccessoryProviderDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "GM/SAMsgAccProviderDBHelper";

    private static final String DATABASE_NAME = "msg_accessory.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, and that switch then needs a case for
     * the new old version.
     */
    static final int DATABASE_VERSION = 5;

    private static final String MSG_ACCESSORY_TABLE = "msg_accessory";
    private static final String PENDING_QUEUE_TABLE = "pending_queue";

    public static final String _TYPE = "type";
    public static final String _MSGID = "msg_id";
    public static final String _PHONENUMBER = "address";
    public static final String _DATE_TIME = "date_time";
    public static final String _SYNC = "sync";
    public static final String _MMS_TYPE = "mms_type";
    public static final String _READ = "read";
    public static final String _BOX_TYPE = "box_type";
    public static final String _MID = "m_id";
    public static final String _IMDN_ID = "imdn_id";

    public static final String _DATA = "data";
    public static final String _SEND_ID = "send_id";
    public static final String _RETRY_COUNT = "retry_count";
    public static final String _TIMER = "timer";
    public static final String _ACTION = "action";

    /**
     * Created once by getInstance; the synchronized modifier on getInstance keeps concurrent first
     * calls from building two helpers.
     */
    private static SAMsgAccessoryProviderDBHelper sInstance = null;

    public SAMsgAccessoryProviderDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file does not exist yet; its msg_accessory table already has m_id and
     * imdn_id, so upgradeDatabaseToVersion5 must never run on it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /* Table for messages */
        db.execSQL("CREATE TABLE " + MSG_ACCESSORY_TABLE + "(" +
                "_id INTEGER PRIMARY KEY," +
                _TYPE + " INTEGER," +
                _MSGID + " LONG," +
                _PHONENUMBER + " TEXT," +
                _DATE_TIME + " LONG," +
                _SYNC + " BOOLEAN," +
                _MMS_TYPE + " INTEGER," +
                _READ + " INTEGER," +
                _BOX_TYPE + " INTEGER, " +
                _MID + " TEXT, " +
                _IMDN_ID + " TEXT" +
                ");");

        /* Table for pending request */
        db.execSQL("CREATE TABLE " + PENDING_QUEUE_TABLE + " (" +
                "_id INTEGER PRIMARY KEY" +
                "  AUTOINCREMENT  NOT NULL" +
                "  UNIQUE" +
                " , " + _DATA + " VARCHAR NOT NULL" +
                " , " + _SEND_ID + " LONG NOT NULL" +
                "," + _RETRY_COUNT + " INTEGER" +
                "," + _TIMER + " INTEGER" +
                "," + _ACTION + " TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");

        // Cases 1 to 4 fall through to one branch, so any older version gets the same two ALTERs
        // once; for example, 3 to 5 runs upgradeDatabaseToVersion5 a single time. An old version
        // of 5 or more matches no case and nothing happens.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (newVersion > 4) {
                    //upgrade logic from version 4 to version 5
                    db.beginTransaction();
                    try {
                        upgradeDatabaseToVersion5(db);
                        db.setTransactionSuccessful();
                    } catch (Throwable ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    } finally {
                        db.endTransaction();
                    }
                }

                break;
        }
    }

    private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE msg_accessory ADD COLUMN " + _MID + " TEXT");
        db.execSQL("ALTER TABLE msg_accessory ADD COLUMN " + _IMDN_ID + " TEXT");
    }

    /**
     * Keeps the first context it receives; contexts passed on later calls are ignored.
     */
    static synchronized SAMsgAccessoryProviderDBHelper getInstance(Context context) {
        Log.d(TAG, "getInstance");

        if (sInstance == null) {
            Log.d(TAG, "getInstance is null");
            sInstance = new SAMsgAccessoryProviderDBHelper(context);
        }
        Log.d(TAG, "getInstance = " + sInstance);
        return sInstance;
    }

}
