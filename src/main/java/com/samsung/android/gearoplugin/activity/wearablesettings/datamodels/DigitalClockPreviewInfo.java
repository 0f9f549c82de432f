/*
 * Collects the data for a digital clock preview. It holds time image entries looked up by type,
 * and number and day image file names looked up by id and language. It also holds the time
 * notation, time mark and time zone set objects created with the instance. The number and day
 * catalogues follow one merge rule: an existing id gains or replaces a language mapping, and a new
 * id appends an entry. Id and type comparisons are case-sensitive.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class DigitalClockPreviewInfo {
    public static final String TAG = DigitalClockPreviewInfo.class.getSimpleName();
    private ArrayList<TimeImageInfo> mTimeImages = new ArrayList<TimeImageInfo>();
    private ArrayList<ImageFiles> mNumberImages = new ArrayList<ImageFiles>();
    private TimeNotation mTimeNotation = new TimeNotation();
    private ComponentImage mTimeMark = new ComponentImage();
    private TimeZoneSet mTimeZoneSet = new TimeZoneSet();
    private ArrayList<ImageFiles> mDayIamges = new ArrayList<ImageFiles>();

    public static final String HOUR_COLON_MIN = "hour_colon_min";
    public static final String MIN_COLON_SEC = "min_colon_sec";
    public static final String DATE_COLON = "date_colon";


    /**
     * Appends without checking for duplicates, so if two entries share a type, getTimeImageInfo
     * finds only the one added first.
     */
    public void addTimeImageInfo(TimeImageInfo timeImg) {
        mTimeImages.add(timeImg);
    }

    public TimeImageInfo getTimeImageInfo(String type) {
        for (TimeImageInfo timeImg : mTimeImages) {
            if (timeImg.getType().equals(type)) {
                return timeImg;
            }
        }
        Log.e(TAG, "getTimeImage() - It is not found the matched time image.");
        return null;
    }

    public void addNumberImage(String number, String lang, String fileName) {
        for (ImageFiles imgFile : mNumberImages) {
            if (imgFile.mImageFilesID.equals(number)) {
                imgFile.mImageFileName.put(lang, fileName);
                return;
            }

        }
        ImageFiles imgFile = new ImageFiles(number, lang, fileName);
        mNumberImages.add(imgFile);
    }

    /**
     * Null means either no entry with this id or no file name for this language; only the first
     * case is logged.
     */
    public String getNumberImage(String number, String lang) {
        for (ImageFiles imgFile : mNumberImages) {
            if (imgFile.mImageFilesID.equals(number)) {
                return imgFile.getImageFileName(lang);
            }
        }
        Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
        return null;
    }

    /**
     * The three component getters return the instances created with this object, so callers fill
     * them in place; there are no setters to replace them.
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

    /**
     * Same logic as addNumberImage but on the separate day list; the parameter is the day id.
     */
    public void addDayImage(String number, String lang, String fileName) {
        for (ImageFiles imgFile : mDayIamges) {
            if (imgFile.mImageFilesID.equals(number)) {
                imgFile.mImageFileName.put(lang, fileName);
                return;
            }
        }
        ImageFiles imgFile = new ImageFiles(number, lang, fileName);
        mDayIamges.add(imgFile);
    }

    public String getDayImage(String number, String lang) {
        for (ImageFiles imgFile : mDayIamges) {
            if (imgFile.mImageFilesID.equals(number)) {
                return imgFile.getImageFileName(lang);
            }
        }
        Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
        return null;
    }
}
