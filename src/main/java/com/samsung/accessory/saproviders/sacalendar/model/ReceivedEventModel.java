/*
 * Turns one event object sent by the watch into a model, copying each present key into both a
 * model field and mContentValues. An update can then write just the columns the watch sent. Keys
 * that are absent leave the field at its default and add no entry to mContentValues.
 * mIsRepeatEvent and mHasAlarm are derived after the copies, from the rule, the repeat flag and
 * the parsed reminder list.
 */
package com.samsung.accessory.saproviders.sacalendar.model;

import android.content.ContentValues;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the watch created, changed or deleted. mId is the phone's event id (-1 for an event
 * new on the watch); mContentValues holds the Events columns the watch sent.
 *
 * JSON form: {"id":12, "deleted":false, "title":..., "description":..., "location":...,
 * "dtstart":ms, "dtend":ms, "allDay":0|1, "timezone":..., "rrule":..., "duration":...,
 * "reminders":[{"minutes":15,"method":1}]}
 */
public class ReceivedEventModel extends EventBaseModel {
    /**
     * Set from the "deleted" key and false when the key is missing.
     */
    public boolean mDeletedFromGear = false;
    public boolean mIsRepeatEvent = false;
    /**
     * Holds only the columns whose keys appeared in the JSON. A missing key adds no entry here,
     * which is different from a null value.
     */
    public ContentValues mContentValues = new ContentValues();

    public static ReceivedEventModel fromJSON(JSONObject obj) throws JSONException {
        ReceivedEventModel model = new ReceivedEventModel();
        // A missing "id" gives -1, the value for an event that is new on the watch.
        model.mId = obj.optLong("id", -1L);
        model.mDeletedFromGear = obj.optBoolean("deleted", false);
        ContentValues cv = model.mContentValues;
        // Each column is guarded by has(), so getString runs only for keys that are present. A key
        // that is present but has a value of the wrong type still throws JSONException and ends
        // the whole parse.
        if (obj.has("title")) {
            model.mTitle = obj.getString("title");
            cv.put(CalendarContract.Events.TITLE, model.mTitle);
        }
        if (obj.has("description")) {
            model.mDescription = obj.getString("description");
            cv.put(CalendarContract.Events.DESCRIPTION, model.mDescription);
        }
        if (obj.has("location")) {
            model.mLocation = obj.getString("location");
            cv.put(CalendarContract.Events.EVENT_LOCATION, model.mLocation);
        }
        if (obj.has("dtstart")) {
            model.mStart = obj.getLong("dtstart");
            cv.put(CalendarContract.Events.DTSTART, model.mStart);
        }
        if (obj.has("dtend")) {
            model.mEnd = obj.getLong("dtend");
            cv.put(CalendarContract.Events.DTEND, model.mEnd);
        }
        if (obj.has("allDay")) {
            model.mAllDay = obj.getInt("allDay") != 0;
            cv.put(CalendarContract.Events.ALL_DAY, model.mAllDay ? 1 : 0);
        }
        if (obj.has("timezone")) {
            model.mTimezone = obj.getString("timezone");
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, model.mTimezone);
        }
        if (obj.has("rrule")) {
            model.mRrule = obj.getString("rrule");
            cv.put(CalendarContract.Events.RRULE, model.mRrule);
        }
        // The duration goes only into the content values; the model has no field for it.
        if (obj.has("duration")) {
            cv.put(CalendarContract.Events.DURATION, obj.getString("duration"));
        }
        // An event counts as repeating when it has a non-empty rrule or "repeat":true. For
        // example, no rrule plus "repeat":true gives true, while an "rrule" of "" and no flag
        // gives false.
        model.mIsRepeatEvent = !TextUtils.isEmpty(model.mRrule) || obj.optBoolean("repeat", false);
        // optJSONArray returns null when the key is missing or is not an array; no reminders are
        // added in that case.
        JSONArray reminders = obj.optJSONArray("reminders");
        if (reminders != null) {
            for (int i = 0; i < reminders.length(); i++) {
                JSONObject r = reminders.getJSONObject(i);
                // "minutes" is required, and getInt throws when it is missing. "method" defaults
                // to METHOD_ALERT, so {"minutes":15} becomes 15 minutes with the alert method.
                model.addReminderList(ReminderModel.valueOf(r.getInt("minutes"),
                        r.optInt("method", CalendarContract.Reminders.METHOD_ALERT)));
            }
        }
        // mHasAlarm is always derived from the parsed list, but HAS_ALARM is written only when the
        // "reminders" key exists. "reminders":[] writes 0, while leaving the key out writes
        // nothing.
        model.mHasAlarm = !model.mReminders.isEmpty();
        if (obj.has("reminders")) {
            cv.put(CalendarContract.Events.HAS_ALARM, model.mHasAlarm ? 1 : 0);
        }
        return model;
    }
}
