/*
 * Describes one clock-hand choice: an id, the group used to select it, a preview name, and one
 * texture set each for the hour, minute and second hands. ClockHands matches a hand by group when
 * returning the selected one, and by id when mapping a background's clock-hand id to a group. Most
 * accessors log the value they read or write.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

public class ClockHand {

    private static final String TAG = ClockHand.class.getSimpleName();

    private String mClockHandId = "";
    private String mGroup = "";
    private String mPreview = "";

    /**
     * The three textures are created with the object and have no setters, so callers fill them
     * through the returned ClockTexture objects.
     */
    private ClockTexture mHour = new ClockTexture();
    private ClockTexture mMin = new ClockTexture();
    private ClockTexture mSec = new ClockTexture();

    public ClockHand() {
    }

    /**
     * ClockHands.findClockHandGroupById compares this value with equals, so an id set to null
     * would throw there.
     */
    public String getClockHandId() {
        Log.i(TAG, "getClockHandId() : " + mClockHandId);
        return mClockHandId;
    }

    public String getGroup() {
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

    public ClockTexture getHourTexture() {
        return mHour;
    }

    public ClockTexture getMinTexture() {
        return mMin;
    }

    public ClockTexture getSecTexture() {
        return mSec;
    }

    public void setId(String id) {
        Log.i(TAG, "setId() : " + id);
        mClockHandId = id;
    }
}
