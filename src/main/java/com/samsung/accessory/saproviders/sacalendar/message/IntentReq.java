/*
 * Reads which event the watch wants opened on the phone, with optional times.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch asks to open an event on the phone: {"eventId":id, "startTime":ms, "endTime":ms}.
 */
public class IntentReq extends ReceiveMessage {
    private long mEventId;
    private long mStartTime;
    private long mEndTime;

    @Override
    protected void read(JSONObject obj) throws JSONException {
        // Only eventId is required. Absent or non-numeric times become 0, so callers must treat 0
        // as not given.
        mEventId = obj.getLong("eventId");
        mStartTime = obj.optLong("startTime", 0);
        mEndTime = obj.optLong("endTime", 0);
    }

    public long getEventId() {
        return mEventId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
