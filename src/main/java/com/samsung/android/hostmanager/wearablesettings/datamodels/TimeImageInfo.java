/*
 * Describes one time image by type and image id, with optional positions for its first and second
 * digit given as left and top values. Both digit positions start null. They are set either
 * directly or through setDigitInfo, which picks the slot by digit number.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

/**
 * This class contains a time information of the DigitalClockSettingsDetail.
 */
public class TimeImageInfo {

    public static final String TAG = TimeImageInfo.class.getSimpleName();
    private String mType;
    private String mImageId;
    public static final int FIRST_DIGIT = 1;
    public static final int SECOND_DIGIT = 2;
    private ImageInfo mFirstDigit;
    private ImageInfo mSecondDigit;

    public TimeImageInfo(String type, String imageId) {
        Log.i(TAG,"TimeImage() - type : " + type + ", imageId : " + imageId);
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
     * Only FIRST_DIGIT (1) and SECOND_DIGIT (2) store anything; any other id is ignored without a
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
     * Each call replaces the previous position with a new object.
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
     * Returns null until a second digit position has been set.
     */
    public ImageInfo getmSecondDigit() {
        return mSecondDigit;
    }
}
