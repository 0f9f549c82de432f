package com.samsung.accessory.saproviders.sacalendar.message;

import android.content.Context;

import com.samsung.accessory.saproviders.sacalendar.utils.CalendarPrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

/**
 * The calendar's home time zone setting: whether it is on and which zone (the phone's own when
 * none is set).
 */
public class TimezoneInd extends SendMessage {
    private final boolean mEnabled;
    private final String mTimezone;

    public TimezoneInd(Context context) {
        this("calendar-home-timezone-ind", context);
    }

    protected TimezoneInd(String msgId, Context context) {
        super(msgId);
        mEnabled = CalendarPrefsUtils.getPreference(context, "preferences_home_tz_enabled", false);
        mTimezone = CalendarPrefsUtils.getPreference(context, "preferences_home_tz",
                TimeZone.getDefault().getID());
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        obj.put("enabled", mEnabled);
        obj.put("timezone", mTimezone);
    }
}
