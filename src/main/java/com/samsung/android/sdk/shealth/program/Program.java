/*
 * Keeps a health program definition as a Gson-serializable tree (period, author, tasks, content)
 * and reads and updates that program's schedules through a content provider. The tree is either
 * built with defaults and filled by setters, or parsed from JSON, and getJson turns it back into
 * JSON. Each schedule query first looks up the program row by program id and calling package to
 * get the current session id, then filters schedule rows by that session and maps each row to a
 * Schedule. setDurationInDay must come before addSchedule, because addSchedule copies the
 * program's end offset into each task as it is added.
 */
package com.samsung.android.sdk.shealth.program;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class Program {
    private static final String TAG = "Program";

    /**
     * Never null once either constructor returns: the JSON constructor falls back to a default
     * ProgramObject. Setters write into it and getJson serializes it.
     */
    private ProgramObject mProgramObject;
    /**
     * Set only through setSubscribed and not part of ProgramObject, so getJson never includes it.
     */
    boolean mIsSubscribed = false;
    /**
     * Supplies the ContentResolver and the package name that every provider query here uses.
     */
    private Context mContext = null;

    /**
     * Serialized under "author". Both fields start as empty strings, so they appear in the JSON
     * even when no setter is called.
     */
    static class AuthorObject {
        @SerializedName("display_name")
        private String mDistplayName;

        @SerializedName("image")
        private String mImage;

        AuthorObject() {
            mDistplayName = "";
            mImage = "";
        }
    }

    /**
     * Serialized under "period". The end offset is set by setDurationInDay and copied into every
     * task passed to addSchedule.
     */
    static class PeriodObject {
        @SerializedName("base_time_type")
        public String mBaseTimeType;

        @SerializedName("start_time_offset")
        public long mStartTimeOffset;

        @SerializedName("end_time_offset")
        public long mEndTimeOffset;

        PeriodObject() {
            mBaseTimeType = "subscription_time";
            mStartTimeOffset = 0;
            mEndTimeOffset = 0;
        }
    }

    /**
     * One entry of the "content" list. Every field defaults to an empty string.
     */
    static class ContentObject {
        @SerializedName("id")
        public String mId;

        @SerializedName("type")
        public String mType;

        @SerializedName("title")
        public String mTitle;

        @SerializedName("description")
        public String mDescription;

        ContentObject() {
            mId = "";
            mType = "";
            mTitle = "";
            mDescription = "";
        }
    }

    /**
     * Root of the program JSON. Gson builds it through this no-args constructor, so keys missing
     * from parsed JSON keep these defaults (for example category_id stays "living_healthier").
     */
    static class ProgramObject {
        @SerializedName("id")
        public String mId;

        @SerializedName("version")
        public String mVersion;

        @SerializedName("provider_id")
        public String mProviderId;

        @SerializedName("group_id")
        public String mGroupId;

        @SerializedName("engine_class_name")
        public String mEngineClassName;

        @SerializedName("category_id")
        public String mCategoryId;

        @SerializedName("title")
        public String mTitle;

        @SerializedName("description")
        public String mDescription;

        @SerializedName("start_day_flexibility")
        public String mStartDayFlexibility;

        @SerializedName("combined_view")
        public String mCombinedView;

        @SerializedName("period")
        public PeriodObject mPeriodObject;

        @SerializedName("author")
        public AuthorObject mAuthorObject;

        @SerializedName("task")
        public ArrayList<Schedule.TaskObject> mTaskObjectList;

        @SerializedName("content")
        public ArrayList<ContentObject> mContentObjectList;

        ProgramObject() {
            mId = "";
            mVersion = "1.0.0";
            mProviderId = "";
            mGroupId = "";
            mEngineClassName = "com.samsung.android.app.shealth.serviceframework.program.HealthTapProgramEngine";
            mCategoryId = "living_healthier";
            mTitle = "";
            mDescription = "";
            mStartDayFlexibility = "no";
            mCombinedView = "yes";
            mPeriodObject = new PeriodObject();
            mAuthorObject = new AuthorObject();
            mTaskObjectList = new ArrayList<>();
            mContentObjectList = new ArrayList<>();
        }
    }

    /**
     * Starts from the ProgramObject defaults. The id must be set before any provider query can
     * match a stored program.
     */
    Program(Context context) {
        mProgramObject = new ProgramObject();
        mContext = context;
    }

    /**
     * Null or empty JSON throws. Malformed JSON is caught and logged instead, leaving a default
     * object, so the caller cannot tell that parsing failed except by checking fields such as
     * getId.
     */
    Program(Context context, String json) throws IllegalArgumentException  {
        if (json == null || json.isEmpty()) {
            throw new IllegalArgumentException("invalid program json data");
        }

        mContext = context;
        try {
            Gson gson = new Gson();
            mProgramObject = gson.fromJson(json, ProgramObject.class);
            if (mProgramObject != null) {
                Log.d("AJA_DEBUG", "Program constructed");
                Log.d("AJA_DEBUG", "json : " + gson.toJson(mProgramObject, ProgramObject.class));
            } else {
                Log.d("AJA_DEBUG", "Program construction fail");
            }
        } catch (Exception e) {
            Log.d("AJA_DEBUG", "Program construct exception " + e.toString());
        }
        // Covers both a caught parse exception and Gson returning null, for example for
        // whitespace-only input.
        if (mProgramObject == null) {
            mProgramObject = new ProgramObject();
        }
    }

    String getJson() {
        Gson gson = new Gson();
        return gson.toJson(mProgramObject, ProgramObject.class);
    }

    public void setId(String id) {
        mProgramObject.mId = id;
    }

    public String getId() {
        return mProgramObject.mId;
    }

    /**
     * Null or empty input is ignored and the previous value is kept. Other values are lower-cased,
     * so "MyProvider" is stored as "myprovider".
     */
    public void setProviderId(String providerId) {
        if (providerId == null || providerId.isEmpty()) {
            return;
        }
        mProgramObject.mProviderId = providerId.toLowerCase();
    }

    public void setGroupId(String groupId) {
        mProgramObject.mGroupId = groupId;
    }

    public void setTitle(String title) {
        mProgramObject.mTitle = "program.string.raw_data://" + title;
    }

    public void setDescription(String description) {
        mProgramObject.mDescription = description;
    }

    /**
     * Only the end offset changes; the start offset stays 0. Tasks already added keep the offset
     * they copied earlier.
     */
    public void setDurationInDay(int duration) {
        mProgramObject.mPeriodObject.mEndTimeOffset = duration;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    void setSubscribed(boolean subscribed) {
        mIsSubscribed = subscribed;
    }

    /**
     * Changes the Schedule's own TaskObject and stores that same reference, so later changes to
     * the schedule also show in this program. A daily schedule is forced to span 1 and repetition
     * 1. Any other schedule with repetition 0 throws, and nothing is added.
     */
    public void addSchedule(Schedule schedule) {
        Schedule.TaskObject taskObject = schedule.mScheduleObject;
        taskObject.mPeriodObject.mEndTimeOffset = mProgramObject.mPeriodObject.mEndTimeOffset;
        if (schedule.isDaily()) {
            taskObject.mFrequencyObject.mSpan = 1;
            taskObject.mFrequencyObject.mRepetitionCount = 1;
        }
        if (taskObject.mFrequencyObject.mRepetitionCount == 0) {
            throw new IllegalArgumentException("Schedule repetition count cannot be 0");
        }
        mProgramObject.mTaskObjectList.add(taskObject);
    }

    /**
     * Reads the program JSON stored by the provider, not the in-memory task list, so ids from
     * addSchedule calls that were never stored are absent. Returns null when the query gives no
     * cursor or no row, and uses only the first matching row.
     */
    public ArrayList<String> getScheduleIds() {
        ArrayList<String> list = new ArrayList<>();

        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        String selection = "program_id = ? AND package_name = ? ";
        String[] selectionArgs = {mProgramObject.mId, mContext.getPackageName()};
        Cursor cursor = resolver.query(ProgramContract.ProgramInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, "program null result");
            return null;
        }
        if (cursor.moveToFirst() == false) {
            cursor.close();
            Log.e(TAG, "program empty result");
            return null;
        }

        // The "data" column holds the same JSON shape that getJson produces.
        String json = cursor.getString(cursor.getColumnIndex("data"));
        cursor.close();

        Gson gson = new Gson();
        ProgramObject programObject = null;
        programObject = gson.fromJson(json, ProgramObject.class);

        ArrayList<Schedule.TaskObject> taskObjectList = programObject.mTaskObjectList;
        for (Schedule.TaskObject taskObject : taskObjectList) {
            list.add(taskObject.mId);
        }

        return list;
    }

    /**
     * Returns the most recent instance of the schedule whose planned day is on or before today, or
     * null when there is no session or no match. The days are compared as UTC calendar days,
     * because 'unixepoch' has no 'localtime' modifier.
     */
    public Schedule getSchedule(String scheduleId) {
        Schedule schedule = null;

        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            // Only the session id and schedule id are bound. The current time is concatenated into
            // the SQL, and days are compared as 'YYYY-MM-DD' strings.
            String selection = "session_id = ? AND schedule_id =? AND  strftime('%Y-%m-%d',"
                    + "time/1000,'unixepoch') <= strftime('%Y-%m-%d'," + System.currentTimeMillis() + "/1000,'unixepoch')";
            String[] selectionArgs = {currentSessionId, scheduleId};

            // Sorting by "time desc" puts the latest planned instance first, so element 0 is the
            // one returned.
            ArrayList<Schedule> list = getScheduleList(selection, selectionArgs, "time desc");
            if (list != null && !list.isEmpty()) {
                schedule = list.get(0);
                Log.d(TAG, "setScheduleState schedule state : " + schedule.getState().getValue());
            }
        }

        return schedule;
    }

    /**
     * Matches rows whose planned time falls on the same UTC day as date. For example, with day
     * length 86,400,000 ms, times 90,000,000 and 100,000,000 both fall on day 1 and match. Returns
     * null when there is no current session.
     */
    public ArrayList<Schedule> getSchedulesAt(Date date) {
        ArrayList<Schedule> list = null;

        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            String selection = "session_id = ? AND  strftime('%Y-%m-%d',"
                    + "time/1000,'unixepoch') = strftime('%Y-%m-%d'," + date.getTime() + "/1000,'unixepoch')";
            String[] selectionArgs = {currentSessionId};

            list = getScheduleList(selection, selectionArgs, null);
        }

        return list;
    }

    /**
     * Returns every row updated at or after updatedTime, inclusive. One schedule id can appear
     * more than once, once per planned instance.
     */
    public ArrayList<Schedule> getStateUpdatedSchedulesFrom(long updatedTime) {
        ArrayList<Schedule> list = null;

        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            String selection = "session_id = ? AND state_update_time >=? ";
            String[] selectionArgs = {currentSessionId, String.valueOf(updatedTime)};
            list = getScheduleList(selection, selectionArgs, null);
        }

        return list;
    }

    /**
     * Keeps only the most recently updated row per schedule id. Rows arrive newest first, so the
     * first one seen for an id wins: A@500, B@400, A@300 gives A@500, B@400. rawList is never null
     * because getScheduleList always returns a list.
     */
    public ArrayList<Schedule> getLatestStateChangedSchedulesFrom(long updatedTime) {
        ArrayList<Schedule> list = null;

        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            String selection = "session_id =? AND state_update_time >=? ";
            String[] selectionArgs = {currentSessionId, String.valueOf(updatedTime)};
            String orderBy = "state_update_time DESC";
            ArrayList<Schedule> rawList = getScheduleList(selection, selectionArgs, orderBy);

            list = new ArrayList<>();
            // Used as a set of ids already taken. Only the key is checked.
            HashMap<String, String> duplicationFilterMap = new HashMap<>();
            for (Schedule schedule : rawList) {
                if (duplicationFilterMap.containsKey(schedule.getId()) == false) {
                    list.add(schedule);
                    duplicationFilterMap.put(schedule.getId(), schedule.getId());
                }
            }
            duplicationFilterMap.clear();
            rawList.clear();
        }
        return list;
    }

    public ArrayList<Schedule> getStateUpdatedSchedulesFrom(long updatedTime, Schedule.ScheduleState state) {
        ArrayList<Schedule> list = null;
        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            String selection = "session_id = ? AND state_update_time >=? AND state =? ";
            // The state is bound as the text of its numeric value.
            String[] selectionArgs = {currentSessionId, String.valueOf(updatedTime), String.valueOf(state.getValue())};
            list = getScheduleList(selection, selectionArgs, null);
        }
        return list;
    }

    /**
     * Same filter as the previous overload, narrowed to one schedule id.
     */
    public ArrayList<Schedule> getStateUpdatedSchedulesFrom(long updatedTime, String scheduleId, Schedule.ScheduleState state) {
        ArrayList<Schedule> list = null;
        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            String selection = "session_id = ? AND state_update_time >=? AND state =? AND schedule_id =? ";
            String[] selectionArgs = {currentSessionId, String.valueOf(updatedTime), String.valueOf(state.getValue()), scheduleId};
            list = getScheduleList(selection, selectionArgs, null);
        }
        return list;
    }

    /**
     * Updates the rows of the current session that have this schedule id and fall on the same UTC
     * day as plannedTime. It records the new state, the current time and a fixed updater code.
     * With no session it does nothing, and an update that changes zero rows is only logged, never
     * thrown.
     */
    public void setScheduleState(String scheduleId, Date plannedTime, Schedule.ScheduleState state) {
        String currentSessionId = getCurrentSessionId();
        if (currentSessionId != null) {
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver == null) {
                throw new IllegalStateException("context is invalid. - contentResolver is null");
            }

            String scheduleSelection = "session_id = ? AND schedule_id = ? AND "
                    + " strftime('%Y-%m-%d',"
                    + "time/1000,'unixepoch') = strftime('%Y-%m-%d'," + plannedTime.getTime() + "/1000,'unixepoch')";
            String[] scheduleSelectionArgs = {currentSessionId, scheduleId};

            Log.d(TAG, "setScheduleState current session id : " + currentSessionId);
            Log.d(TAG, "setScheduleState schedule id : " + scheduleId);
            Log.d(TAG, "setScheduleState schedule state : " + state.getValue());

            ContentValues values = new ContentValues();
            values.put("state", state.getValue());
            // The schedule queries filter and sort by this timestamp, so it is what makes the
            // change visible to getStateUpdatedSchedulesFrom.
            values.put("state_update_time", System.currentTimeMillis());
            values.put("state_update_by", 300);
            int result = resolver.update(ProgramContract.ScheduleInfo.CONTENT_URI, values, scheduleSelection, scheduleSelectionArgs);
            if (result == 0) { //failure
                Log.d(TAG, "setScheduleState update fail");
            }

            Log.d(TAG, "setScheduleState end");
        }
    }

    public void setAuthorDisplayName(String displayName) {
        mProgramObject.mAuthorObject.mDistplayName = displayName;
    }

    public void setAuthorImageUrl(String imageUrl) {
        mProgramObject.mAuthorObject.mImage = imageUrl;
    }

    public void setCategoryId(String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) {
            return;
        }
        mProgramObject.mCategoryId = categoryId.toLowerCase();
    }

    /**
     * Uses the same program-row lookup as getScheduleIds but reads current_session_id. It returns
     * null when no row matches, and every schedule method then returns null or does nothing. Each
     * schedule call therefore runs this extra query first.
     */
    private String getCurrentSessionId() {
        String currentSessionId = null;
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        String selection = "program_id = ? AND package_name = ? ";
        String[] selectionArgs = {mProgramObject.mId, mContext.getPackageName()};
        Cursor cursor = resolver.query(ProgramContract.ProgramInfo.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, "program null result");
            return null;
        }
        if (cursor.moveToFirst() == false) {
            cursor.close();
            Log.e(TAG, "program empty result");
            return null;
        }

        currentSessionId = cursor.getString(cursor.getColumnIndex("current_session_id"));
        Log.d(TAG, "current session id : " + currentSessionId);
        cursor.close();

        return currentSessionId;
    }

    /**
     * Turns each schedule row into a Schedule in cursor order. A null cursor gives an empty list,
     * and an exception is logged and returns whatever rows were read before it, so the result is
     * never null. The state mapping has two outcomes: any value other than 300 becomes INCOMPLETE.
     */
    private ArrayList<Schedule> getScheduleList(String selection, String[] selectionArgs, String orderBy) {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        Cursor cursor = null;
        ArrayList<Schedule> list = new ArrayList<>();

        try {
            cursor = contentResolver.query(ProgramContract.ScheduleInfo.CONTENT_URI, null, selection, selectionArgs, orderBy);
            if (cursor == null) {
                Log.d(TAG, "getScheduleList null result");
                return list;
            }

            while (cursor.moveToNext()) {
                Schedule schedule = new Schedule();
                String scheduleId = cursor.getString(cursor.getColumnIndex("schedule_id"));
                schedule.setId(scheduleId);
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                // a stored state of 300 marks a completed schedule
                schedule.setState((state == 300) ? Schedule.ScheduleState.COMPLETE : Schedule.ScheduleState.INCOMPLETE);

                long updatedTime = cursor.getLong(cursor.getColumnIndex("state_update_time"));
                schedule.setStateUpdatedTime(updatedTime);
                long plannedTime = cursor.getLong(cursor.getColumnIndex("time"));
                schedule.setPlannedTime(plannedTime);
                list.add(schedule);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Closing in finally releases the cursor on the early return and on a caught exception
            // as well.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Sends the query text as the selection to the raw-query URI. Rows are mapped the same way as
     * in getScheduleList, but only the first row seen for each schedule id is kept, in cursor
     * order. Like getScheduleList, it returns a possibly partial, never-null list when an error
     * occurs.
     */
    private ArrayList<Schedule> getScheduleListFromRawQuery(String RawQuery, String[] selectionArgs) {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        Cursor cursor = null;
        ArrayList<Schedule> list = new ArrayList<>();
        ArrayList<String> tmpScheduleIdList = new ArrayList<>();

        try {
            cursor = contentResolver.query(ProgramContract.ScheduleInfo.CONTENT_URI_RAW_QUERY, null, RawQuery, selectionArgs, null);
            if (cursor == null) {
                Log.d(TAG, "getScheduleListFromRawQuery null result");
                return list;
            }

            while (cursor.moveToNext()) {
                String scheduleId = cursor.getString(cursor.getColumnIndex("schedule_id"));
                // The list lookup is linear, so deduplication grows with the square of the row
                // count.
                if (tmpScheduleIdList.contains(scheduleId) == false) {
                    Schedule schedule = new Schedule();
                    schedule.setId(scheduleId);

                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    schedule.setState((state == 300) ? Schedule.ScheduleState.COMPLETE : Schedule.ScheduleState.INCOMPLETE);

                    long updatedTime = cursor.getLong(cursor.getColumnIndex("state_update_time"));
                    schedule.setStateUpdatedTime(updatedTime);
                    long plannedTime = cursor.getLong(cursor.getColumnIndex("time"));
                    schedule.setPlannedTime(plannedTime);

                    tmpScheduleIdList.add(scheduleId);
                    list.add(schedule);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
