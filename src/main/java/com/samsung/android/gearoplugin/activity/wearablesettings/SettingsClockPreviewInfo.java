/*
 * Holds one shared clock-preview state: the face parts (background, date buttons, complication
 * images and backgrounds, dials, hands, font, colour tables), the image layers, the complications
 * placed at each location, the extra complication choices and the attributes picked by the current
 * selections. Every field is static, so all instances read and write the same state, and
 * constructing an instance resets most of it through clearAllInfoData. Callers fill the state
 * through the add and set methods, and updateSelectionResult rebuilds the attribute list from the
 * settings items. The getters hand back the stored objects and lists themselves.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Background;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ClockHands;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ColorTables;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ComplicationBGs;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ComplicationImages;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DateButtonImgInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DateButtons;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Dials;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.DigitalClockPreviewInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Font;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.ImageLayer;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Selection;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Target;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsClockPreviewInfo {
    private static final String TAG = SettingsClockPreviewInfo.class.getSimpleName();
    /**
     * clearAllInfoData touches neither the preview type nor mSelectedClockType. The constructor
     * resets only the selected type, to an empty string, and leaves the preview type null until a
     * setter runs.
     */
    private static String mClockPreviewType = null;
    private static String mSelectedClockType = null;
    /**
     * Each part object below starts null and is replaced by a fresh empty object on every clear,
     * so once an instance has been built these getters no longer return null.
     */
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
    private static boolean mShownState_ShowDate = false;
    private static DigitalClockPreviewInfo mDigitalClockPreviewInfo = null;
    private static ColorTables mColorTables = null;
    /**
     * These final lists are emptied in place rather than replaced, so a reference obtained from
     * getImageLayers or getSelectedAttributes stays valid and sees every later change.
     */
    private static final ArrayList<ImageLayer> mImageLayers = new ArrayList<>();
    private static final ArrayList<String> mSelectedAttributes = new ArrayList<>();
    /**
     * 1.0 is both the starting value and the value clearPreviewVersion restores.
     */
    private static float mPreviewVersion = 1.0f;
    private static String mDualClock = null;
    /**
     * Only clearDescription or setDescription reset this; clearAllInfoData leaves it as it is.
     */
    private static String mDescription = null;

    /**
     * Because the fields are static, building a new instance wipes the preview state that every
     * earlier instance shares.
     */
    public SettingsClockPreviewInfo() {
        Log.i(TAG, TAG + "()");
        mSelectedClockType = "";
        mShownState_ShowDate = false;
        clearAllInfoData();
    }

    public synchronized String getClockPreviewType() {
        return mClockPreviewType;
    }

    public synchronized void setClockPreviewType(String type) {
        mClockPreviewType = type;
    }

    /**
     * Resets the preview type to the literal "analog", the only type value this class names
     * itself.
     */
    public synchronized void setDefaultClockPreviewType() {
        mClockPreviewType = "analog";
    }

    public synchronized String getSelectedClockType() {
        Log.i(TAG, "getSelectedClockType() : " + mSelectedClockType);
        return mSelectedClockType;
    }

    public synchronized void setSelectedClockType(String clockType) {
        Log.i(TAG, "setSelectedClockType() : " + clockType);
        mSelectedClockType = clockType;
    }

    public synchronized Background getBGInfo() {
        return mBGInfo;
    }

    public synchronized DateButtons getDateButtonsInfo() {
        return mDateButtonsInfo;
    }

    public synchronized DateButtonImgInfo getDateButtonImgInfo() {
        return mDateButtonImgInfo;
    }

    public synchronized ComplicationImages getComplicationImages() {
        return mComplicationImages;
    }

    public synchronized ComplicationBGs getComplicationBGsInfo() {
        return mComplicationBGsInfo;
    }

    public synchronized Dials getDialsInfo() {
        return mDialsInfo;
    }

    public synchronized ClockHands getClockHandsInfo() {
        return mClockHandsInfo;
    }

    /**
     * Returns the stored list, so entries added later through addComplication and ids changed by
     * updateComplication show up in the caller's reference until clearComplicationList swaps in a
     * new list.
     */
    public synchronized ArrayList<Complication> getSelectedComplicationList() {
        return mSelectedComplicationList;
    }

    public synchronized ArrayList<ClockExtraInfo> getClockExtraInfoList() {
        return mClockExtraInfoList;
    }

    /**
     * Picks the image by location and by the date button currently selected in the background
     * info, so one location can give different files as the date button changes. The null branch
     * is reachable only before any instance is constructed, since every clear installs a fresh
     * ComplicationImages.
     */
    public synchronized String getCurrentComplicationImageFile(String location) {
        String imageFile = null;

        if (mComplicationImages != null) {
            String buttonId = mBGInfo.getSelectedDateButtonId();
            imageFile = mComplicationImages.getComplicationImage(location, buttonId);
        } else {
            Log.e(TAG, "mComplicationImages is null");
            imageFile = null;
        }

        return imageFile;
    }

    /**
     * Unlike getCurrentComplicationImageFile, this ignores the selected date button and returns
     * whatever the images object lists for the location.
     */
    public synchronized ArrayList<String> getAllComplicationImageFiles(String location) {
        ArrayList<String> imageFile = null;

        if (mComplicationImages != null) {
            imageFile = mComplicationImages.getAllComplicationImage(location);
        } else {
            Log.e(TAG, "mComplicationImages is null");
            imageFile = null;
        }

        return imageFile;
    }

    /**
     * Linear search that returns the first complication whose location equals the argument, or
     * null with an error log when none matches. If addComplication put two entries at one
     * location, the earlier one wins.
     */
    public synchronized Complication getCurrentComplication(String location) {
        Complication matchedComplication = null;
        Iterator<Complication> iter = mSelectedComplicationList.iterator();

        while (iter.hasNext()) {
            Complication compli = iter.next();

            if (compli.getLocation().equals(location)) {
                matchedComplication = compli;
                break;
            }
        }

        if (matchedComplication == null) {
            Log.e(TAG, "No matched complication!!!");
            return null;
        } else {
            return matchedComplication;
        }
    }

    public synchronized DigitalClockPreviewInfo getDigitalClockPreviewInfo() {
        return mDigitalClockPreviewInfo;
    }

    public synchronized ColorTables getColorTable() {
        return mColorTables;
    }

    public synchronized ArrayList<String> getSelectedAttributes() {
        return mSelectedAttributes;
    }

    public synchronized ArrayList<ImageLayer> getImageLayers() {
        return mImageLayers;
    }

    /**
     * Changes the id of every complication at the location, not just the first. It does nothing
     * when none matches and never adds one, so addComplication must have created the entry first.
     */
    public synchronized void updateComplication(String location, String id) {
        Log.i(TAG, "updateComplication(" + location + ", " + id + ")");

        if (mSelectedComplicationList != null) {
            for (Complication compli : mSelectedComplicationList) {
                if (compli.getLocation().equals(location)) {
                    compli.setID(id);
                }
            }
        }
    }

    public synchronized Font getFontInfo() {
        return mFontInfo;
    }

    public synchronized boolean getShownState_ShowDate() {
        Log.i(TAG, "getShownState_ShowDate() : " + mShownState_ShowDate);
        return mShownState_ShowDate;
    }

    public synchronized void setShownState_ShowDate(boolean shown) {
        Log.i(TAG, "setShownState_ShowDate() : " + shown);
        mShownState_ShowDate = shown;
    }

    public synchronized float getPreviewVersion() {
        Log.i(TAG, "getPreviewVersion() : " + mPreviewVersion);
        return mPreviewVersion;
    }

    public synchronized void setPreviewVersion(float version) {
        Log.i(TAG, "setPreviewVersion() : " + version);
        mPreviewVersion = version;
    }

    /**
     * Appends without checking for an existing entry at the same location. The list exists once
     * any clear has run.
     */
    public synchronized void addComplication(String location, String id) {
        Log.i(TAG, "addComplication() - location : " + location + " / id : " + id);
        mSelectedComplicationList.add(new Complication(location, id));
    }

    public synchronized void addClockExtraInfo(String id, String packageName, String displayName,
            String imageFile, String targetBG, String targetLocation,
            ArrayList<String> hideLocations) {
        Log.i(TAG, "addClockExtraInfo() - id : " + id +
                " / packageName : " + packageName +
                " / displayName : " + displayName +
                " / imageFileName : " + imageFile +
                " / targetBG : " + targetBG +
                " / targetLocation : " + targetLocation);
        // The hideLocations list is passed on to the new ClockExtraInfo.
        // SettingsComplicationsAdapter.setLocation reads it to filter the choices for each
        // location.
        mClockExtraInfoList.add(new ClockExtraInfo(id, packageName, displayName, imageFile,
                targetBG, targetLocation, hideLocations));
    }

    public synchronized void addImageLayer(ImageLayer imageLayer) {
        Log.i(TAG, "addImageLayer()");
        mImageLayers.add(imageLayer);
    }

    /**
     * Rebuilds the attributes from scratch; the list is emptied first so that attributes from
     * earlier selections do not linger. Example: items whose current selections carry target
     * attributes "x", "y" and "y" give [x, y], in first-seen order. The method itself is not
     * synchronized, so each helper call takes the lock separately.
     */
    void updateSelectionResult(ArrayList<SettingsItemInfo> itemInfos) {
        Log.i(TAG, "updateSelectionResult()");

        clearSelectedAttributes();
        SettingsItemInfo itemInfo;
        Iterator<SettingsItemInfo> iter = itemInfos.iterator();

        while (iter.hasNext()) {
            itemInfo = iter.next();
            Selection selection = itemInfo.getCurrentSelection();

            // An item with no current selection contributes nothing; it is logged and the loop
            // moves on.
            if (selection == null) {
                Log.e(TAG, "updateSelectionResult() - selection is null. from itemInfo : " + itemInfo.getID());
                continue;
            }

            ArrayList<Target> targets = selection.getTargets();
            // A selection with no target list is skipped, and so is a target with a null
            // attribute.
            if (targets != null) {
                Iterator<Target> trgIter = targets.iterator();

                while (trgIter.hasNext()) {
                    Target target = trgIter.next();

                    if (target.getAttribute() != null) {
                        addSelectedAttribute(target.getAttribute());
                    }
                }
            }
        }
        Log.d(TAG, "updateSelectionResult() - update completed : " + getSelectedAttributes());
    }

    /**
     * Keeps first-seen order and drops duplicates through a linear contains check.
     */
    public synchronized void addSelectedAttribute(String attribute) {
        Log.i(TAG, "addSelectedAttribute()");

        if (!mSelectedAttributes.contains(attribute)) {
            mSelectedAttributes.add(attribute);
        }
    }

    public synchronized String getDualClock() {
        return mDualClock;
    }

    public synchronized void setDualClock(String dualClock) {
        mDualClock = dualClock;
    }

    public synchronized String getDescription() {
        return mDescription;
    }

    public synchronized void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Resets every part to a fresh empty object or list, the show-date flag to false, the version
     * to 1.0 and the dual clock to null. The preview type, selected clock type and description are
     * left unchanged.
     */
    public synchronized void clearAllInfoData() {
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
        clearShowDateInfo();
        clearDigitalClockPreviewInfo();
        clearColorTable();
        clearImageLayer();
        clearSelectedAttributes();
        clearPreviewVersion();
        clearDualClock();
    }

    /**
     * Installs a new Background rather than emptying the old one, so a reference a caller already
     * holds keeps its old contents. The other part-clearing methods below work the same way.
     */
    public synchronized void clearBGInfo() {
        Log.i(TAG, "clearBGInfo()");

        mBGInfo = null;
        mBGInfo = new Background();
    }

    public synchronized void clearDateButtonsInfo() {
        Log.i(TAG, "clearDateButtonList()");

        mDateButtonsInfo = null;
        mDateButtonsInfo = new DateButtons();
    }

    public synchronized void clearDateButtonImgInfo() {
        Log.i(TAG, "clearDateButtonImgInfo()");

        mDateButtonImgInfo = null;
        mDateButtonImgInfo = new DateButtonImgInfo();
    }

    public synchronized void clearComplicationImages() {
        mComplicationImages = null;
        mComplicationImages = new ComplicationImages();
    }

    public synchronized void clearComplicationBGsInfo() {
        Log.i(TAG, "clearComplicationBGsInfo()");

        mComplicationBGsInfo = null;
        mComplicationBGsInfo = new ComplicationBGs();
    }

    public synchronized void clearDialsInfo() {
        Log.i(TAG, "clearDialsInfo()");

        mDialsInfo = null;
        mDialsInfo = new Dials();
    }

    public synchronized void clearClockHandsInfo() {
        Log.i(TAG, "clearClockHandsInfo()");

        mClockHandsInfo = null;
        mClockHandsInfo = new ClockHands();
    }

    public synchronized void clearFontInfo() {
        Log.i(TAG, "clearFontInfo()");

        mFontInfo = null;
        mFontInfo = new Font();
    }

    /**
     * A new list is created, so a list a caller got earlier from getSelectedComplicationList keeps
     * its old entries and no longer tracks this class.
     */
    public synchronized void clearComplicationList() {
        Log.i(TAG, "clearComplicationList()");

        mSelectedComplicationList = null;
        mSelectedComplicationList = new ArrayList<>();
    }

    public synchronized void clearClockExtraInfoList() {
        Log.i(TAG, "clearClockExtraInfoList()");

        mClockExtraInfoList = null;
        mClockExtraInfoList = new ArrayList<>();
    }

    public synchronized void clearShowDateInfo() {
        Log.i(TAG, "clearShowDateInfo()");

        mShownState_ShowDate = false;
    }

    public synchronized void clearDigitalClockPreviewInfo() {
        Log.i(TAG, "clearDigitalClockPreviewInfo()");

        mDigitalClockPreviewInfo = null;
        mDigitalClockPreviewInfo = new DigitalClockPreviewInfo();
    }

    public synchronized void clearColorTable() {
        Log.i(TAG, "clearColorTable()");

        mColorTables = null;
        mColorTables = new ColorTables();
    }

    /**
     * Unlike the part objects, the image layer list is cleared in place, so existing references
     * see it empty.
     */
    public synchronized void clearImageLayer() {
        Log.i(TAG, "clearImageLayer()");

        mImageLayers.clear();
    }

    public synchronized void clearSelectedAttributes() {
        Log.i(TAG, "clearSelectedAttributes()");

        mSelectedAttributes.clear();
    }

    public synchronized void clearPreviewVersion() {
        mPreviewVersion = 1.0f;
    }

    public synchronized void clearDualClock() {
        mDualClock = null;
    }

    /**
     * clearAllInfoData does not call this; it is the only clear method here for the description.
     */
    public synchronized void clearDescription() {
        mDescription = null;
    }
}
