/*
 * Keeps a single SQLite queue of file paths in insertion order: readers get the paths oldest first
 * through a cursor, and a path is removed once it has been handled.
 */
package com.samsung.accessory.goproviders.savoicerecorder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The queue of memo text files still to be sent to the watch (column 0: the file path). */
public class SAVoiceRecorderDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "savoicerecorder.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_TEXT_QUEUE = "text_queue";
    private static final String COLUMN_PATH = "path";
    private static SAVoiceRecorderDB sInstance;

    private SAVoiceRecorderDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized SAVoiceRecorderDB get(Context context) {
        if (sInstance == null) {
            // The application context keeps the shared instance from holding on to whatever
            // context the first caller passed.
            sInstance = new SAVoiceRecorderDB(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE stops the same path from being queued twice, and the autoincrement id records
        // queue order.
        db.execSQL("CREATE TABLE " + TABLE_TEXT_QUEUE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PATH + " TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every queued path.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEXT_QUEUE);
        onCreate(db);
    }

    public Cursor getTextQueueCursor() {
        // Sorted by _id, so the oldest path comes first; the caller must close the cursor.
        return getReadableDatabase().query(TABLE_TEXT_QUEUE, new String[] {COLUMN_PATH}, null, null, null, null, "_id");
    }

    public void removeTxtSendPath(String path) {
        getWritableDatabase().delete(TABLE_TEXT_QUEUE, COLUMN_PATH + "=?", new String[] {path});
    }
}
