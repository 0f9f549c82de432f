/*
 * Holds the watch-face preview data for the currently selected clock as static fields, so every
 * instance reads and writes the same shared state. Constructing an instance resets the clock type
 * to "" and swaps each data model for a new empty one through clearAllInfoData. This discards
 * whatever any other instance had loaded. Callers then fill the models through the getters, append
 * complications and extra-info entries, and find a complication by its location. The individual
 * clear methods reset one model at a time without touching the others.
 */
package com.samsung.android.hostmanager.wearablesettings;

import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Background;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHands;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTables;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBGs;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.DateButtonImgInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.DateButtons;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.DigitalClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsClockPreviewInfo {

    private static final String TAG = SettingsClockPreviewInfo.class.getSimpleName();
    /**
     * Every field is static, so all instances share one copy. Each field stays null until the
     * first constructor call replaces it.
     */
    private static String mSelectedClockType = null;
    private static Background mBGInfo = null;
    private static DateButtons mDateButtonsInfo = null;
    private static DateButtonImgInfo mDateButtonImgInfo = null;
    private static ComplicationImages mComplicationImages = null;
    private static ComplicationBGs mComplicationBGsInfo = null;
    private static Dials mDialsInfo = null;
    private static ClockHands mClockHandsInfo = null;
    private static ArrayList<Complication> mSelectedComplicationList = null;
    private static ArrayList<ClockExtraInfo> mClockExtraInfoList = null;
    private static Font mFontInfo = null;
    private static DigitalClockPreviewInfo mDigitalClockPreviewInfo = null;
    /**
     * This field has no initializer, so it is also null until clearColorTable runs.
     */
    private static ColorTables mColorTables;

    /**
     * Besides the log, the constructor resets the shared state that other instances may already be
     * using.
     */
    public SettingsClockPreviewInfo() {
        Log.i(TAG, "SettingsClockPreviewInfo()");

        mSelectedClockType = "";
        clearAllInfoData();
    }

    public String getSelectedClockType() {
        Log.i(TAG, "getSelectedClockType() : " + mSelectedClockType);
        return mSelectedClockType;
    }

    public void setSelectedClockType(String selectedClockType) {
        Log.i(TAG, "setSelectedClockType() : " + selectedClockType);
        mSelectedClockType = selectedClockType;
    }

    public Background getBGInfo() {
        return mBGInfo;
    }

    public DateButtons getDateButtonsInfo() {
        return mDateButtonsInfo;
    }

    public DateButtonImgInfo getDateButtonImgInfo() {
        return mDateButtonImgInfo;
    }

    public ComplicationImages getComplicationImages() {
        return mComplicationImages;
    }

    public ComplicationBGs getComplicationBGsInfo() {
        return mComplicationBGsInfo;
    }

    public Dials getDialsInfo() {
        return mDialsInfo;
    }

    public ClockHands getClockHandsInfo() {
        return mClockHandsInfo;
    }

    public ArrayList<ClockExtraInfo> getClockExtraInfoList() {
        return mClockExtraInfoList;
    }

    /**
     * Does a linear scan and returns the first complication whose location equals the argument, or
     * null after logging an error. The list exists only after a constructor call. Each stored
     * location must be non-null because equals is called on it. If two entries share a location,
     * the one added first is returned.
     */
    public Complication getCurrentComplication(String location) {
        Iterator<Complication> complicationIterator = mSelectedComplicationList.iterator();
        Complication complication;
        while (complicationIterator.hasNext()) {
            complication = complicationIterator.next();
            if (complication.getLocation().equals(location)) {
                return complication;
            }
        }
        Log.e(TAG, "No matched complication!!!");
        return null;
    }

    public DigitalClockPreviewInfo getDigitalClockPreviewInfo() {
        return mDigitalClockPreviewInfo;
    }

    public ColorTables getColorTable(){
        return mColorTables;
    }

    public Font getFontInfo() { return mFontInfo; }

    /**
     * Appends without checking for duplicates, so a second entry for the same location is hidden
     * from getCurrentComplication by the earlier one.
     */
    public void addComplication(String location, String id) {
        Log.i(TAG, "addComplication() - location : "+location+" / id : "+id);
        mSelectedComplicationList.add(new Complication(location, id));
    }

    /**
     * Appends to the shared list with no de-duplication, so repeated calls with the same id keep
     * both entries.
     */
    public void addClockExtraInfo(String id, String packageName, String displayName, String imageFileName) {
        Log.i(TAG, "addClockExtraInfo() - id : "+id+" / packageName : "+packageName+" / displayName : "+displayName+" / imageFileName : "+imageFileName);
        mClockExtraInfoList.add(new ClockExtraInfo(id, packageName, displayName, imageFileName));
    }

    /**
     * Resets every model, including the complication and extra-info lists; the clock type string
     * is left alone. Within the class only the constructor calls this.
     */
    private void clearAllInfoData() {
        Log.i(TAG, "clearAllInfoData()");

        clearBGInfo();
        clearDateButtonsInfo();
        clearDateButtonImgInfo();
        clearComplicationImages();
        clearComplicationBGsInfo();
        clearDialsInfo();
        clearClockHandsInfo();
        clearFontInfo();
        clearComplicationList();
        clearClockExtraInfoList();
        clearDigitalClockPreviewInfo();
        clearColorTable();
    }

    /**
     * Setting the field to null is immediately overwritten. The effect is that callers still
     * holding the old Background keep its data, while later getBGInfo calls return the new empty
     * one. The other clear methods follow the same pattern.
     */
    public void clearBGInfo() {
        Log.i(TAG, "clearBGInfo()");

        mBGInfo = null;
        mBGInfo = new Background();
    }

    public void clearDateButtonsInfo() {
        // The log text names a list, but the method replaces the DateButtons model.
        Log.i(TAG, "clearDateButtonList()");

        mDateButtonsInfo = null;
        mDateButtonsInfo = new DateButtons();
    }

    public void clearDateButtonImgInfo() {
        Log.i(TAG, "clearDateButtonImgInfo()");

        mDateButtonImgInfo = null;
        mDateButtonImgInfo = new DateButtonImgInfo();
    }

    /**
     * Unlike most clear methods, this one and clearColorTable write no log line.
     */
    public void clearComplicationImages() {
        mComplicationImages = null;
        mComplicationImages = new ComplicationImages();
    }

    public void clearComplicationBGsInfo() {
        Log.i(TAG, "clearComplicationBGsInfo()");

        mComplicationBGsInfo = null;
        mComplicationBGsInfo = new ComplicationBGs();
    }

    public void clearDialsInfo() {
        Log.i(TAG, "clearDialsInfo()");

        mDialsInfo = null;
        mDialsInfo = new Dials();
    }

    public void clearClockHandsInfo() {
        Log.i(TAG, "clearClockHandsInfo()");

        // Skips the null step the other clear methods use; the result is the same fresh object.
        mClockHandsInfo = new ClockHands();
    }

    public void clearFontInfo() {
        Log.i(TAG, "clearFontInfo()");

        mFontInfo = null;
        mFontInfo = new Font();
    }

    public void clearComplicationList() {
        Log.i(TAG, "clearComplicationList()");

        // Replacing the list, rather than clearing it, leaves any list a caller obtained earlier
        // unchanged.
        mSelectedComplicationList = null;
        mSelectedComplicationList = new ArrayList<Complication>();
    }

    public void clearClockExtraInfoList() {
        Log.i(TAG, "clearClockExtraInfoList()");

        mClockExtraInfoList = null;
        mClockExtraInfoList = new ArrayList<ClockExtraInfo>();
    }

    public void clearDigitalClockPreviewInfo() {
        Log.i(TAG, "clearDigitalClockPreviewInfo()");

        mDigitalClockPreviewInfo = null;
        mDigitalClockPreviewInfo = new DigitalClockPreviewInfo();
    }

    public void clearColorTable(){
        mColorTables = null;
        mColorTables = new ColorTables();
    }
}
