/*
 * Reads the watch's new date window; both bounds are required, so a missing one makes fromJSON
 * throw JSONException.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch moved its window: {"startTime":ms, "endTime":ms}.
 */
public class DateChangedReq extends ReceiveMessage {
    private long mStartTime;
    private long mEndTime;

    @Override
    protected void read(JSONObject obj) throws JSONException {
        // org.json's getLong also accepts a numeric string.
        mStartTime = obj.getLong("startTime");
        mEndTime = obj.getLong("endTime");
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
