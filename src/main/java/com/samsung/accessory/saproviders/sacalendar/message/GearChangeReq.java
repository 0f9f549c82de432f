/*
 * Parses the watch's list of changed events, turning each element into a ReceivedEventModel.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import com.samsung.accessory.saproviders.sacalendar.model.ReceivedEventModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Events the watch created, changed or deleted: {"events":[ReceivedEventModel JSON, ...]}.
 */
public class GearChangeReq extends ReceiveMessage {
    private final List<ReceivedEventModel> mEvents = new ArrayList<>();

    @Override
    protected void read(JSONObject obj) throws JSONException {
        // Cleared first, so reading a second message into the same object doesn't keep the events
        // of the first.
        mEvents.clear();
        // A missing events key yields an empty list; an element that is not an object makes
        // getJSONObject throw.
        JSONArray events = obj.optJSONArray("events");
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                mEvents.add(ReceivedEventModel.fromJSON(events.getJSONObject(i)));
            }
        }
    }

    public List<ReceivedEventModel> getEvents() {
        return mEvents;
    }
}
