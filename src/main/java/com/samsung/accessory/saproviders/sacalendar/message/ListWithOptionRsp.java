/*
 * Builds the success reply to a window request. It holds the event count and the events rendered
 * through UpdateInd.toArray under a text size limit.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The events of the window the watch asked for, each as vCalendar.
 */
public class ListWithOptionRsp extends SendMessage {
    private final List<GearEventModel> mEvents;
    private final int mMaxTextSize;

    public ListWithOptionRsp(List<GearEventModel> events, int maxTextSize) {
        super("calendar-listwithoption-rsp");
        mEvents = events;
        mMaxTextSize = maxTextSize;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        // Always success; the count comes from the list given to the constructor, which is held by
        // reference.
        obj.put("result", "success");
        obj.put("count", mEvents.size());
        obj.put("events", UpdateInd.toArray(mEvents, mMaxTextSize));
    }
}
