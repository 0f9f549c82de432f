/*
 * Lets callers add, delete and change call-reject reply templates stored in the table that
 * SACallRejectInputProviderDbHelper creates. The helper methods build ContentValues, or read a
 * row's _id from a caller's cursor, and then go through this class's insert, update and delete.
 * Each of these fetches the shared helper, opens a writable database and runs against that one
 * table. The Uri arguments are never read, and the helper methods pass null for them. Database
 * errors are logged and returned as 0 rows or null instead of being thrown.
 */
package com.samsung.android.hostmanager.textinput;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.android.hostmanager.utils.Log;

public class SACallRejectTemplateProvider extends ContentProvider {

    private static final String TAG = "Text/SATextTemplateProvider";

    /**
     * This order fixes the *_INDEX constants: a cursor queried with this projection has _id at 0,
     * body at 1, checked at 2 and time at 3.
     */
    public static final String[] PROJECTION
            = new String[] {
            SACallRejectInputProviderDbHelper.KEY_ID,
            SACallRejectInputProviderDbHelper.KEY_BODY,
            SACallRejectInputProviderDbHelper.KEY_CHECKED,
            SACallRejectInputProviderDbHelper.KEY_TIMESTAMP
    };
    public static final int KEY_ID_INDEX = 0;
    public static final int KEY_BODY_INDEX = 1;
    public static final int KEY_CHECKED_INDEX = 2;
    public static final int KEY_TIME_INDEX = 3;

    public static final String KEY_ID = SACallRejectInputProviderDbHelper.KEY_ID;
    public static final String KEY_BODY = SACallRejectInputProviderDbHelper.KEY_BODY;
    public static final String KEY_CHECKED = SACallRejectInputProviderDbHelper.KEY_CHECKED;
    public static final String KEY_TIMESTAMP = SACallRejectInputProviderDbHelper.KEY_TIMESTAMP;
    /**
     * Must equal the private TEMPLATE_TABLE in SACallRejectInputProviderDbHelper, which cannot be
     * reached from here.
     */
    private static final String DATABASE_TABLE = "call_reject_template_3";

    private SACallRejectInputProviderDbHelper mCallRejectPRoviderDbHelper;
    private final Context mTextTmplateDBContext;

    public SACallRejectTemplateProvider(Context mContext) {
        this.mTextTmplateDBContext = mContext;
    }

    /**
     * Stores checked as -1, the same as the column default, and the current wall-clock time. It
     * leaves _id out, so autoincrement assigns it. Returns null because insert always does.
     */
    public Uri createTemplate(final String body) {
        Log.d(TAG, "createTemplate body: "+ body);
        ContentValues createValues = new ContentValues();
        createValues.put(KEY_BODY, body);
        createValues.put(KEY_CHECKED, -1);
        Long date = System.currentTimeMillis();
        createValues.put(KEY_TIMESTAMP,date);
        return insert(null, createValues);
    }

    /**
     * Same as the one-argument form, but checked is the caller's Index; for example, 3 is stored
     * as 3.
     */
    public Uri createTemplate(final String body , final int Index) {
        Log.d(TAG, "createTemplate body: "+ body);
        ContentValues createValues = new ContentValues();
        createValues.put(KEY_BODY, body);
        createValues.put(KEY_CHECKED, Index);
        Long date = System.currentTimeMillis();
        createValues.put(KEY_TIMESTAMP,date);
        return insert(null, createValues);
    }

    /**
     * selectionID is a row position in the cursor, not an _id. For example, position 2 might read
     * _id 7 from column 0 and then delete where _id = 7. The cursor needs _id at column 0, as
     * PROJECTION gives. Returns the number of rows deleted, or 0 for a null cursor.
     */
    public int deleteTemplate(Cursor mCursor ,final int selectionID) {
        int retVal = 0;
        if (mCursor != null) {
            mCursor.moveToPosition(selectionID);
            int id = mCursor.getInt(KEY_ID_INDEX);
            retVal = delete(null, KEY_ID + " = " + id, null);
        }
        return retVal;
    }

    /**
     * Finds the row the same way deleteTemplate does and always replaces the body. When
     * IsUserUpdate is false, the stored checked value is left unchanged.
     */
    public int updateTemplate(Cursor mCursor ,final int SelectionID,
            final String body, boolean IsUserUpdate) {
        int retVal = 0;
        final int DEFAULT_VALUE = -1;
        int checkedValue = DEFAULT_VALUE;

        ContentValues savingContents = new ContentValues();
        savingContents.put(KEY_BODY, body);

        if (IsUserUpdate) {
            // User update, need to change checked value.
            savingContents.put(KEY_CHECKED, checkedValue);
        }

        if (mCursor != null) {
            mCursor.moveToPosition(SelectionID);
            int id = mCursor.getInt(KEY_ID_INDEX);
            retVal = update(null, savingContents, KEY_ID + " = " + id, null);
        }
        return retVal;
    }

    /**
     * Writes both the body and the caller's checkedIndex, so this is the only update path that can
     * store a checked value other than -1.
     */
    public int updateTemplateLocaleChanged(Cursor mCursor ,final int SelectionID,
            final String body, int checkedIndex) {
        Log.d(TAG, "updateTemplateLocaleChanged, checkedIndex is " + checkedIndex);
        int retVal = 0;

        ContentValues savingContents = new ContentValues();
        savingContents.put(KEY_BODY, body);
        savingContents.put(KEY_CHECKED, checkedIndex);

        if (mCursor != null) {
            mCursor.moveToPosition(SelectionID);
            int id = mCursor.getInt(KEY_ID_INDEX);
            retVal = update(null, savingContents, KEY_ID + " = " + id, null);
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int nCount = 0;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper
                    .getInstance(mTextTmplateDBContext);
            SQLiteDatabase db = mCallRejectPRoviderDbHelper.getWritableDatabase();
            nCount =  db.delete(DATABASE_TABLE, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete() - ERROR " + e.getMessage());
        }
        return nCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper
                    .getInstance(mTextTmplateDBContext);
            SQLiteDatabase db = mCallRejectPRoviderDbHelper.getWritableDatabase();
            db.insert(DATABASE_TABLE, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insert() - ERROR " + e.getMessage());
        }
        return null;
    }

    /**
     * Fetches the helper when the provider is created. The other operations fetch it again, so
     * they do not depend on this having run.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper
                .getInstance(mTextTmplateDBContext);
        return true;
    }

    /**
     * Opens the database as writable even for reads. On any exception it logs and returns null, so
     * callers must check the cursor for null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper
                    .getInstance(mTextTmplateDBContext);
            SQLiteDatabase db = mCallRejectPRoviderDbHelper.getWritableDatabase();
            c =  db.query(DATABASE_TABLE, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int nCount = 0;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper
                    .getInstance(mTextTmplateDBContext);
            SQLiteDatabase db = mCallRejectPRoviderDbHelper.getWritableDatabase();
            nCount = db.update(DATABASE_TABLE, values, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "update() - ERROR " + e.getMessage());
        }
        return nCount;
    }
}
