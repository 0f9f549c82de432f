/*
 * Opens the music transfer database and builds its single table. Creation and every upgrade go
 * through updateDatabase, which rejects downgrades and then drops and recreates the table. An
 * upgrade therefore keeps the schema current but discards stored rows. getInstance hands out one
 * shared helper for the process.
 */
package com.samsung.accessory.goproviders.samusictransfer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.Locale;

public class MusicTransferDBHelper extends SQLiteOpenHelper {

    static final int DATABASE_VERSION = 10000;
    static final String TAG = MusicTransferDBHelper.class.getSimpleName();
    private static volatile MusicTransferDBHelper sInstance;

    public MusicTransferDBHelper(Context context) {
        super(context, MusicTransferDBInfo.PRIMARY_DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call's context is used; later calls return the same helper whatever context
     * they pass.
     */
    public static synchronized MusicTransferDBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MusicTransferDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new MusicTransferDBHelper(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        iLog.d(TAG, "onCreate");
        // Treated as an upgrade from version 0, so a fresh install and an upgrade run the same
        // path.
        updateDatabase(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        iLog.d(TAG, "onUpgrade : oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        updateDatabase(db, oldVersion, newVersion);
    }

    private void updateDatabase(SQLiteDatabase db, int fromVersion, int toVersion) {
        iLog.d(TAG, String.format(Locale.US, "updateDatabase fromVersion[%d],  toVersion[%d]) start", fromVersion, toVersion));
        // A downgrade, for example a stored version of 10001 opened by code at 10000, throws
        // before the table is touched.
        if (fromVersion > toVersion) {
            iLog.e(TAG, "Illegal update request: can't downgrade from "
                    + fromVersion + " to " + toVersion +
                    ". Did you forget to wipe data?");
            throw new IllegalArgumentException();
        }
        createDatabase(db);
        iLog.d(TAG, String.format(Locale.US, "updateDatabase fromVersion[%d],  toVersion[%d]) end", fromVersion, toVersion));
    }

    private void createDatabase(SQLiteDatabase db) {
        createTableInternal(db, MusicTransferDBInfo.MusicTransfer.TABLE_NAME,
                MusicTransferDBInfo.MusicTransfer.SCHEMA_COLUMNS_DEFINITION);
    }

    private void createTableInternal(SQLiteDatabase db, String tableName,
                                     String contentsSchema) {
        // Dropping first means the CREATE always builds the table from the current schema string,
        // even when an older table existed.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        String createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                contentsSchema +
                ");";
        db.execSQL(createStatement);
    }


}
