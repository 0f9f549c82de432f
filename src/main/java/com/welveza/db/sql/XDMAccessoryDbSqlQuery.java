package com.welveza.db.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * The accessory table: the watch the update is for (device id, model, software version) and the
 * state of handing the package over to it.
 */
public class XDMAccessoryDbSqlQuery {
    public static void xdmaccessoryDbSqlDrop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS accessory");
    }

    public static void xdmaccessoryDbSqlCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists accessory" + " (rowid integer primary key autoincrement,"
                + " deviceid text," + " modelname text," + " swversion text," + " copystatus integer);");
    }

    /**
     * The software version in row 1; null when there is none.
     */
    public static String xdmaccessoryDbSqlGetSwVersion() {
        return xdmaccessoryDbSqlGetText("swversion");
    }

    /** The watch's device id in row 1; null when there is none. */
    public static String xdmaccessoryDbSqlGetDeviceId() {
        return xdmaccessoryDbSqlGetText("deviceid");
    }

    /** The watch's model name in row 1; null when there is none. */
    public static String xdmaccessoryDbSqlGetModelName() {
        return xdmaccessoryDbSqlGetText("modelname");
    }

    private static String xdmaccessoryDbSqlGetText(String column) {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("accessory", new String[] {column}, "rowid=?", new String[] {"1"},
                    null, null, null);
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        } catch (Exception e) {
            Log.E(e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }
}
