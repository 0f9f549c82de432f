/*
 * Serializable holder of one city row: key, location code, names and coordinates as strings, plus
 * hourly and daily forecast lists that start empty and are filled by callers through the returned
 * list references.
 */
package com.samsung.android.weather.common.base.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One city and its weather. The key identifies the row ("cityId:current" for the current
 * location); location is the CP's location code.
 */
public class WeatherInfo implements Serializable {

    private String mKey;
    private String mLocation;
    private String mName;
    private String mState;
    private String mLatitude;
    private String mLongitude;
    /**
     * Final and created here, so the getters never return null; they hand out the live lists, and
     * adding to them changes this object.
     */
    private final List<HourlyInfo> mHourlyInfoList = new ArrayList<>();
    private final List<DailyInfo> mDailyInfoList = new ArrayList<>();

    public WeatherInfo(String key, String location, String name, String state, String latitude, String longitude) {
        mKey = key;
        mLocation = location;
        mName = name;
        mState = state;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * The key is the CITY table's unique column, so changing it before insertCity makes a new row
     * rather than replacing the old one.
     */
    public void setKey(String key) {
        mKey = key;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }

    public String getState() {
        return mState;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public List<HourlyInfo> getHourlyInfoList() {
        return mHourlyInfoList;
    }

    public List<DailyInfo> getDailyInfoList() {
        return mDailyInfoList;
    }
}
