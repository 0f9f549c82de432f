/*
 * Gives an app access to program records held by a content provider, limited to the app's own
 * package name. The constructor checks the context and refuses to build unless a shared
 * preferences flag marks the SDK as initialized; later calls all go through the application
 * context it keeps. Subscribe, unsubscribe, register and unregister send a Bundle through
 * ContentResolver.call on ProgramContract.CONTENT_URI. The read methods query the provider's
 * program, service controller and schedule tables with package_name bound to the stored package.
 * getUpdatedProgramIdsFrom builds on getSubscribedProgramIds, and the create methods wrap Program
 * constructors around the stored context.
 */
package com.samsung.android.sdk.shealth.program;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public final class ProgramManager {

    private static final String TAG = "ProgramManager";
    /**
     * Application context taken in the constructor, so the manager does not hold on to an Activity
     * or other short-lived context.
     */
    private Context mContext;
    private boolean mIsInitialized = false;
    /**
     * Bound as the package_name argument in every query, so reads only see rows that belong to the
     * calling app.
     */
    private String mPackageName = null;
    /**
     * Value of subscription_state that getSubscribedProgramIds filters on.
     */
    private static final String STATE_SUBSCRIBED =  "SUBSCRIBED";
    /**
     * Value of the type column that separates program rows from other service controller rows.
     */
    private static final String TYPE_PROGRAM = "PROGRAM";

    /**
     * Runs the checks in order: non-null context, its application context, resources, a non-empty
     * package name, then the shared preferences file. The first check that fails throws
     * IllegalArgumentException, so a constructed manager always has a usable context and package
     * name.
     */
    public ProgramManager(Context context) {
        Log.d(TAG, "ProgramManager constructor start");
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        mContext = null;
        try {
            mContext = context.getApplicationContext();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        Resources resources = null;
        try {
            resources = mContext.getResources();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }

        if (resources == null) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }

        try {
            mPackageName = mContext.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }

        if (mPackageName == null || mPackageName.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }

        SharedPreferences sp = mContext.getSharedPreferences("sdk_shealth",
                Context.MODE_MULTI_PROCESS);
        if (sp == null) {
            throw new IllegalArgumentException("context is invalid. - SharedPreferences is null");
        }

        // Construction succeeds only when this flag is true in the "sdk_shealth" preferences; a
        // missing key reads as false and throws.
        String key = "is_initialized";
        mIsInitialized = sp.getBoolean(key, false);
        if (!mIsInitialized) {
            throw new IllegalArgumentException("S Health is not initialized.");
        }

        Log.d(TAG, "ProgramManager constructor end");
    }

    /**
     * Asks the provider to subscribe to programId through its "subscribe" call method. A null or
     * empty id throws before any provider call; if there is no ContentResolver the call is skipped
     * without an error.
     */
    public void subscribe(String programId) {
        Log.d(TAG, "subscribe : " + programId);
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        if (programId == null || programId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - programId is null or empty");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("programId", programId);
            contentResolver.call(ProgramContract.CONTENT_URI, "subscribe", "program", bundle);
        }
    }

    /**
     * Mirrors subscribe with the "unsubscribe" method and the same checks; provider exceptions are
     * not wrapped here, unlike register.
     */
    public void unsubscribe(String programId) {
        Log.d(TAG, "un-subscribe : " + programId);
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        if (programId == null || programId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - programId is null or empty");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("programId", programId);
            contentResolver.call(ProgramContract.CONTENT_URI, "unsubscribe", "program", bundle);
        }
    }

    public void register(Program program) {
        Log.d(TAG, "register start");
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        if (program == null) {
            throw new IllegalArgumentException("context is invalid. - program is null");
        }

        // Any exception from the provider call is logged and rethrown as IllegalStateException, so
        // the caller can tell a failed register from a successful one.
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            if (contentResolver != null) {
                Bundle bundle = new Bundle();
                // The whole program goes to the provider as the JSON text from Program.getJson.
                bundle.putString("program", program.getJson());
                contentResolver.call(ProgramContract.CONTENT_URI, "register", "program", bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new IllegalStateException("register was not completed", e);
        }
        Log.d(TAG, "register end");
    }

    /**
     * Rejects only a null id, so an empty string still reaches the provider. Failures are wrapped
     * in IllegalStateException, as in register.
     */
    public void unregister(String programId) {
        Log.d(TAG, "unregister start");
        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        if (programId == null) {
            throw new IllegalArgumentException("context is invalid. - programId is null");
        }

        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            if (contentResolver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("programId", programId);
                contentResolver.call(ProgramContract.CONTENT_URI, "unregister", "program", bundle);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new IllegalStateException("unregister was not completed", e);
        }
        Log.d(TAG, "unregister end");
    }

    /**
     * Returns null when the provider returns no cursor or no matching row. Otherwise only the
     * first row is read: its data column becomes the Program body and a non-empty
     * current_session_id marks it subscribed.
     */
    public Program getProgramById(String programId) {
        Log.d(TAG, "getProgramById(" + programId + ")");

        Program result = null;

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        String selection = "program_id = ? AND package_name = ? ";
        String[] selectionArgs = { programId, mPackageName };

        Log.d(TAG, "getProgramById program id : " + programId + " package name : " + mPackageName);
        Cursor cursor = contentResolver.query(ProgramContract.ProgramInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, "getProgramById null result");
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            Log.e(TAG, "getProgramById empty result");
        } else {
            int index = cursor.getColumnIndex("data");
            String data = cursor.getString(index);
            index = cursor.getColumnIndex("current_session_id");
            String currentSessionId = cursor.getString(index);
            Log.d(TAG, "getProgram current session id : " + currentSessionId);
            // The cursor is closed before the Program is built, so the constructor gets plain
            // strings and no cursor is left open.
            cursor.close();

            result = new Program(mContext, data);
            result.setId(programId);
            // A null or empty session id leaves the Program at its default subscription state.
            if (currentSessionId != null && !currentSessionId.isEmpty()) {
                result.setSubscribed(true);
                Log.d(TAG, "getProgram end");
            }
        }

        return result;
    }

    /**
     * Returns tile_controller_id from each program row of this package where availability and
     * show_on_library are both "1". A null cursor gives an empty list, not null.
     */
    public ArrayList<String> getRegisteredProgramIds() {
        ArrayList<String> result = new ArrayList<String>();

        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        String selection = "type = ? AND package_name = ? "
                + "AND availability = ? "
                + "AND show_on_library = ? ";
        String[] selectionArgs = {TYPE_PROGRAM, mPackageName, "1", "1"};
        Cursor cursor = contentResolver.query(ProgramContract.ServiceControllerInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "getRegisteredProgramIds null result");
        } else {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("tile_controller_id");
                String id = cursor.getString(index);
                result.add(id);
            }
            cursor.close();
            Log.d(TAG, "ProgramManager getRegisteredProgramIds end");
        }

        return result;
    }

    /**
     * Uses the same filter as getRegisteredProgramIds plus subscription_state = SUBSCRIBED, so its
     * result is a subset of the registered ids.
     */
    public ArrayList<String> getSubscribedProgramIds() {
        ArrayList<String> result = new ArrayList<String>();

        if (mContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        String selection = "type = ? AND package_name = ? "
                + "AND availability = ? "
                + "AND show_on_library = ? "
                + "AND subscription_state = ? ";

        String[] selectionArgs = {TYPE_PROGRAM, mPackageName, "1", "1",  STATE_SUBSCRIBED};
        Cursor cursor = contentResolver.query(ProgramContract.ServiceControllerInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "getRegisteredProgramIds null result");
        } else {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("tile_controller_id");
                String id = cursor.getString(index);
                result.add(id);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the subscribed program ids that have a schedule row whose state_update_time is at or
     * after time. With no subscribed programs it returns an empty list without querying schedules.
     */
    public ArrayList<String> getUpdatedProgramIdsFrom(long time) {
        Log.d(TAG, "getUpdatedProgramIdsFrom - time " + time);
        ArrayList<String> result = new ArrayList<String>();

        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        ArrayList<String> programIdList = getSubscribedProgramIds();
        if (programIdList == null || programIdList.isEmpty()) {
            return result;
        }

        // One argument slot per program id, plus a last slot for the time.
        String[] selectionArgs = new String[programIdList.size() + 1];

        // Any of the subscribed programs, updated at or after the given time
        String selection = "(";
        // For ids [a, b] and time 1000 this builds "(program_id =? OR program_id =? ) AND
        // state_update_time >=? " with arguments {"a", "b", "1000"}.
        for (int i = 0; i < programIdList.size(); i++) {
            String id = programIdList.get(i);
            selection += (i == 0 ? "" : "OR ") + "program_id =? ";
            selectionArgs[i] = id;
        }

        selection += ") AND state_update_time >=? ";
        selectionArgs[programIdList.size()] = String.valueOf(time);

        Cursor cursor = contentResolver.query(ProgramContract.ScheduleInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "getUpdatedProgramIdsFrom - null result");
        } else {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("program_id");
                String id = cursor.getString(index);
                // A program with several updated schedule rows is added only once, in the order
                // its first row appears.
                if (result.contains(id) == false) {
                    result.add(id);
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Builds an empty Program tied to this manager's context; nothing is sent to the provider
     * until register is called.
     */
    public Program createProgram() {
        Program result = new Program(mContext);

        return result;
    }

    /**
     * Parses a Program from JSON text with this manager's context; like createProgram it does not
     * touch the provider.
     */
    public Program createProgramFromJson(String json) {
        Program result = new Program(mContext, json);

        return result;
    }
}
