/*
 * Reads the watch's alert action request. The event id, notification id and action are required;
 * isEvent defaults to true when absent.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user acted on an alert on the watch:
 * {"eventId":id, "notifyId":n, "isEvent":true, "action":"dismiss"|"snooze"}.
 */
public class AlertActionReq extends ReceiveMessage {
    private long mEventId;
    private int mNotifyId;
    private boolean mIsEvent;
    private String mAction;

    @Override
    protected void read(JSONObject obj) throws JSONException {
        mEventId = obj.getLong("eventId");
        mNotifyId = obj.getInt("notifyId");
        // optBoolean also accepts the strings "true" and "false"; any other value falls back to
        // true.
        mIsEvent = obj.optBoolean("isEvent", true);
        mAction = obj.getString("action");
    }

    public long getEventId() {
        return mEventId;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public boolean isEvent() {
        return mIsEvent;
    }

    public String getMessageAction() {
        return mAction;
    }
}
