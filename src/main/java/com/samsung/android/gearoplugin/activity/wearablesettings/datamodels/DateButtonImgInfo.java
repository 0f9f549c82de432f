/*
 * Holds the layout and image lookup data for a date button: a shown flag, an axis value, positions
 * for the background, date and day images, and three catalogues of image file names keyed by an id
 * and a language. Each catalogue is a list of ImageFiles searched linearly. The add methods merge
 * a new language into an existing id, and the get methods walk the same list to find it. Number
 * ids match case-sensitively, while day and month ids match ignoring case. The three image info
 * objects stay null until their setters run.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class DateButtonImgInfo {

    private static final String TAG = DateButtonImgInfo.class.getSimpleName();

    private boolean mIsShown;
    private int mAxis;
    private ImageInfo mBackgroundInfo;
    private ImageInfo mDateInfo;
    private ImageInfo mDayInfo;
    /**
     * Each list holds at most one ImageFiles per id, because the add methods reuse a matching
     * entry before appending; ids are compared as in the matching add method.
     */
    private ArrayList<ImageFiles> mNumberImages;
    private ArrayList<ImageFiles> mDayImages;
    private ArrayList<ImageFiles> mMonthImages;

    public DateButtonImgInfo() {
        Log.i(TAG, "DateButtonImgInfo()");
        mIsShown = false;
        mAxis = 0;
        mBackgroundInfo = null;
        mDateInfo = null;
        mDayInfo = null;
        mNumberImages = new ArrayList<ImageFiles>();
        mDayImages = new ArrayList<ImageFiles>();
        mMonthImages = new ArrayList<ImageFiles>();
    }

    public boolean getIsShown() {
        return mIsShown;
    }

    public void setIsShown(boolean isShown) {
        mIsShown = isShown;
    }

    public int getAxis() {
        return mAxis;
    }

    public void setAxis(int axis) {
        mAxis = axis;
    }

    /**
     * Builds a new ImageInfo on each call, so objects returned earlier by getBackgroundInfo keep
     * the old position.
     */
    public synchronized void setBackgroundInfo(int left, int top) {
        mBackgroundInfo = new ImageInfo(left, top);
    }

    public synchronized ImageInfo getBackgroundInfo() {
        return mBackgroundInfo;
    }

    public synchronized void setDateInfo(int left, int top, int width, int height) {
        mDateInfo = new ImageInfo(left, top, width, height);
    }

    public synchronized ImageInfo getDateInfo() {
        return mDateInfo;
    }

    public synchronized void setDayInfo(int left, int top) {
        mDayInfo = new ImageInfo(left, top);
    }

    public synchronized ImageInfo getDayInfo() {
        return mDayInfo;
    }

    /**
     * Looks for an entry whose id equals the number exactly. On a hit, the language is put into
     * that entry's map, replacing any earlier file name for the same language; otherwise a new
     * entry with this one mapping is appended. For example, adding "1"/"en" and then "1"/"kr"
     * leaves one entry with two mappings.
     */
    public synchronized void addNumberImage(String number, String lang, String fileName) {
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
     * Returns null and logs when no id matches; when the id exists but that language was never
     * added, the map lookup also yields null, but with no log.
     */
    public synchronized String getNumberImage(String number, String lang) {
        for (ImageFiles imgFile : mNumberImages) {
            if (imgFile.mImageFilesID.equals(number)) {
                return imgFile.getImageFileName(lang);
            }
        }
        Log.e(TAG, "getNumberImage() - It is not found the matched number image.");
        return null;
    }

    /**
     * Same merge rule as addNumberImage, but ids compare ignoring case, so "MON" and "mon" land in
     * one entry.
     */
    public synchronized void addDayImage(String day, String lang, String fileName) {
        for (ImageFiles imgFile : mDayImages) {
            if (imgFile.mImageFilesID.equalsIgnoreCase(day)) {
                imgFile.mImageFileName.put(lang, fileName);
                return;
            }
        }
        ImageFiles imgFile = new ImageFiles(day, lang, fileName);
        mDayImages.add(imgFile);
    }

    public void addMonthImage(String month, String lang, String fileName) {
        for (ImageFiles imgFile : mMonthImages) {
            if (imgFile.mImageFilesID.equalsIgnoreCase(month)) {
                imgFile.mImageFileName.put(lang, fileName);
                return;
            }
        }
        ImageFiles imgFile = new ImageFiles(month, lang, fileName);
        mMonthImages.add(imgFile);
    }

    public String getDayImage(String day, String lang) {
        for (ImageFiles imgFile : mDayImages) {
            if (imgFile.mImageFilesID.equalsIgnoreCase(day)) {
                return imgFile.getImageFileName(lang);
            }
        }
        Log.e(TAG, "getDayImage() - It is not found the matched day image.");
        return null;
    }

    /**
     * Case-insensitive like getDayImage; a month absent from the list gives null after logging.
     */
    public String getMonthImage(String month, String lang) {
        for (ImageFiles imgFile : mMonthImages) {
            if (imgFile.mImageFilesID.equalsIgnoreCase(month)) {
                return imgFile.getImageFileName(lang);
            }
        }
        Log.e(TAG, "getMonthImage() - It is not found the matched month image.");
        return null;
    }
}
