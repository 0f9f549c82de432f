/*
 * A Serializable message whose field names double as its JSON keys, so renaming a field changes
 * the wire format. The outer object holds type, feature, result, timestamp and an optional
 * ActionMessageData. That data carries either a request (AMDMessageInfo) or an array of day
 * summaries (AMDSummaryData), each of which nests small per-metric objects. Boxed Integer and Long
 * fields stay null when their key is absent, while primitive fields fall back to 0.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;

/**
 * An action message between the watch and the health app ("com.samsung.health.REQ_ACTION_MESSAGE"
 * and "...RES_ACTION_MESSAGE"), exchanged as JSON through Gson: its type, feature
 * ("notification", "storeLink", "tileViewer", "launchSamsungHealth"), result and data. For the
 * tile viewer the data carries the day's summary shown by WearableSummaryActivity.
 */
public class ActionMessage implements Serializable {
    private String action_message_type;
    private String action_message_feature;
    /**
     * There is a setter but no getter; the value is read only by toString.
     */
    private String action_message_result;
    private ActionMessageData data;
    private long timeStamp;

    public String getAction_message_type() {
        return action_message_type;
    }

    public void setAction_message_type(String type) {
        action_message_type = type;
    }

    public String getAction_message_feature() {
        return action_message_feature;
    }

    public void setAction_message_feature(String feature) {
        action_message_feature = feature;
    }

    public void setAction_message_result(String result) {
        action_message_result = result;
    }

    public ActionMessageData getData() {
        return data;
    }

    public void setData(ActionMessageData data) {
        this.data = data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Logs only whether data is present, never its contents, so summaries stay out of the log.
        return "ActionMessage{type=" + action_message_type + ", feature=" + action_message_feature
                + ", result=" + action_message_result + ", hasData=" + (data != null) + "}";
    }

    /** What is asked (message_info) or answered (summary_data). */
    public static class ActionMessageData implements Serializable {
        public AMDMessageInfo message_info;
        /**
         * An array rather than a list, and null when the key is absent, so check it before
         * iterating.
         */
        public AMDSummaryData[] summary_data;

        /**
         * summary_data is left null here; it is set only when an answer is read back from JSON.
         */
        public ActionMessageData(AMDMessageInfo messageInfo) {
            message_info = messageInfo;
        }
    }

    /** A request: what to do, a time-out in milliseconds and an optional argument. */
    public static class AMDMessageInfo implements Serializable {
        public String request;
        public int timeout;
        public String extra;

        public AMDMessageInfo(String request, int timeout, String extra) {
            this.request = request;
            this.timeout = timeout;
            this.extra = extra;
        }
    }

    /** One day's summary from the watch. */
    public static class AMDSummaryData implements Serializable {
        public String id;
        public long time;
        /**
         * Boxed so that "not sent" (null) differs from 0; unboxing without a null check throws
         * NullPointerException.
         */
        public Integer sum_calorie;
        public AMDSummaryDataSteps steps;
        public AMDSummaryDataFloor floor;
        public Integer hrm_last_value;
        public Long sleep_duration;
        public AMDSummaryDataWater water;
        public AMDSummaryDataCaffeine caffeine;
        /**
         * May be null or empty; each entry describes one workout.
         */
        public AMDSummaryDataExerciseResult[] exercise_results;
        public AMDSummaryDataUnits units;

        public String getId() {
            return id;
        }
    }

    public static class AMDSummaryDataSteps implements Serializable {
        public Integer steps;
        public Integer goal;
    }

    public static class AMDSummaryDataFloor implements Serializable {
        public Integer floors;
        public Integer goal;
    }

    public static class AMDSummaryDataWater implements Serializable {
        public Integer water_value;
        public Integer goal;
    }

    public static class AMDSummaryDataCaffeine implements Serializable {
        public Integer caffeine_value;
        public Integer goal;
    }

    public static class AMDSummaryDataUnits implements Serializable {
        public String distance_unit;
    }

    /** One workout of the day. */
    public static class AMDSummaryDataExerciseResult implements Serializable {
        public String id;
        public float distance;
        public int exercise_type;
        public long start_time;
        public long end_time;
        /**
         * Boxed unlike start_time and end_time, so this may be null while the times are always
         * set.
         */
        public Long time_offset;
        public int count;
        public float calorie;
    }
}
