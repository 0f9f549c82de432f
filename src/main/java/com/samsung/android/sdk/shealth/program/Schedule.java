/*
 * Models one scheduled task of a program: a Gson-serializable TaskObject tree holding id, period,
 * frequency and targets, plus local state such as completion, planned time and state update time.
 * The frequency setters write a span in days and a repetition count into the shared
 * FrequencyObject. setTitle stores the title as a URI string inside the first target's related
 * content, and getTitle parses that URI back. The nested static classes mirror the JSON fields
 * named by their SerializedName annotations.
 */
package com.samsung.android.sdk.shealth.program;

import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public final class Schedule {

    /**
     * Maps each state to a numeric code: INCOMPLETE is 200, COMPLETE is 300.
     */
    public enum ScheduleState {

        INCOMPLETE(200),
        COMPLETE(300);

        private int mValue;

        private ScheduleState(int value) {
            this.mValue = value;
        }

        int getValue() {
            return this.mValue;
        }

        /**
         * Returns the constant whose code equals value by a linear search; an unknown code such as
         * 250 returns null.
         */
        static ScheduleState setValue(int value) {
            ScheduleState[] array = ScheduleState.values();
            for (ScheduleState item : array) {
                if (item.getValue() == value) {
                    return item;
                }
            }

            return null;
        }
    }

    /* package */ TaskObject mScheduleObject;
    private boolean mIsDaily = false;
    /**
     * New schedules start INCOMPLETE; only the package-private setState changes this.
     */
    private ScheduleState mState = ScheduleState.INCOMPLETE;
    private long mPlannedTime;
    private long mUpdatedTime;
    private String CONTENT_STRING_RAW_PREFIX = "program.string.raw_data";
    private String LOG_TAG = "ProgramSDK";

    public Schedule() {
        mScheduleObject = new TaskObject();
    }

    /* package */ Schedule(TaskObject taskObject) {
        mScheduleObject = taskObject;
    }

    public void setId(String id) {
        mScheduleObject.mId = id;
    }

    /**
     * Throws instead of returning null when no task object is set.
     */
    public String getId() {
        if (mScheduleObject != null) {
            return mScheduleObject.mId;
        } else {
            throw new IllegalArgumentException("mScheduleObject is null");
        }


    }

    public void setDaily(boolean bDaily) {
        mIsDaily = bDaily;
    }

    public boolean isDaily() {
        return mIsDaily;
    }

    /* package */ void setState(ScheduleState state) {
        mState = state;
    }

    public ScheduleState getState() {
        return mState;
    }

    /* package */ void setPlannedTime(long time) {
        mPlannedTime = time;
    }

    /**
     * The planned time is treated as epoch milliseconds; an unset time gives a Date at epoch 0.
     */
    public Date getPlannedDate() {
        return new Date(mPlannedTime);
    }

    /* package */ void setStateUpdatedTime(long time) {
        mUpdatedTime = time;
    }

    public long getStateUpdatedTime() {
        return mUpdatedTime;
    }

    /**
     * Sets a 7-day span, so count is the number of repetitions per week.
     */
    public void setWeeklyRepetitionCount(int count) {
        mScheduleObject.mFrequencyObject.mSpan = 7;
        mScheduleObject.mFrequencyObject.mRepetitionCount = count;
    }

    public void setMonthlyRepetitionCount(int count) {
        mScheduleObject.mFrequencyObject.mSpan = 30;
        mScheduleObject.mFrequencyObject.mRepetitionCount = count;
    }

    public void setYearlyRepetitionCount(int count) {
        mScheduleObject.mFrequencyObject.mSpan = 365;
        mScheduleObject.mFrequencyObject.mRepetitionCount = count;
    }

    /**
     * Sets count times within a span of dayOfTimes days, e.g. (3, 7) gives span 7 and count 3.
     * When times exceeds dayOfTimes, as with (8, 7), it only logs and leaves the frequency
     * unchanged; equal values are accepted.
     */
    public void setNumberOfTimes(int times, int dayOfTimes) {
        if (times > dayOfTimes) {
            Log.i(LOG_TAG, "setNumberOfTimes() failed, times(" + times + ") cannot bigger than day(" + dayOfTimes + ")");
        } else {
            mScheduleObject.mFrequencyObject.mSpan = dayOfTimes;
            mScheduleObject.mFrequencyObject.mRepetitionCount = times;
        }
    }

    /**
     * Only the first call adds a target; once the target list is not empty, later calls change
     * nothing. The target's related content holds the title as a CONTENT_STRING_RAW_PREFIX URI,
     * the form getTitle reads back.
     */
    public void setTitle(String title) {
        Log.i(LOG_TAG, "setTitle : " + title);
        String contentTitle = CONTENT_STRING_RAW_PREFIX +"://" + title;
        String contentId = "content.target." + getId();

        if (mScheduleObject.mTargetObjectList.isEmpty()) {
            Schedule.TargetObject target = new Schedule.TargetObject();
            target.mPriority = 1;
            target.mType = "check";
            target.mValue = 1;

            Schedule.RelatedContentObject contentObj = new Schedule.RelatedContentObject();
            contentObj.mValue = contentTitle;
            contentObj.mType = "target";
            target.mRelatedContentObjectList.add(contentObj);

            mScheduleObject.mTargetObjectList.add(target);

            Program.ContentObject object = new Program.ContentObject();
            object.mId = contentId;
            object.mType = "target";
            object.mTitle = contentTitle;
            mScheduleObject.mRelatedContentObjectList.add(contentObj);
        }
    }

    public String getTitle() {
        Log.i(LOG_TAG, "getTitle() for "+mScheduleObject.mId);
        String title = "";
        if (!mScheduleObject.mTargetObjectList.isEmpty()) {
            Schedule.TargetObject target = mScheduleObject.mTargetObjectList.get(0);

            if (target != null) {
                Schedule.RelatedContentObject contentObj = target.mRelatedContentObjectList.get(0);



                if (contentObj != null) {
                    Uri uri = Uri.parse(contentObj.mValue);

                    Log.i(LOG_TAG, "uri scheme : " + uri.getScheme());
                    Log.i(LOG_TAG, "uri host : " + uri.getHost());

                    String scheme = uri.getScheme();
                    String host = null;
                    if (scheme != null) {
                        host = uri.getHost();
                        if (scheme.equals(CONTENT_STRING_RAW_PREFIX)) {
                            title = host;
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "contentObject is null");
                }
            } else {
                Log.e(LOG_TAG, "target is null");
            }
        } else {
            Log.e(LOG_TAG, "mTargetObjectList is empty");
        }

        return title;
    }

    /**
     * True only in the COMPLETE state.
     */
    public boolean isCompleted() {
        if (mState == ScheduleState.COMPLETE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Root of the serialized task; the constructor creates every nested object and list, so
     * setters can write into them without null checks.
     */
    static class TaskObject {

        @SerializedName("id")
        public String mId = "";                          // Id of task object

        @SerializedName("related_tracker_id")
        public String mRelatedTrackerId = "tracker.check";  // Related tracker id

        @SerializedName("completed")
        public boolean mCompleted = false;                  // Completed

        @SerializedName("period")
        public Program.PeriodObject mPeriodObject = null;

        @SerializedName("frequency")
        public FrequencyObject mFrequencyObject = null;

        @SerializedName("target")
        public ArrayList<TargetObject> mTargetObjectList = null;

        @SerializedName("related_content_id")
        public ArrayList<RelatedContentObject> mRelatedContentObjectList = null;

        /* package */ TaskObject() {
            mPeriodObject = new Program.PeriodObject();
            // Anchors the task's period to the program's start time.
            mPeriodObject.mBaseTimeType = "start_time";
            mFrequencyObject = new FrequencyObject();
            mTargetObjectList = new ArrayList<TargetObject>();
            mRelatedContentObjectList = new ArrayList<RelatedContentObject>();
        }
    }

    /**
     * A span in days and how often the task repeats within it, as set by the Schedule frequency
     * setters.
     */
    static class FrequencyObject {

        @SerializedName("span")
        public long mSpan = 0;                      // Span

        @SerializedName("repetition_count")
        public long mRepetitionCount = 0;            // Repetition Count

        @SerializedName("repetition_days")
        public long mRepetitionDays = 0;             // Repetition Days

        @SerializedName("repetition_days_flexibility")
        public String mRepetitionDaysFlexibility = "no";    // Repetition Days Flexibility
    }

    /**
     * One goal of the task; setTitle adds a "check" target with value 1 whose related content
     * holds the title.
     */
    static class TargetObject {

        @SerializedName("priority")
        public int mPriority = 1;                   // Priority

        @SerializedName("type")
        public String mType = "";                   // Type

        @SerializedName("value")
        public int mValue = 1;                      // Value

        @SerializedName("related_content_id")
        public ArrayList<RelatedContentObject> mRelatedContentObjectList = null;

        @SerializedName("extra")
        private TargetExtraObject mExtraObject = null;

        /* package */ TargetObject() {
            mRelatedContentObjectList = new ArrayList<RelatedContentObject>();
        }
    }

    /**
     * Optional pace data for a target, created with an empty pace element list.
     */
    static class TargetExtraObject {

        @SerializedName("pace")
        private Schedule.PaceObject mPace = null;

        TargetExtraObject() {
            mPace = new Schedule.PaceObject();
        }

        Schedule.PaceObject getPace() {
            return mPace;
        }
    }

    static class PaceObject {

        @SerializedName("id")
        private int mId = 0;

        @SerializedName("goal_type")
        private int mGoalType = 0;

        @SerializedName("time")
        private long mTime = 0;

        @SerializedName("distance")
        private long mDistance = 0;

        @SerializedName("pace_element")
        private ArrayList<Schedule.PaceElementObject> mPaceElementList = null;

        PaceObject() {
            mPaceElementList = new ArrayList<Schedule.PaceElementObject>();
        }
    }


    static class PaceElementObject {

        @SerializedName("id")
        private int mId = 0;

        @SerializedName("phase")
        private int mPhase = 0;

        @SerializedName("activity_type")
        private int mActivityType = 0;

        @SerializedName("time")
        private long mTime = 0;

        @SerializedName("distance")
        private long mDistance = 0;

    }


    /**
     * A typed string value; for a title target the type is "target" and the value is the title
     * URI.
     */
    static class RelatedContentObject {

        @SerializedName("type")
        private String mType = "";

        @SerializedName("value")
        private String mValue = "";
    }
}
