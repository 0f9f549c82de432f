/*
 * Keeps the SQLite database behind text reply templates: a template table seeded from string
 * resources and an sms table, in its own file at schema version 4. Its sms schema, singleton and
 * upgrade steps match the call-reject helper in this package. It differs in the file name, the
 * template table, the seed arrays, the checked offset, and an emoji that replaces a placeholder
 * entry while seeding. The SQLiteOpenHelper base calls onCreate when the file is first opened and
 * onUpgrade for older versions.
 */
package com.samsung.android.hostmanager.textinput;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.Log;

public class SATextInputProviderDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "Text/SATextInputProviderDbHelper";

    public static final String KEY_ID = "_id";

    public static final String KEY_NUMBER = "number";
    public static final String KEY_MSG_BODY = "msgbody";
    public static final String KEY_SEND_ID = "send_id";
    public static final String KEY_ACCESSORY_MSG_ID = "accMsgId";
    public static final String KEY_STATUS = "status";
    public static final String KEY_SYNC = "sync";

    private static final String DATABASE_NAME = "bnr_texttemplateprovider_tx.db";

    public static final String SMS_TABLE = "sms";
    /**
     * Already includes send_id, accMsgId and sync, so any new column must be added both here and
     * as a new onUpgrade step.
     */
    private static final String CREATE_SMS_TABLE =
            "create table "
            + SMS_TABLE
            + " ("
            + KEY_ID
            + " integer primary key autoincrement, "
            + KEY_NUMBER
            + " text not null, "
            + KEY_MSG_BODY
            + " text not null, "
            + KEY_STATUS
            + " integer default -1, "
            + KEY_SEND_ID
            + " double default 0, "
            + KEY_ACCESSORY_MSG_ID
            + " integer default 0, "
            + KEY_SYNC
            + " bool default false); ";

    public static final String KEY_BODY = "body";
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_TIMESTAMP = "time";

    private static final String TEMPLATE_TABLE = "text_template_tx";
    private static final String CREATE_TEMPLATE_TABLE =
            "create table "
            + TEMPLATE_TABLE
            + " ("
            + KEY_ID
            + " integer primary key autoincrement, "
            + KEY_BODY
            + " text not null, "
            + KEY_CHECKED
            + " integer default -1, "
            + KEY_TIMESTAMP
            + " integer default 0);";

    /**
     * Set once by getInstance and never cleared, so the first Context passed in is the one whose
     * resources are used for seeding.
     */
    private static SATextInputProviderDbHelper sInstance = null;

    private Context mContext;

    /**
     * Raising this sends older files through onUpgrade, which needs a case for each new step.
     */
    private static final int DATABASE_VERSION = 4;
    public SATextInputProviderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }
    /**
     * Creates the table and inserts one row per array entry, with _id set to the index, so rows
     * start at 0. The create statement is not inside a try, so this must only run on a database
     * that does not already have the table.
     */
    public void createTextTemplateTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TEMPLATE_TABLE);

        String mDeviceId = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        Log.v(TAG, "createTextTemplateTable : mDeviceId" + mDeviceId);
        // Only this flag chooses the seed array and the checked offset, and it is read for
        // whichever device is connected when the database is created.
        boolean isNewGearBinaryVP1 = StatusUtils.isSupportFeatureWearable(
                mDeviceId, "support.texttemplate.default.vp1");
        Log.v(TAG, "createTextTemplateTable : isNewGearBinaryVP1" + isNewGearBinaryVP1);

        if (isNewGearBinaryVP1) {
        String mTemplateArray[] = mContext.getResources().getStringArray(R.array.templates_b3_new);
        if (mTemplateArray != null) {
            for (int i = 0; i < mTemplateArray.length; i++) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_ID, i);
                // An entry that exactly equals the placeholder is replaced before it is stored, so
                // the row's body holds the emoji character and not the placeholder text.
                if ("emoticon_smile".equals(mTemplateArray[i])){
                    mTemplateArray[i] = getEmijoByUnicode();
                }
                initialValues.put(KEY_BODY, mTemplateArray[i]);
                // In this branch checked is the index plus 12; for example, entry 0 gets 12 and
                // entry 3 gets 15.
                initialValues.put(KEY_CHECKED, i+12);
                try {
                    db.beginTransaction();
                    db.insert(TEMPLATE_TABLE, null, initialValues);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            }
        } else {
            String mTemplateArray[] = mContext.getResources().getStringArray(R.array.templates_b3);
            if (mTemplateArray != null) {
                for (int i = 0; i < mTemplateArray.length; i++) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(KEY_ID, i);
                    initialValues.put(KEY_BODY, mTemplateArray[i]);
                    // In this branch checked equals the index, so it matches _id.
                    initialValues.put(KEY_CHECKED, i);
                    try {
                        db.beginTransaction();
                        db.insert(TEMPLATE_TABLE, null, initialValues);
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();
                    }

                }
            }
        }
    }

    /**
     * The code point is above 0xFFFF, so Character.toChars returns a surrogate pair and the
     * resulting String has length 2.
     */
    public String getEmijoByUnicode(){
        return new String(Character.toChars(0x1F603));
    }

    private void createSmsTable(SQLiteDatabase db) {
        db.execSQL(CREATE_SMS_TABLE);
    }

    /**
     * The template table is created and seeded before the sms table, both inside the transaction
     * the base class opens around onCreate.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "DatabaseHelper/onCreate");
        createTextTemplateTable(db);
        createSmsTable(db);
    }


    /**
     * Lazily builds the one helper, and synchronized keeps concurrent callers from creating two.
     * Later context arguments are ignored.
     */
    public static synchronized SATextInputProviderDbHelper getInstance(Context context) {
        Log.d(TAG, "getInstance");
        if (sInstance == null) {
            Log.d(TAG, "getInstance is null");
            sInstance = new SATextInputProviderDbHelper(context);
        }
        Log.d(TAG, "getInstance = " + sInstance);
        return sInstance;
    }

    /**
     * Steps run in order from oldVersion. For example, oldVersion 1 with newVersion 4 adds
     * send_id, then accMsgId, then sync. A break in a catch skips the remaining steps after
     * finally ends that step's transaction without marking it successful. An oldVersion outside 1
     * to 3 changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade");

        // Each step falls through to the next; a failed step stops the upgrade.
        switch (oldVersion) {
        case 1:
            // Returns early once newVersion is reached. With DATABASE_VERSION 4, every step from
            // oldVersion up to 3 runs.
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

        case 2:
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

        case 3:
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
    }

    /**
     * Existing rows get 0 for send_id, the same default a new table gives.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + SMS_TABLE + " ADD COLUMN " + KEY_SEND_ID + " DOUBLE DEFAULT 0.0 ");
    }

    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + SMS_TABLE + " ADD COLUMN " + KEY_ACCESSORY_MSG_ID + " INTEGER DEFAULT 0 ");
    }

    private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
        // After this step, an upgraded sms table has the same columns as one made by
        // CREATE_SMS_TABLE.
        db.execSQL("ALTER TABLE " + SMS_TABLE + " ADD COLUMN " + KEY_SYNC + " BOOL DEFAULT false ");
    }
}
