package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event alert for the watch: the event id, the alert's notification id and the event as vCalendar.
 */
public class ActionInd extends SendMessage {
    private final long mEventId;
    private final int mNotifyId;
    private final String mVCalendar;

    public ActionInd(long eventId, int notifyId, String vCalendar) {
        super("calendar-action-ind");
        mEventId = eventId;
        mNotifyId = notifyId;
        mVCalendar = vCalendar;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        obj.put("eventId", mEventId);
        obj.put("notifyId", mNotifyId);
        obj.put("vcs", mVCalendar);
    }
}
