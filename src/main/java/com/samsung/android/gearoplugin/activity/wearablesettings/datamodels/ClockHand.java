/*
 * Describes one selectable clock hand style: its id, group and preview, separate hour, minute and
 * second textures, reverse values, an hour bar overlap flag, arcs, extra hand images and an image
 * file set. ClockHands matches instances by group against its selected group and by id in
 * findClockHandGroupById. The texture holders and lists are created with the object and returned
 * themselves, so callers fill them in place rather than through setters.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.activity.clocks.GLArc;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class ClockHand {

    private static final String TAG = ClockHand.class.getSimpleName();

    private String mClockHandId = "";
    private String mGroup = "";
    private String mPreview = "";

    /**
     * Each texture holder is created here and has no setter, so changes go through the object
     * returned by getHourTexture, getMinTexture or getSecTexture.
     */
    private ClockTexture mHour = new ClockTexture();
    /**
     * Stays -1 until setHourReverse is called; mMinReverse uses the same default.
     */
    private int mHourReverse = -1;
    private boolean mHourBarOverlap = false;
    private ClockTexture mMin = new ClockTexture();
    private int mMinReverse = -1;
    private ClockTexture mSec = new ClockTexture();

    /**
     * Both lists are created once and returned directly by their getters, so additions made
     * through them are stored here.
     */
    private ArrayList<GLArc> mArcList = new ArrayList<>();
    private ArrayList<ExtraHandImage> mExtraHandImageList = new ArrayList<>();
    /**
     * Left null until setImageFileList is called, so getImageFileList returns null before then.
     */
    private ImageFiles mImageFileList;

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

    public ImageFiles getImageFileList() {
        return mImageFileList;
    }

    public void setImageFileList(ImageFiles imageFileList) {
        mImageFileList = imageFileList;
    }

    public ArrayList<GLArc> getArcList() {
        return mArcList;
    }

    public ArrayList<ExtraHandImage> getExtraHandImageList() {
        return mExtraHandImageList;
    }

    public boolean getHourBarOverlap() {
        return mHourBarOverlap;
    }

    public void setHourBarOverlap(boolean overlap) {
        mHourBarOverlap = overlap;
    }

    public int getHourReverse() {
        return mHourReverse;
    }

    public void setHourReverse(int reverse) {
        mHourReverse = reverse;
    }

    public int getMinReverse() {
        return mMinReverse;
    }

    public void setMinReverse(int reverse) {
        mMinReverse = reverse;
    }

    public void setId(String id) {
        Log.i(TAG, "setId() : " + id);
        mClockHandId = id;
    }
}
