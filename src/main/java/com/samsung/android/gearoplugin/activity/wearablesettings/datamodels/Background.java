/*
 * Holds the background (wallpaper) state of a watch face setting: flag strings that count as on
 * only when equal to "yes", a default color, gallery paths keyed by format, and several
 * index-aligned lists of wallpaper data. mAllBGList and mIdList are parallel, and the clock hand,
 * date button and complication background id lists follow the same order as mIdList. A chosen file
 * name becomes mSelectedId through its position in mAllBGList. That id's position in mIdList then
 * picks the matching entry from the other lists. The list getters return the backing lists
 * themselves, so anything added through them changes this object's state.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Background {

    private static final String TAG = Background.class.getSimpleName();

    /**
     * Keys looked up in mGalleryInfos by the three path getters; setGalleryInfo must be called
     * with these same strings for a path to be found.
     */
    private static final String FORMAT_LOCAL = "local";
    private static final String FORMAT_GEAR = "gear";
    private static final String FORMAT_DEFAULT = "default";
    /**
     * Compared with mGalleryGroup by isPhotoGroup.
     */
    private static final String GROUP_PHOTO = "photo";

    /**
     * Each flag field starts as "" and so reads as off until its setter stores exactly "yes".
     */
    private String mGalleryMenu = "";
    private String mChangeableClockHand = "";
    private String mChangeableDateButton = "";
    private String mChangeableComplicationBG = "";
    private String mChangeableFileName = "";
    private String mBGColor = "";

    private String mGalleryGroup = "";
    private String mGalleryType = "";
    private String mSelectedId = "";
    private String mChangeableBGComplication = "";

    /**
     * Final, so getColor returns this same instance every time; the channel strings are passed as
     * r, g, b and a to the Color constructor.
     */
    private final Color mColor = new Color("88", "88", "88", "255");
    /**
     * Wallpaper ids, index-aligned with mAllBGList; a position in this list also indexes the clock
     * hand, date button and complication background id lists.
     */
    private final ArrayList<String> mIdList = new ArrayList<>();
    private final ArrayList<String> mClockHandIdList = new ArrayList<>();
    private final ArrayList<String> mDateButtonIdList = new ArrayList<>();
    private final ArrayList<String> mComplicationBGIdList = new ArrayList<>();
    /**
     * Wallpaper file names, where position i names the wallpaper whose id is mIdList at i.
     */
    private final ArrayList<String> mAllBGList = new ArrayList<>();
    /**
     * Not final because setSelectedBGList and setCroppedBGList replace these lists with the
     * caller's instance instead of copying it.
     */
    private ArrayList<String> mSelectedBGList = new ArrayList<>();
    private ArrayList<String> mCroppedBGList = new ArrayList<>();

    /**
     * Gallery paths keyed by format string; a second setGalleryInfo for the same format overwrites
     * the earlier path.
     */
    private final HashMap<String, String> mGalleryInfos = new HashMap<>();

    public Background() {
    }

    public String getGalleryMenuState() {
        return mGalleryMenu;
    }

    public void setGalleryMenuState(String state) {
        Log.i(TAG, "setGalleryMenuState() : " + state);
        mGalleryMenu = state;
    }

    public boolean isGalleryMenu() {
        // The constant goes first, so a null state reads as false instead of throwing.
        return "yes".equals(mGalleryMenu);
    }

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

    public boolean isChangeableBGComplication() {
        return "yes".equals(mChangeableBGComplication);
    }

    public boolean isBGColor() {
        return "yes".equals(mBGColor);
    }

    public void setBGColor(String state) {
        Log.i(TAG, "setBGColor() : " + state);
        mBGColor = state;
    }

    public Color getColor() {
        return mColor;
    }

    public synchronized String getSelectedWallPaperId() {
        Log.i(TAG, "getSelectedWallPaperId() : " + mSelectedId);
        return mSelectedId;
    }

    /**
     * Finds the file name in mAllBGList and takes the id at the same index. For example, with
     * mAllBGList ["a.png","b.png"] and mIdList ["bg1","bg2"], passing "b.png" sets "bg2". With no
     * match, mSelectedId keeps its previous value.
     */
    public synchronized void setSelectedWallPaperId(String imageFileName) {
        for (int i = 0, cnt = mAllBGList.size(); i < cnt; i++) {
            if (mAllBGList.get(i).equals(imageFileName)) {
                mSelectedId = getIdList().get(i);
                Log.d(TAG, "setSelectedWallPaperId() : " + mSelectedId);
                break;
            }
        }
    }

    /**
     * Returns the first position of mSelectedId in mIdList, or -1 after logging an error when it
     * is absent, for example while mSelectedId is still "".
     */
    private synchronized int getIndexOfSelectedWallPaperId() {
        int index = -1;
        for (int i = 0, cnt = mIdList.size(); i < cnt; i++) {
            if (mIdList.get(i).equals(mSelectedId)) {
                index = i;
                break;
            }
        }

        if ( index != -1)
            return index;

        Log.e(TAG, "getIndexOfSelectedWallPaperId() - No matched index!!!");
        return -1;
    }

    /**
     * Returns the clock hand id at the selected wallpaper's index, or null when the list is empty
     * or the id is unmatched. With mIdList ["w1","w2"], mSelectedId "w2" and a clock hand list of
     * ["h1","h2"], the result is "h2". The list must be at least as long as mIdList up to that
     * index.
     */
    public synchronized String getSelectedClockHandId() {
        String id = null;
        if (!mClockHandIdList.isEmpty()) {
            int index = getIndexOfSelectedWallPaperId();
            if (index != -1)
                id = mClockHandIdList.get(index);
        }

        return id;
    }

    /**
     * Same index lookup as getSelectedClockHandId, applied to the date button id list.
     */
    public synchronized String getSelectedDateButtonId() {
        String id = null;
        if (!mDateButtonIdList.isEmpty()) {
            int index = getIndexOfSelectedWallPaperId();
            if (index != -1)
                id = mDateButtonIdList.get(index);
        }

        return id;
    }

    /**
     * Same index lookup as getSelectedClockHandId, applied to the complication background id list.
     */
    public synchronized String getSelectedComplicationBGId() {
        String id = null;
        if (!mComplicationBGIdList.isEmpty()) {
            int index = getIndexOfSelectedWallPaperId();
            if (index != -1)
                id = mComplicationBGIdList.get(index);
        }

        return id;
    }

    /**
     * Same mapping as the one-argument overload, but it uses the first entry of mSelectedBGList.
     * When mAllBGList is non-empty, the selected list must hold at least one entry, because get(0)
     * is read on each pass.
     */
    public synchronized void setSelectedWallPaperId() {
        for (int i = 0, cnt = mAllBGList.size(); i < cnt; i++) {
            if (mAllBGList.get(i).equals(mSelectedBGList.get(0))) {
                mSelectedId = getIdList().get(i);
                Log.i(TAG, "setSelectedWallPaperId() : " + mSelectedId);
                break;
            }
        }
    }

    /**
     * Returns the backing list itself, so callers fill it and later see changes made here.
     */
    public synchronized ArrayList<String> getIdList() {
        return mIdList;
    }

    public synchronized ArrayList<String> getClockHandIdList() {
        return mClockHandIdList;
    }

    public synchronized ArrayList<String> getDateButtonIdList() {
        return mDateButtonIdList;
    }

    public synchronized ArrayList<String> getComplicationBGIdList() {
        return mComplicationBGIdList;
    }

    public synchronized ArrayList<String> getAllBGList() {
        return mAllBGList;
    }

    public synchronized ArrayList<String> getSelectedBGList() {
        return mSelectedBGList;
    }

    /**
     * Replaces the list and at once recomputes mSelectedId from its first entry, keeping the id in
     * step with the new selection.
     */
    public void setSelectedBGList(ArrayList<String> list) {
        mSelectedBGList = list;
        setSelectedWallPaperId();
    }

    public synchronized ArrayList<String> getCroppedBGList() {
        return mCroppedBGList;
    }

    public synchronized void setCroppedBGList(ArrayList<String> list) {
        mCroppedBGList = list;
    }

    public void setClockHandChangeableState(String state) {
        Log.i(TAG, "setClockHandChangeableState() : " + state);
        mChangeableClockHand = state;
    }

    public void setDateButtonChangeableState(String state) {
        Log.i(TAG, "setDateButtonChangeableState() : " + state);
        mChangeableDateButton = state;
    }

    public void setComplicationBGChangeableState(String state) {
        Log.i(TAG, "setComplicationBGChangeableState() : " + state);
        mChangeableComplicationBG = state;
    }

    public void setBGComplicationChangeableState(String state) {
        Log.i(TAG, "setBGComplicationChangeableState() : " + state);
        mChangeableBGComplication = state;
    }

    public void setImageFilenameChangeableState(String state) {
        Log.i(TAG, "setImageFileChangeableState() : " + state);
        mChangeableFileName = state;
    }

    public void setGalleryGroup(String group) {
        Log.i(TAG, "setGalleryGroup() : " + group);
        mGalleryGroup = group;
    }

    public boolean isPhotoGroup() {
        // The null check lets a group set to null read as not the photo group instead of throwing.
        return (mGalleryGroup != null) && (mGalleryGroup.equals(GROUP_PHOTO));
    }

    public String getGalleryType() {
        return mGalleryType;
    }

    public void setGalleryType(String type) {
        Log.i(TAG, "setGalleryType() : " + type);
        mGalleryType = type;
    }

    public synchronized void setGalleryInfo(String format, String path) {
        mGalleryInfos.put(format, path);
    }

    public synchronized String getLocalGalleryPath() {
        String path = null;
        // mGalleryType starts as "", so this guard fails only when it was set to null or no path
        // was stored yet; null is then returned. A map that lacks the "local" key also yields
        // null.
        if ((mGalleryType != null) && (!mGalleryInfos.isEmpty())) {
            path = mGalleryInfos.get(FORMAT_LOCAL);
        } else {
            Log.e(TAG, "getLocalGalleryPath() is empty");
        }
        return path;
    }

    public synchronized String getGearGalleryPath() {
        String path = null;
        if ((mGalleryType != null) && (!mGalleryInfos.isEmpty())) {
            path = mGalleryInfos.get(FORMAT_GEAR);
        } else {
            Log.e(TAG, "getLocalGalleryPath() is empty");
        }
        return path;
    }

    public synchronized String getDefaultGalleryPath() {
        String path = null;
        if ((mGalleryType != null) && (!mGalleryInfos.isEmpty())) {
            path = mGalleryInfos.get(FORMAT_DEFAULT);
        } else {
            Log.e(TAG, "getDefaultGalleryPath() is empty");
        }
        return path;
    }


}
