/*
 * Drops and creates the schema of the noti table; each method runs one statement on a database the
 * caller has opened.
 */
package com.welveza.db.sql;

import android.database.sqlite.SQLiteDatabase;

/**
 * The noti table: server notifications (package 0) waiting for their session.
 */
public class XNOTIDbSqlQuery {
    public static void xnotiDbSqlDrop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS noti");
    }

    /**
     * The if-not-exists form keeps waiting rows when the table already exists.
     */
    public static void xnotiDbSqlCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists noti" + " (rowid integer primary key autoincrement,"
                + " appid integer," + " uimode integer," + " sessionid text," + " serverid text,"
                + " opmode integer," + " jobid integer);");
    }
}
