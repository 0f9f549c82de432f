/*
 * Holds the AM/PM marker of the clock: its position for each language and one image file name each
 * for AM and PM. Positions are appended as language-tagged entries and looked up by language. File
 * names are stored and read by matching the type against the AM and PM constants.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.content.Context;

import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;

public class TimeNotation {
    public static final String TAG = TimeNotation.class.getSimpleName();
    public static final String TIME_NOTATION_AM = "AM";
    public static final String TIME_NOTATION_PM = "PM";
    public static final String LANGUAGE_KR = "kr";
    public static final String LANGUAGE_EN = "en";
    private ArrayList<TimeNotationPos> mTimeNotationPos;
    private String mfileImageName_AM;
    private String mfileImageName_PM;

    /**
     * An ImageInfo position tagged with the language it applies to.
     */
    public static class TimeNotationPos extends ImageInfo {
        public String mLanguage;

        public TimeNotationPos(String language, int left, int top) {
            super(left,top);
            mLanguage = language;
        }
    }

    public TimeNotation() {
        mTimeNotationPos = new ArrayList<TimeNotationPos>();
        mfileImageName_AM = null;
        mfileImageName_PM = null;
    }

    public void addTimeNotationPos(String language, int left, int top) {
        TimeNotationPos timeNotationPos = new TimeNotationPos(language, left, top);
        mTimeNotationPos.add(timeNotationPos);
    }

    /**
     * Scans in insertion order and returns a new ImageInfo with the first match's left and top, so
     * changes to the result do not touch the stored entry. Returns null and logs when no language
     * matches.
     */
    public ImageInfo getTimeNotationPos(String language) {
        for (TimeNotationPos timeNotationPos : mTimeNotationPos) {
            if (timeNotationPos.mLanguage.equals(language)) {
                return new ImageInfo(timeNotationPos.mLeft, timeNotationPos.mTop);
            }
        }

        Log.e(TAG, "getTimeNotationPos() - It is not found the matched time notation image.");
        return null;
    }

    /**
     * Any type other than exactly "AM" or "PM" is ignored, including lowercase forms.
     */
    public void setImageFileName(String type, String imageFileName) {
        if (TIME_NOTATION_AM.equals(type)) {
            mfileImageName_AM = imageFileName;
        } else if (TIME_NOTATION_PM.equals(type)) {
            mfileImageName_PM = imageFileName;
        }
    }

    /**
     * Returns null for an unknown type, and also for a known type whose name was never set; only
     * the first case is logged.
     */
    public String getFileImageName(Context context, String type) {
        if (TIME_NOTATION_AM.equals(type)) {
            return mfileImageName_AM;
        } else if (TIME_NOTATION_PM.equals(type)) {
            return mfileImageName_PM;
        }
        Log.e(TAG, "getFileImageName() - It is not found the matched time notation image.");
        return null;
    }

}
