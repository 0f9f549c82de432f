/*
 * Holds the clock's time windows in order, plus an interval value stored for callers.
 * getCurTimeZoneId reads the current hour in the default time zone and returns the id of the first
 * window that contains it. The other lookups match windows by id.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimeZoneSet {
    public static final String TAG = TimeZoneSet.class.getSimpleName();
    private ArrayList<TimeZone> mTimeZoneList = null;
    /**
     * Zero until setInterval is called; nothing in this class reads it.
     */
    private int mInterval = 0;

    public TimeZoneSet() {
        if (mTimeZoneList == null) {
            mTimeZoneList = new ArrayList<TimeZone>();
        } else {
            mTimeZoneList.clear();
        }
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public int getInterval() {
        return mInterval;
    }

    public void addTimeZone(TimeZone timeZone) {
        mTimeZoneList.add(timeZone);
    }

    public ArrayList<TimeZone> getTimeZoneList() {
        return mTimeZoneList;
    }

    public int getTimeZoneListSize() {
        int timeZoneSetSize = 0;
        if (mTimeZoneList != null) {
            timeZoneSetSize = mTimeZoneList.size();
        }
        return timeZoneSetSize;
    }

    public TimeZone getTimeZone(String id) {
        for (TimeZone timeZone : mTimeZoneList) {
            if (timeZone.getId().equals(id)) {
                return timeZone;
            }
        }

        Log.e(TAG, "getTimeZone() - id : " + id);
        return null;
    }

    /**
     * "HH" yields a 24-hour value from 0 to 23 in the default time zone, e.g. 14 at 2:37 pm.
     */
    private int getCurHour() {
        long curTime = System.currentTimeMillis();
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        String strHour = hourFormat.format(new Date(curTime));
        int curHour = Integer.parseInt(strHour);
        return curHour;
    }

    /**
     * Windows are half-open: start "6" and end "18" match hours 6 to 17 but not 18. A window needs
     * start below end to match any hour, so one crossing midnight, such as 22 to 6, never matches.
     * When windows overlap, the earlier one wins. Non-numeric hours make parseInt throw.
     */
    public String getCurTimeZoneId() {
        int curHour = getCurHour();
        for (TimeZone timeZone : mTimeZoneList) {
            int startHour = Integer.parseInt(timeZone.getStartHour());
            int endHour = Integer.parseInt(timeZone.getEndHour());

            if ((startHour <= curHour) && (curHour < endHour)) {
                return timeZone.getId();
            }
        }

        Log.e(TAG, "getCurTimeZoneId() - curHour : " + curHour);
        return null;
    }

    /**
     * Returns the selected info of the first window with this id, or logs and returns null.
     */
    public String getSelectedTimeZoneInfo(String id) {
        for (TimeZone timeZone : mTimeZoneList) {
            if (timeZone.getId().equals(id)) {
                return timeZone.getSelectedTimeZoneInfo();
            }
        }

        Log.e(TAG, "getSelectedTimeZoneInfo() - id : " + id);
        return null;
    }
}
