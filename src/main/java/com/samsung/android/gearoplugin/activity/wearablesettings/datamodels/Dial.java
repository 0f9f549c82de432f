/*
 * Describes one dial option by group, preview, id and a color object; group and preview start as
 * empty strings, the id stays null until setID runs, and the group and preview accessors log each
 * value they pass.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class Dial {

    private static final String TAG = Dial.class.getSimpleName();
    private String mGroup = "";
    private String mPreview = "";
    private String mID;
    /**
     * Final reference created once in the constructor, so getColor returns the same instance on
     * every call.
     */
    private final Color mColor;

    public Dial() {
        mColor = new Color("88","88","88","255");
    }

    public String getGroup() {
        Log.i(TAG, "getGroup() : " + mGroup);
        return mGroup;
    }

    public void setGroup(String group) {
        Log.i(TAG, "setGroup() : " + group);
        mGroup = group;
    }

    public String getPreview() {
        Log.i(TAG, "getPreview() : " + mPreview);
        return mPreview;
    }

    public void setPreview(String preview) {
        Log.i(TAG, "setPreview() : " + preview);
        mPreview = preview;
    }

    public Color getColor(){
        return mColor;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }
}
