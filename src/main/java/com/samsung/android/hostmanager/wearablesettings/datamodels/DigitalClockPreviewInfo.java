/*
 * Collects the parts of a digital clock preview, built up by add calls and read back by lookups.
 * Time images are looked up by type, while number and day image files are grouped under a group id
 * and then keyed by an entry id. A time notation, a time mark and a time zone set are each created
 * once here and filled in place through their getters. Lookups scan the lists in insertion order,
 * return the first match, and log and return null when nothing matches.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

/**
 * Digital Clock Information Class.
 */
public class DigitalClockPreviewInfo {
    public static final String TAG = DigitalClockPreviewInfo.class.getSimpleName();

    public static final String HOUR_COLON_MIN = "hour_colon_min";
    public static final String MIN_COLON_SEC = "min_colon_sec";
    public static final String DATE_COLON = "date_colon";

    private ArrayList<TimeImageInfo> mTimeImages;
    /**
     * addNumberImage keeps at most one group per group id; each group holds an id-to-file-name
     * map.
     */
    private ArrayList<ImageFiles> mNumberImages;
    private TimeNotation mTimeNotation;
    private ComponentImage mTimeMark;
    private TimeZoneSet mTimeZoneSet;
    private ArrayList<ImageFiles> mDayIamges;

    public DigitalClockPreviewInfo() {
        mTimeImages = new ArrayList<TimeImageInfo>();
        mNumberImages = new ArrayList<ImageFiles>();
        mTimeNotation = new TimeNotation();
        mTimeMark = new ComponentImage();
        mTimeZoneSet = new TimeZoneSet();
        mDayIamges = new ArrayList<ImageFiles>();
    }

    public void addTimeImageInfo(TimeImageInfo timeImage) {
        mTimeImages.add(timeImage);
    }

    /**
     * Returns the first entry whose type equals the given one, so an entry with the same type
     * added later is never returned.
     */
    public TimeImageInfo getTimeImageInfo(String type) {
        for (TimeImageInfo timeImage : mTimeImages) {
            if(timeImage.getType().equals(type)){
                return timeImage;
            }
        }

        Log.e(TAG, "getTimeImage() - It is not found the matched time image.");
        return null;
    }

    /**
     * Merges into an existing group instead of adding a second one: addNumberImage("n", "0",
     * "a.png") then addNumberImage("n", "1", "b.png") yields one group with two entries. Repeating
     * an entry id replaces its file name.
     */
    public void addNumberImage(String imageFileId, String numberId, String fileName) {
        for (ImageFiles numberImage : mNumberImages) {
            if (numberImage.mImageFilesID.equals(imageFileId)) {
                numberImage.mImageFileName.put(numberId, fileName);
                return;
            }
        }
        ImageFiles numberImage = new ImageFiles(imageFileId, numberId, fileName);
        mNumberImages.add(numberImage);
    }

    /**
     * Returns null both when no group matches, which is logged, and when the group has no such
     * entry id, which is not.
     */
    public String getNumberImage(String imageFileId, String numberId) {
        for (ImageFiles numberImage : mNumberImages) {
            if (numberImage.mImageFilesID.equals(imageFileId)) {
                return numberImage.getImageFileName(numberId);
            }
        }

        Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
        return null;
    }

    /**
     * Same merge-by-group rule as addNumberImage, applied to the day image list.
     */
    public void addDayImage(String imageFileId, String dayId, String fileName) {
        for (ImageFiles dayImage : mDayIamges) {
            if (dayImage.mImageFilesID.equals(imageFileId)) {
                dayImage.mImageFileName.put(dayId, fileName);
                return;
            }
        }
        ImageFiles dayImage = new ImageFiles(imageFileId, dayId, fileName);
        mDayIamges.add(dayImage);
    }

    public String getDayImage(String imageFileId, String dayId) {
        for (ImageFiles dayImage : mDayIamges) {
            if (dayImage.mImageFilesID.equals(imageFileId)) {
                return dayImage.getImageFileName(dayId);
            }
        }

        Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
        return null;
    }

    /**
     * Returns the live object created in the constructor, so callers fill it in place.
     */
    public TimeNotation getTimeNotation() {
        return mTimeNotation;
    }

    public ComponentImage getTimeMark() {
        return mTimeMark;
    }

    public TimeZoneSet getTimeZoneSet() {
        return mTimeZoneSet;
    }

}
