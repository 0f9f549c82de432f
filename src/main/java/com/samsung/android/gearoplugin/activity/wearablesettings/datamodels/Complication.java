/*
 * Holds one complication slot: a location fixed at construction, and an id, a D-day UTC time
 * string and a shortcut class name that can be changed later. Every accessor writes the value it
 * reads or sets to the info log.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class Complication {
    private static final String TAG = Complication.class.getSimpleName();

    private String mLocation = "";
    private String mID = "";
    /**
     * Null until setUTC_D_day is called; that setter is the only way to change it.
     */
    private String mUTC_Time_D_day = null;
    /**
     * Fixed default returned by getShortcutAppClassName until setShortcutAppClassName replaces it.
     */
    private String mShortcutAppClassName = "com.samsung.shealth";

    public Complication(String location, String id) {
        this.mLocation = location;
        this.mID = id;
    }

    public String getLocation() {
        Log.i(TAG, "Complication - getLocation() : " + mLocation);
        return mLocation;
    }

    public String getID() {
        Log.i(TAG, "Complication - getID() : " + mID);
        return mID;
    }

    public void setID(String id) {
        Log.i(TAG, "Complication - setID() : " + id);
        this.mID = id;
    }

    public String getUTC_D_day() {
        Log.i(TAG, "Complication - getUTC_D_day() : " + mUTC_Time_D_day);
        return mUTC_Time_D_day;
    }

    public void setUTC_D_day(String UTC_Time_D_day) {
        Log.i(TAG, "Complication - setUTC_D_day() : " + UTC_Time_D_day);
        this.mUTC_Time_D_day = UTC_Time_D_day;
    }

    public String getShortcutAppClassName() {
        Log.i(TAG, "getShortcutAppClassName() : " + mShortcutAppClassName);
        return this.mShortcutAppClassName;
    }

    public void setShortcutAppClassName(String shortcutAppClassName) {
        Log.i(TAG, "setShortcutAppClassName() : " + shortcutAppClassName);
        this.mShortcutAppClassName = shortcutAppClassName;
    }
}
