/*
 * Plain holder for one settings item. Every field starts null and is filled through its setter,
 * and the parts (check box, switch, apps clock slot, fragment list) are kept by reference. The
 * copy constructor gives a second item whose own fields can be reset without touching the first.
 */
package com.samsung.android.hostmanager.wearablesettings;

import java.util.ArrayList;

/**
 * One item of a watch face's settings file: id, title, types, and the check box, switch, apps
 * clock slot or app-drawn parts it carries.
 */
public class SettingsItemInfo {
    /**
     * Each getter returns null until the matching setter has run, so callers check before use.
     */
    private String mID = null;
    private String mTitleType = null;
    private String mSettingType = null;
    private String mTitle = null;
    private String mSubTitle = null;
    private String mShowType = null;
    private SettingsItemCheckBox mCheckBox = null;
    private SettingsItemSwitchBtn mSwitchBtn = null;
    private SettingsItemAppsClockListItem mAppsClockListItem = null;
    private ArrayList<SettingsItemDynamicFragment> mDynamicFragmentItemList = null;

    public SettingsItemInfo() {
    }

    /** Copies the fields; check box, switch, apps clock item and fragment list are shared with the original. */
    public SettingsItemInfo(SettingsItemInfo other) {
        mID = other.mID;
        mTitleType = other.mTitleType;
        mSettingType = other.mSettingType;
        mTitle = other.mTitle;
        mSubTitle = other.mSubTitle;
        mShowType = other.mShowType;
        // Replacing a part on the copy with setCheckBox leaves the original's part in place, but a
        // change made inside the shared SettingsItemCheckBox is seen by both items.
        mCheckBox = other.mCheckBox;
        mSwitchBtn = other.mSwitchBtn;
        mAppsClockListItem = other.mAppsClockListItem;
        mDynamicFragmentItemList = other.mDynamicFragmentItemList;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public String getTitleType() {
        return mTitleType;
    }

    public void setTitleType(String titleType) {
        mTitleType = titleType;
    }

    public String getSettingType() {
        return mSettingType;
    }

    public void setSettingType(String settingType) {
        mSettingType = settingType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setShowType(String showType) {
        mShowType = showType;
    }

    /**
     * Returns the stored object, so a caller's setChecked on it changes this item directly.
     */
    public SettingsItemCheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setCheckBox(SettingsItemCheckBox checkBox) {
        mCheckBox = checkBox;
    }

    public SettingsItemSwitchBtn getSwitchBtn() {
        return mSwitchBtn;
    }

    public void setSwitchBtn(SettingsItemSwitchBtn switchBtn) {
        mSwitchBtn = switchBtn;
    }

    public SettingsItemAppsClockListItem getAppsClockListItem() {
        return mAppsClockListItem;
    }

    public void setAppsClockListItem(SettingsItemAppsClockListItem appsClockListItem) {
        mAppsClockListItem = appsClockListItem;
    }

    /**
     * Stores the caller's list itself, so entries the caller adds later appear in this item too;
     * null is accepted.
     */
    public void setDynamicFragmentItemList(ArrayList<SettingsItemDynamicFragment> list) {
        mDynamicFragmentItemList = list;
    }
}
