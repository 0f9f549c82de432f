/*
 * Holds a time image entry identified by type and image id, with positions for its first and
 * second digits that stay null until set.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

public class TimeImageInfo {

    public static final String TAG = TimeImageInfo.class.getSimpleName();
    private String mType;
    private String mImageId;
    private ImageInfo mFirstDigit;
    private ImageInfo mSecondDigit;

    public TimeImageInfo(String type, String imageId) {
        Log.i(TAG, "TimeImage() - type : " + type + ", imageId : " + imageId);
        mType = type;
        mImageId = imageId;
        mFirstDigit = null;
        mSecondDigit = null;
    }

    public String getType() {
        return mType;
    }

    public String getImageId() {
        return mImageId;
    }

    /**
     * Digit id 1 sets the first position and 2 sets the second; any other id is ignored without a
     * log.
     */
    public void setDigitInfo(int digitId, int left, int top) {
        switch (digitId) {
          case FIRST_DIGIT:
              setFirstDigit(left, top);
              break;

          case SECOND_DIGIT:
              setSecondDigit(left, top);
              break;

          default:
              break;
        }
    }

    /**
     * Each call builds a new ImageInfo, so objects returned earlier keep the old position.
     */
    public void setFirstDigit(int left, int top) {
        mFirstDigit = new ImageInfo(left, top);
    }

    public ImageInfo getFirstDigit() {
        return mFirstDigit;
    }

    public void setSecondDigit(int left, int top) {
        mSecondDigit = new ImageInfo(left, top);
    }

    /**
     * Returns null until a second-digit position has been set.
     */
    public ImageInfo getmSecondDigit() {
        return mSecondDigit;
    }

    public final static int FIRST_DIGIT = 1;
    public final static int SECOND_DIGIT = 2;
}
