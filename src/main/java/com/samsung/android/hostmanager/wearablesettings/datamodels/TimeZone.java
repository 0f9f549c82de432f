/*
 * One time window of the clock, identified by an id, with start and end hours kept as strings and
 * the name of a selected time zone info. It owns a list of TimeZoneInfo entries that are appended
 * in order and looked up by id.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

public class TimeZone {
    public static final String TAG = TimeZone.class.getSimpleName();
    private String mId;
    private String mStartHour;
    private String mEndHour;
    private String mSelectedTimeZoneInfo;
    private ArrayList<TimeZoneInfo> mTimeZoneInfoList = null;

    /**
     * The field initializer has just set the list to null, so this creates a fresh empty list.
     */
    public TimeZone(String id, String startHour, String endHour, String selectedTimeZoneInfo) {
        super();
        mId = id;
        mStartHour = startHour;
        mEndHour = endHour;
        mSelectedTimeZoneInfo = selectedTimeZoneInfo;

        if (mTimeZoneInfoList == null) {
            mTimeZoneInfoList = new ArrayList<TimeZoneInfo>();
        } else {
            mTimeZoneInfoList.clear();
        }
    }

    public String getId() {
        return mId;
    }

    /**
     * Hours stay strings here; TimeZoneSet parses them with Integer.parseInt, so they must be
     * numeric.
     */
    public String getStartHour() {
        return mStartHour;
    }

    public String getEndHour() {
        return mEndHour;
    }

    public String getSelectedTimeZoneInfo() {
        return mSelectedTimeZoneInfo;
    }

    public void addTimeZoneInfoList(TimeZoneInfo item) {
        mTimeZoneInfoList.add(item);
    }

    public int getTimeZoneInfoSize() {
        int timeZoneInfoSize = 0;
        if (mTimeZoneInfoList != null) {
            timeZoneInfoSize = mTimeZoneInfoList.size();
        }
        return timeZoneInfoSize;
    }

    public ArrayList<TimeZoneInfo> getTimeZoneInfoList() {
        return mTimeZoneInfoList;
    }

    /**
     * Returns the first entry whose id equals the argument, or logs and returns null.
     */
    public TimeZoneInfo getTimeZoneInfo(String id) {
        for (TimeZoneInfo timeZoneInfo : mTimeZoneInfoList) {
            if (timeZoneInfo.getId().equals(id)) {
                return timeZoneInfo;
            }
        }

        Log.e(TAG, "getTimeZoneInfo() - id : " + id);
        return null;
    }
}
