/*
 * Models the background options of a watch face as parallel lists. The same position in mAllBGList
 * (image file names), mIdList, mClockHandIdList and the other id lists describes one background.
 * Selecting backgrounds stores the caller's list and looks up the first entry in mAllBGList. It
 * then takes the id at that position and, when clock hands are changeable, finds the clock-hand id
 * at that id's position. That id is mapped to a group in ClockHands, which becomes the selected
 * group. The changeable flags are strings that count as true only when exactly "yes".
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;

import java.util.ArrayList;

public class Background {

    private static final String TAG = Background.class.getSimpleName();
    private String mChangeableClockHand = "";
    private String mChangeableDateButton = "";
    private String mChangeableComplicationBG = "";
    private String mChangeableFileName = "";
    private String mBGColor = "";

    private static final String GROUP_PHOTO = "photo";
    private String mGalleryGroup = "";

    /**
     * The reference is final, so getColor hands out this same object every time; its starting
     * values are the four strings shown.
     */
    private final Color mColor = new Color("88", "88", "88", "255");

    /**
     * The lookups index these lists with positions found in each other, so the lists must stay
     * aligned and be long enough. An index found in mIdList is read from mClockHandIdList, and one
     * found in mAllBGList is read from mIdList.
     */
    private final ArrayList<String> mIdList = new ArrayList<String>();
    private final ArrayList<String> mClockHandIdList = new ArrayList<String>();
    private final ArrayList<String> mDateButtonIdList = new ArrayList<String>();
    private final ArrayList<String> mComplicationBGIdList = new ArrayList<String>();

    private final ArrayList<String> mAllBGList = new ArrayList<String>();
    /**
     * Not final, because setSelectedBGList replaces it with the caller's own list rather than
     * copying the entries.
     */
    private ArrayList<String> mSelectedBGList;
    private final ArrayList<String> mCroppedBGList = new ArrayList<String>();

    private String mSelectedId = "";

    public Background() {
        mSelectedBGList = new ArrayList<String>();
    }

    /**
     * Any other value, including "YES" or null, reads as false; the four flags below work the same
     * way.
     */
    public boolean isChangeableClockHand() {
        return "yes".equals(mChangeableClockHand);
    }

    public boolean isChangeableDateButton() {
        return "yes".equals(mChangeableDateButton);
    }

    public boolean isChangeableComplicationBG() {
        return "yes".equals(mChangeableComplicationBG);
    }

    public boolean isChangeableImageFileName() {
        return "yes".equals(mChangeableFileName);
    }

    public boolean isBGColor() { return "yes".equals(mBGColor); }

    public Color getColor() {
        return mColor;
    }

    /**
     * Returns the first position in mIdList equal to mSelectedId, or -1 after logging. An empty
     * mSelectedId matches only an empty id.
     */
    private int getIndexOfSelectedWallPaperId() {
        int index = -1;
        int size = mIdList.size();
        for (int i = 0; i < size; i++) {
            if (mIdList.get(i).equals(mSelectedId)) {
                index = i;
                return index;
            }
        }

        Log.e(TAG, "getIndexOfSelectedWallPaperId() - No matched index!!!");
        return index;
    }

    /**
     * Returns null when there are no clock-hand ids or the selected id is not found. Otherwise it
     * reads mClockHandIdList at the mIdList position, which must exist in that list.
     */
    private String getSelectedClockHandId() {
        String clockHandId = null; // Default value
        if (!mClockHandIdList.isEmpty()) {
            int index = getIndexOfSelectedWallPaperId();
            if (index != -1) {
                clockHandId = mClockHandIdList.get(index);
            }
        }

        return clockHandId;
    }

    /**
     * Reads element 0 of the selected list, so that list must not be empty. When nothing matches,
     * mSelectedId keeps its previous value. Example: with all ["a.png","b.png"], ids ["1","2"] and
     * selected ["b.png"], mSelectedId becomes "2".
     */
    public void setSelectedWallPaperId() {
        int size = mAllBGList.size();
        for (int i = 0; i < size; i++) {
            if (mAllBGList.get(i).equals(mSelectedBGList.get(0))) {
                mSelectedId = getIdList().get(i);
                Log.i(TAG, "setSelectedWallPaperId() : " + mSelectedId);
                break;
            }
        }
    }

    /**
     * Same lookup as above, but matches the given file name instead of the first selected entry; a
     * duplicate file name resolves to its first position.
     */
    public void setSelectedWallPaperId(String imageFilename) {
        int size = mAllBGList.size();
        for (int i = 0; i < size; i++) {
            if (mAllBGList.get(i).equals(imageFilename)) {
                mSelectedId = getIdList().get(i);
                Log.i(TAG, "setSelectedWallPaperId() : " + mSelectedId);
                break;
            }
        }
    }

    public ArrayList<String> getIdList() {
        return mIdList;
    }

    public ArrayList<String> getClockHandIdList() {
        return mClockHandIdList;
    }

    public ArrayList<String> getDateButtonIdList() {
        return mDateButtonIdList;
    }

    public ArrayList<String> getComplicationBGIdList() {
        return mComplicationBGIdList;
    }

    public ArrayList<String> getAllBGList() {
        return mAllBGList;
    }

    public ArrayList<String> getSelectedBGList() {
        return mSelectedBGList;
    }

    /**
     * The order matters: the wallpaper id must be updated before the clock-hand id is looked up.
     * When no clock-hand id is found, findClockHandGroupById receives null, matches nothing and
     * returns "", so the selected group becomes "". info is used only when clock hands are
     * changeable.
     */
    public void setSelectedBGList(ArrayList<String> srcBGList, SettingsClockPreviewInfo info) {
        this.mSelectedBGList = srcBGList;
        this.setSelectedWallPaperId();

        if (isChangeableClockHand()) {
            ClockHands clockHands = info.getClockHandsInfo();
            clockHands.setSelectedGroup(clockHands.findClockHandGroupById(getSelectedClockHandId()));
        }
    }

    public ArrayList<String> getCroppedBGList() {
        return mCroppedBGList;
    }

    public void setClockHandChangeableState(String changeableState) {
        Log.i(TAG, "setClockHandChangeableState() : " + changeableState);
        mChangeableClockHand = changeableState;
    }

    public void setDateButtonChangeableState(String changeableState) {
        Log.i(TAG, "setDateButtonChangeableState() : " + changeableState);
        mChangeableDateButton = changeableState;
    }

    public void setComplicationBGChangeableState(String changeableState) {
        Log.i(TAG, "setComplicationBGChangeableState() : " + changeableState);
        mChangeableComplicationBG = changeableState;
    }

    public void setImageFilenameChangeableState(String changeableState) {
        Log.i(TAG, "setImageFileChangeableState() : " + changeableState);
        mChangeableFileName = changeableState;
    }

    public void setBGColor(String isBGColor) { Log.i(TAG, "setBGColor() : " + isBGColor); mBGColor = isBGColor; }

    public void setGalleryGroup(String galleryGroup) {
        Log.i(TAG, "setGalleryGroup() : " + galleryGroup);
        this.mGalleryGroup = galleryGroup;
    }

    /**
     * True only when the gallery group equals "photo"; the null check covers a null passed to
     * setGalleryGroup.
     */
    public boolean isPhotoGroup() {
        return mGalleryGroup != null && mGalleryGroup.equals(GROUP_PHOTO);
    }
}
