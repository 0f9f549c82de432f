/*
 * Describes one time zone entry by id, with an optional image file name and a list of color sets.
 * Each color set is built from an id, an opacity and red, green, blue and alpha values as given.
 * Color sets are appended in order and found by color id.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

public class TimeZoneInfo {
    private static final String TAG = TimeZoneInfo.class.getSimpleName();
    private String mId;
    private String mImageFileName;
    private ArrayList<ColorSet> mColorSetList = null;

    /**
     * The image file name stays null until setImageFileName is called.
     */
    public TimeZoneInfo(String id) {
        mId = id;
        mImageFileName = null;

        if (mColorSetList == null) {
            mColorSetList = new ArrayList<ColorSet>();
        } else {
            mColorSetList.clear();
        }
    }

    public String getId() {
        return mId;
    }

    public void setImageFileName(String imageFileName) {
        mImageFileName = imageFileName;
    }

    public String getImageFileName() {
        return mImageFileName;
    }

    /**
     * Values are passed through to ColorSet unchanged. Duplicate color ids are kept, but
     * getColorSet only ever returns the first.
     */
    public void addColorSet(String colorId, int opacity, String redColor, String greenColor,
            String blueColor, String alpha) {
        ColorSet item = new ColorSet(colorId, opacity, redColor, greenColor, blueColor, alpha);
        mColorSetList.add(item);
    }

    public int getColorSetListSize() {
        int colorSetSize = 0;
        if (mColorSetList != null) {
            colorSetSize = mColorSetList.size();
        }
        return colorSetSize;
    }

    public ArrayList<ColorSet> getColorSetList() {
        return mColorSetList;
    }

    /**
     * Linear scan in insertion order; logs the missing id and returns null.
     */
    public ColorSet getColorSet(String colorId) {
        for (ColorSet colorSet : mColorSetList) {
            if (colorSet.getColorId().equals(colorId)) {
                return colorSet;
            }
        }

        Log.e(TAG, "getColorSet() - id : " + colorId);
        return null;
    }
}
