/*
 * Stores where an AM or PM marker goes for each language and which file holds each marker image.
 * Positions sit in a list of TimeNotationPos entries searched by language. File names are turned
 * into paths through ClockUtils.getCountryImageFilepath with the caller's context. Type strings
 * must equal "AM" or "PM" exactly.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import android.content.Context;

import com.samsung.android.gearoplugin.activity.clocks.ClockUtils;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class TimeNotation {
    public static final String TAG = TimeNotation.class.getSimpleName();
    private ArrayList<TimeNotationPos> mTimeNotationPos = new ArrayList<TimeNotation.TimeNotationPos>();
    private String mfileImageName_AM = null;
    private String mfileImageName_PM = null;
    public static final String TIME_NOTATION_AM = "AM";
    public static final String TIME_NOTATION_PM = "PM";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_KR = "kr";

    /**
     * Appends even if the language already exists, so lookups see only the first position added
     * for a language.
     */
    public void addTimeNotationPos(String language, int left, int top) {
        TimeNotationPos timeNotationPos = new TimeNotationPos(language, left, top);
        mTimeNotationPos.add(timeNotationPos);
    }

    /**
     * Returns a new ImageInfo copied from the stored left and top, not the stored entry itself, or
     * null with a log when no language matches.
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
     * Any other type, including lower-case "am", is ignored.
     */
    public void setImageFileName(String type, String fileName) {
        if (TIME_NOTATION_AM.equals(type)) {
            mfileImageName_AM = fileName;
        } else if (TIME_NOTATION_PM.equals(type)) {
            mfileImageName_PM = fileName;
        }
    }

    /**
     * The stored name is still null if setImageFileName never ran for that type, and it is passed
     * to ClockUtils as it is.
     */
    public String getFileImageName(Context context, String type) {
        if (TIME_NOTATION_AM.equals(type)) {
            return ClockUtils.getCountryImageFilepath(context, mfileImageName_AM);
        } else if (TIME_NOTATION_PM.equals(type)) {
            return ClockUtils.getCountryImageFilepath(context, mfileImageName_PM);
        } else {
            Log.e(TAG, "getFileImageName() - It is not found the matched time notation image.");
            return null;
        }
    }

    public static class TimeNotationPos extends ImageInfo {
        public String mLanguage;

        public TimeNotationPos(String language, int left, int top) {
            super(left, top);
            mLanguage = language;
        }
    }
}
