/*
 * Stores quick-reply text templates in one SQLite table and offers ContentProvider-style insert,
 * query, update and delete on it. The convenience methods build ContentValues or an "_id = n"
 * selection and pass them to those overrides. Each override ignores its Uri argument and fetches
 * the shared helper from SATextInputProviderDbHelper.getInstance on every call. Each one also logs
 * and swallows any exception. A checked value of -1 marks a user-written template, and other
 * values are stored as given. The positional methods expect a cursor whose first column is _id, as
 * PROJECTION orders it.
 */
package com.samsung.android.hostmanager.textinput;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.android.hostmanager.utils.Log;

public class SATextTemplateProvider extends ContentProvider {
    /**
     * Column positions in rows queried with PROJECTION; they hold only when that projection order
     * is used.
     */
    public static final int KEY_ID_INDEX = 0;
    public static final int KEY_BODY_INDEX = 1;
    public static final int KEY_CHECKED_INDEX = 2;
    public static final int KEY_TIME_INDEX = 3;
    public static final String KEY_ID = "_id";
    public static final String KEY_BODY = "body";
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_TIMESTAMP = "time";
    public static final String[] PROJECTION = new String[]{KEY_ID, KEY_BODY, KEY_CHECKED, KEY_TIMESTAMP};

    private static final String TAG = "Text/SATextTemplateProvider";
    private static final String DATABASE_TABLE = "text_template_tx";
    /**
     * Context given at construction and used to reach the helper, so an instance created with new,
     * outside the framework, still has a context to open the database with.
     */
    private final Context mTextTmplateDBContext;
    private SATextInputProviderDbHelper mMessageProviderDbHelper;

    public SATextTemplateProvider(Context ctx) {
        super();
        mTextTmplateDBContext = ctx;
    }

    /**
     * Adds a user-written template with checked -1 and the current time in epoch milliseconds. The
     * result is whatever insert returns, which here is always null.
     */
    public Uri createTemplate(String body) {
        ContentValues createValues = new ContentValues();
        createValues.put(KEY_BODY, body);
        createValues.put(KEY_CHECKED, -1);
        Long date = System.currentTimeMillis();
        createValues.put(KEY_TIMESTAMP, date);
        return insert(null, createValues);
    }

    /**
     * Same as the one-argument form but stores checkedIdx, so a non-negative value keeps the row
     * tied to a preset slot.
     */
    public Uri createTemplate(String body, int checkedIdx) {
        ContentValues createValues = new ContentValues();
        Log.d(TAG,"createTemplate body: " +body);
        createValues.put(KEY_BODY, body);
        createValues.put(KEY_CHECKED, checkedIdx);
        Long date = System.currentTimeMillis();
        createValues.put(KEY_TIMESTAMP, date);
        return insert(null, createValues);
    }


    /**
     * Moves the cursor to row selectionLocation, reads its _id from column 0 and deletes by that
     * id. For example, position 2 holding _id 17 deletes where "_id = 17". Returns the rows
     * removed, or 0 when the cursor is null or the delete threw.
     */
    public int deleteTemplate(Cursor cursor, int selectionLocation) {
        int retVal = 0;

        if (cursor != null) {
            cursor.moveToPosition(selectionLocation);
            int id = cursor.getInt(KEY_ID_INDEX);
            retVal = delete(null, KEY_ID + " = " + id, null);
        }

        return retVal;
    }

    /**
     * Rewrites the body of the row at selectionLocation, found the same way as in deleteTemplate.
     * When isUserUpdate is false the checked column keeps its old value.
     */
    public int updateTemplate(Cursor cursor, int selectionLocation, String body, boolean isUserUpdate) {
        int retVal = 0;
        ContentValues savingContents = new ContentValues();
        savingContents.put(KEY_BODY, body);

        // A template edited by the user is no longer a preset one
        if (isUserUpdate)
            savingContents.put(KEY_CHECKED, -1);

        if (cursor != null) {
            cursor.moveToPosition(selectionLocation);
            int id = cursor.getInt(KEY_ID_INDEX);
            retVal = update(null, savingContents, KEY_ID + " = " + id, null);
        }

        return retVal;
    }
    /**
     * Sets both body and checked index in one update, so a preset row gets new text while its slot
     * is set to selectionIndex.
     */
    public int updateTemplateLocaleChanged(Cursor cursor, int selectionLocation, String body, int selectionIndex) {
        Log.d(TAG,"updateTemplateLocaleChanged, checkedIndex is " + selectionIndex);
        int retVal = 0;
        ContentValues savingContents = new ContentValues();
        savingContents.put(KEY_BODY, body);
        savingContents.put(KEY_CHECKED, selectionIndex);

        if (cursor != null) {
            cursor.moveToPosition(selectionLocation);
            int id = cursor.getInt(KEY_ID_INDEX);
            retVal = update(null, savingContents, KEY_ID + " = " + id, null);
        }

        return retVal;
    }


    /**
     * Deletes from the template table using the given where clause and arguments. A null clause
     * removes every row, as SQLiteDatabase.delete does.
     */
    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        int retVal = 0;
        try {
            mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            retVal = mMessageProviderDbHelper.getWritableDatabase().delete(DATABASE_TABLE, arg1, arg2);

        } catch (Exception e) {
            Log.e(TAG, "delete() - ERROR " + e.getMessage());
        }
        return retVal;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts the values and discards the new row id, returning null in every case, so the result
     * cannot tell success from failure.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            mMessageProviderDbHelper.getWritableDatabase().insert(DATABASE_TABLE, null, values);

        } catch (Exception e) {
            Log.e(TAG, "insert() - ERROR " + e.getMessage());
        }
        return null;
    }

    /**
     * Only caches the helper; no database is opened here.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
        return true;
    }

    /**
     * Passes projection, selection, arguments and sort order straight to SQLiteDatabase.query,
     * with no grouping. Returns null if the query throws; otherwise the caller owns the returned
     * cursor and has to close it.
     */
    @SuppressWarnings("resource")
    @Override
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4) {
        Cursor c = null;
        try {
            mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            SQLiteDatabase db = mMessageProviderDbHelper.getReadableDatabase();
            c = db.query(DATABASE_TABLE, arg1, arg2, arg3, null, null, arg4);
        } catch (Exception e) {
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }
        return c;
    }

    /**
     * Updates the matching rows and returns their count, or 0 on error.
     */
    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        int retVal = 0;
        try {
            mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            retVal = mMessageProviderDbHelper.getWritableDatabase().update(DATABASE_TABLE, arg1, arg2, arg3);

        } catch (Exception e) {
            Log.e(TAG, "update() - ERROR " + e.getMessage());
        }
        return retVal;
    }

}
