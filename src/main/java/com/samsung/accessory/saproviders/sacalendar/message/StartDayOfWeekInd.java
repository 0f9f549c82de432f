package com.samsung.accessory.saproviders.sacalendar.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first day of the week (Calendar.SUNDAY = 1 ...) the phone calendar uses.
 */
public class StartDayOfWeekInd extends SendMessage {
    private final String mFirstDayOfWeek;

    public StartDayOfWeekInd(String firstDayOfWeek) {
        super("calendar-firstdayofweek-ind");
        mFirstDayOfWeek = firstDayOfWeek;
    }

    @Override
    protected void fillJSON(JSONObject obj) throws JSONException {
        obj.put("firstdayofweek", mFirstDayOfWeek);
    }
}
