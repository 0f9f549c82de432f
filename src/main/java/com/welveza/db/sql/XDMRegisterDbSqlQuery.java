/*
 * Keeps the watch's registration in a one-row SQLite table. The create method makes the table and
 * seeds its row, and the update and fetch methods write and read that row. Each of those two gets
 * the database from the application, works on it, and closes it in finally. An SQL failure reaches
 * the caller as XDBUserDBException with SQL_ERROR. A database that cannot be opened is only
 * logged, giving null or no write.
 */
package com.welveza.db.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDBRegisterInfo;
import com.welveza.db.file.XDBUserDBException;

/**
 * The register table: one row with the watch's registration. The row is made when the table is.
 */
public class XDMRegisterDbSqlQuery {
    /**
     * Shared by every statement here, so the drop, create, update and fetch all work on the same
     * table.
     */
    private static final String TABLE = "register";

    public static void xdmregisterDbSqlDrop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    /**
     * The if-not-exists form lets this run on a database that already has the table without losing
     * its row.
     */
    public static void xdmregisterDbSqlCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (rowid integer primary key autoincrement,"
                + " deviceid text," + " registered integer," + " pushid text);");
        // count(*) always returns exactly one row, so moveToFirst only fails on an error, and the
        // insert runs only when the table is empty. On a new table the seeded row gets rowid 1,
        // which the fetch reads.
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE, null);
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
                ContentValues values = new ContentValues();
                // deviceid and pushid stay NULL, so a fetch before the first update gives null
                // strings and false.
                values.put("registered", 0);
                db.insert(TABLE, null, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * All three columns are written, so a null field in info clears the stored value, and info
     * itself must not be null. An unknown rowid changes nothing and raises no error.
     */
    public static void xdmregisterDbSqlUpdateRow(long rowid, XDBRegisterInfo info) throws XDBUserDBException {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (null == db) {
            Log.E("db is null");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("deviceid", info.m_szDeviceId);
            // Stored as 1 or 0, since SQLite has no boolean type.
            values.put("registered", info.bRegistered ? 1 : 0);
            values.put("pushid", info.m_szPushId);
            db.update(TABLE, values, "rowid=?", new String[] {String.valueOf(rowid)});
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(XDBUserDBException.SQL_ERROR);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Row 1, or null when the database or the row is missing.
     */
    public static XDBRegisterInfo xdmregisterDbSqlFetchRow() throws XDBUserDBException {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (null == db) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[] {"deviceid", "registered", "pushid"}, "rowid=?",
                    new String[] {"1"}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            XDBRegisterInfo info = new XDBRegisterInfo();
            info.m_szDeviceId = cursor.getString(0);
            // Any non-zero value counts as registered.
            info.bRegistered = cursor.getInt(1) != 0;
            info.m_szPushId = cursor.getString(2);
            return info;
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(XDBUserDBException.SQL_ERROR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }
}
