/*
 * Constructing loads values without marking any column, so an object freshly read from the
 * database writes nothing until a setter runs. Each setter stores its value and adds its column
 * name to the change set in the same step.
 */
package com.samsung.android.weather.common.base.info;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The weather settings row. Each setter records the changed column; DBRetriever.setSettingInfo
 * writes the recorded columns and clearChanges forgets them.
 */
public class SettingInfo implements Serializable {

    /**
     * These names double as the SETTING table's column names and as the entries of the change set,
     * so renaming one changes the schema and the switch in DBRetriever.setSettingInfo.
     */
    public static final String TEMP_SCALE = "TEMP_SCALE";
    public static final String AUTO_REFRESH_TIME = "AUTO_REFRESH_TIME";
    public static final String AUTO_REF_NEXT_TIME = "AUTO_REF_NEXT_TIME";
    public static final String CHECK_CURRENT_CITY_LOCATION = "CHECK_CURRENT_CITY_LOCATION";
    public static final String SHOW_USE_LOCATION_POPUP = "SHOW_USE_LOCATION_POPUP";
    public static final String LAST_SEL_LOCATION = "LAST_SEL_LOCATION";

    private int mTempScale;
    private int mAutoRefreshTime;
    private long mAutoRefNextTime;
    private int mCheckCurrentCityLocation;
    private int mShowUseLocationPopup;
    private String mLastSelLocation;
    /**
     * A Set, so setting the same field twice records its column once; the value written is
     * whatever the field holds at write time, e.g. setTempScale(1) then setTempScale(0) writes 0.
     */
    private final Set<String> mChanges = new HashSet<>();

    public SettingInfo(int tempScale, int autoRefreshTime, long autoRefNextTime, int checkCurrentCityLocation,
            int showUseLocationPopup, String lastSelLocation) {
        mTempScale = tempScale;
        mAutoRefreshTime = autoRefreshTime;
        mAutoRefNextTime = autoRefNextTime;
        mCheckCurrentCityLocation = checkCurrentCityLocation;
        mShowUseLocationPopup = showUseLocationPopup;
        mLastSelLocation = lastSelLocation;
    }

    public int getTempScale() {
        return mTempScale;
    }

    public void setTempScale(int tempScale) {
        mTempScale = tempScale;
        mChanges.add(TEMP_SCALE);
    }

    public int getAutoRefreshTime() {
        return mAutoRefreshTime;
    }

    public void setAutoRefreshTime(int autoRefreshTime) {
        mAutoRefreshTime = autoRefreshTime;
        mChanges.add(AUTO_REFRESH_TIME);
    }

    public long getAutoRefNextTime() {
        return mAutoRefNextTime;
    }

    public void setAutoRefNextTime(long autoRefNextTime) {
        mAutoRefNextTime = autoRefNextTime;
        mChanges.add(AUTO_REF_NEXT_TIME);
    }

    public int getCheckCurrentCityLocation() {
        return mCheckCurrentCityLocation;
    }

    public void setCheckCurrentCityLocation(int check) {
        mCheckCurrentCityLocation = check;
        mChanges.add(CHECK_CURRENT_CITY_LOCATION);
    }

    public int getShowUseLocationPopup() {
        return mShowUseLocationPopup;
    }

    public void setShowUseLocationPopup(int show) {
        mShowUseLocationPopup = show;
        mChanges.add(SHOW_USE_LOCATION_POPUP);
    }

    public String getLastSelLocation() {
        return mLastSelLocation;
    }

    /**
     * Returns the live set, not a copy: clearing or adding through it changes what the next write
     * sends.
     */
    public Set<String> getChanges() {
        return mChanges;
    }

    /**
     * setSettingInfo does not clear the set, so without this call a later write sends the same
     * columns again.
     */
    public void clearChanges() {
        mChanges.clear();
    }
}
