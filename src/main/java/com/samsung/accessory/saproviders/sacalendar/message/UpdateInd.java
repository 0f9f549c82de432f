/*
 * Builds the "calendar-update-ind" message that reports changes to the watch. fillJSON writes the
 * sequence number, then an "added" array with one vCalendar string per added model, each made by
 * VCalComposer and capped at mMaxTextSize, then a "deleted" array of small id objects. The
 * constructor keeps the given lists themselves, so any change made to them before fillJSON runs
 * shows up in the JSON.
 */
package com.samsung.accessory.saproviders.sacalendar.message;

import com.samsung.accessory.saproviders.sacalendar.model.GearEventModel;
import com.samsung.accessory.saproviders.sacalendar.vcalendar.VCalComposer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The changes since the last snapshot: events added (as vCalendar) and the ids of events gone,
 * with the new sequence number.
 */
public class UpdateInd extends SendMessage {
    private final List<GearEventModel> mAdded;
    private final List<GearEventModel> mDeleted;
    private final long mSequence;
    private final int mMaxTextSize;

    public UpdateInd(List<GearEventModel> added, List<GearEventModel> deleted, long sequence, int maxTextSize) {
        super("calendar-update-ind");
        mAdded = added;
        mDeleted = deleted;
        mSequence = sequence;
        mMaxTextSize = maxTextSize;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        obj.put("sequence", mSequence);
        // Both keys are always written; an empty added list gives "added":[] rather than leaving
        // the key out.
        obj.put("added", toArray(mAdded, mMaxTextSize));
        JSONArray deleted = new JSONArray();
        // A deleted entry carries only id, instanceStart and changed, not the event columns. For
        // example, one recurring event with two removed instances gives two objects with the same
        // id and different instanceStart.
        for (GearEventModel model : mDeleted) {
            JSONObject item = new JSONObject();
            item.put("id", model.mId);
            item.put("instanceStart", model.mInstanceStart);
            item.put("changed", model.mChanged);
            deleted.put(item);
        }
        obj.put("deleted", deleted);
    }

    /**
     * Static and package-private, so code in this package can build a vCalendar array without an
     * UpdateInd. The array keeps the list's order, and each model is capped at the same
     * maxTextSize.
     */
    static JSONArray toArray(List<GearEventModel> events, int maxTextSize) {
        JSONArray array = new JSONArray();
        for (GearEventModel model : events) {
            array.put(VCalComposer.createVCal(model, maxTextSize));
        }
        return array;
    }
}
