/*
 * Reads the watch's request for the events in a window, with caps on how many timed and all-day
 * events to return.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch asks for the events of a window:
 * {"startTime":ms, "endTime":ms, "maxEventCnt":n, "maxAlldayEventCnt":n, "reminder":"true"|"false"}.
 */
public class ListWithOptionReq extends ReceiveMessage {
    private long mStartTime;
    private long mEndTime;
    private int mMaxEventCnt;
    private int mMaxAlldayEventCnt;
    private String mReminder;

    @Override
    protected void read(JSONObject obj) throws JSONException {
        // All four numeric fields are required; a missing one makes fromJSON throw JSONException
        // before reminder is read.
        mStartTime = obj.getLong("startTime");
        mEndTime = obj.getLong("endTime");
        mMaxEventCnt = obj.getInt("maxEventCnt");
        mMaxAlldayEventCnt = obj.getInt("maxAlldayEventCnt");
        // Kept as the text that was sent, not as a boolean; when absent it is "false".
        mReminder = obj.optString("reminder", "false");
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getMaxEventCnt() {
        return mMaxEventCnt;
    }

    public int getMaxAlldayEventCnt() {
        return mMaxAlldayEventCnt;
    }

    public String getReminder() {
        return mReminder;
    }
}
