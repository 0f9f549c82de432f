/*
 * Holds the data behind one settings list entry: identifying strings, display text, optional
 * widget models and a list of Selection choices. Selection state is shared by three methods.
 * setSelections replaces the list and drops any earlier choice, and select records a choice only
 * if it is in the current list. getCurrentSelection returns that choice, or else the list's
 * default entry. destroy drops the strings, widget models and selection state.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Selection;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class SettingsItemInfo {
    /**
     * Stays null until setTitleNumber is called; the copy constructor does not carry it over.
     */
    private Integer mTitleNumber;
    private static final String TAG = SettingsItemInfo.class.getSimpleName();

    private String mID = null;                                  // selecting id
    private String mName = null;                                // title
    private String mTitle_Type = null;                          // image button type or type of list
    private String mSetting_Type = null;
    private String mTitle = null;                               // list text view name
    private String mSubTitle = null;                            // list sub text view name

    private SettingsItemCheckBox mCheckBox = null;
    private SettingsItemSwitchBtn mSwitchBtn = null;
    private SettingsItemAppsClockListItem mAppsClockListItem = null;
    private ArrayList<SettingsItemDynamicFragment> mSettingsItemDynamicFragmentList = null;
    /**
     * Candidate choices; when nothing has been picked through select, the first entry flagged as
     * default stands in.
     */
    private ArrayList<Selection> mSelections = null;
    /**
     * Explicit pick made through select; null means fall back to the default in mSelections.
     */
    private Selection mCurrentSelection = null;

    private String mShowType = null;

    public SettingsItemInfo() {

    }

    /**
     * Copies field references, so the copy shares the same check box, switch, apps clock item and
     * fragment list with the original.
     */
    public SettingsItemInfo(SettingsItemInfo oItem) {
        mID = oItem.mID;
        mName = oItem.mName;
        mTitle_Type = oItem.mTitle_Type;
        mSetting_Type = oItem.mSetting_Type;
        mTitle = oItem.mTitle;
        mSubTitle = oItem.mSubTitle;
        mCheckBox = oItem.mCheckBox;
        mSwitchBtn = oItem.mSwitchBtn;
        mAppsClockListItem = oItem.mAppsClockListItem;
        mSettingsItemDynamicFragmentList = oItem.mSettingsItemDynamicFragmentList;
        mShowType = oItem.mShowType;
    }

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String NAME) {
        mName = NAME;
    }

    public String getTitleType() {
        return mTitle_Type;
    }

    public void setTitleType(String TITLE_TYPE) {
        mTitle_Type = TITLE_TYPE;
    }

    public String getSettingType() {
        return mSetting_Type;
    }

    public void setSettingType(String SETTING_TYPE) {
        mSetting_Type = SETTING_TYPE;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String TITLE) {
        mTitle = TITLE;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public Integer getTitleNumber() {
        return mTitleNumber;
    }

    public void setTitleNumber(Integer titleNumber) {
        mTitleNumber = titleNumber;
    }

    public void setSubTitle(String SUBTITLE) {
        mSubTitle = SUBTITLE;
    }

    public SettingsItemCheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setCheckBox(SettingsItemCheckBox CHECKBOX) {
        mCheckBox = CHECKBOX;
    }

    public SettingsItemSwitchBtn getSwitchBtn() {
        return mSwitchBtn;
    }

    public void setSwitchBtn(SettingsItemSwitchBtn SWITCHBTN) {
        mSwitchBtn = SWITCHBTN;
    }

    public SettingsItemAppsClockListItem getAppsClockListItem() {
        return mAppsClockListItem;
    }

    public void setAppsClockListItem(SettingsItemAppsClockListItem APPSCLOCKLISTITEM) {
        mAppsClockListItem = APPSCLOCKLISTITEM;
    }

    public ArrayList<SettingsItemDynamicFragment> getDynamicFragmentItemList() {
        return mSettingsItemDynamicFragmentList;
    }

    public void setDynamicFragmentItemList(
            ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList) {
        mSettingsItemDynamicFragmentList = settingsItemDynamicFragmentList;
    }

    public ArrayList<Selection> getSelections() {
        return mSelections;
    }

    public void setSelections(ArrayList<Selection> selections) {
        Log.i(TAG, "setSelections()");
        mSelections = selections;
        // Clearing the pick here means a choice from an earlier list can never outlive it; until
        // select is called again, getCurrentSelection reports the new list's default.
        mCurrentSelection = null;
    }

    /**
     * Resolves in order: the explicit pick from select, then the first Selection whose isDefault
     * is true, else null. Example: with [A, B(default), C(default)] and no pick it returns B;
     * after select(C) it returns C.
     */
    public Selection getCurrentSelection() {
        if (mCurrentSelection != null) {
            Log.d(TAG, "getCurrentSelection() - find selected : " + mCurrentSelection);
            return  mCurrentSelection;
        }

        // Reached before setSelections has been called, or after destroy.
        if (mSelections == null) {
            Log.e(TAG, "getCurrentSelection() - mSelections is null");
            return null;
        }

        // List order decides, so only the first default entry is ever returned.
        for(Selection selection : mSelections) {
            if (selection.isDefault() == true) {
                Log.d(TAG, "getCurrentSelection() - can't find selection. load default selection");
                return selection;
            }
        }

        Log.e(TAG, "getCurrentSelection() - no selection");
        return null;
    }

    /**
     * Expects setSelections to have run first, since the list is read without a null check.
     * Membership uses contains and therefore Selection.equals. An accepted pick lasts until
     * setSelections or destroy replaces it.
     */
    public void select(Selection selection) {
        if (selection == null) {
            Log.e(TAG, "select() - selection is null");
            return;
        }

        if (mSelections.contains(selection) == false) {
            Log.e(TAG, "select() - target is not in the selections. id : " + selection.getId());
            return;
        }

        Log.i(TAG, "select() - selected : " + selection.getId());
        mCurrentSelection = selection;
    }

    public String getShowType() {
        return mShowType;
    }

    public void setShowType(String SHOW_TYPE) {
        mShowType = SHOW_TYPE;
    }

    /**
     * Afterwards the getters for these fields return null, and getCurrentSelection returns null
     * because both the pick and the list are gone.
     */
    public void destroy() {
        mID = null;
        mName = null;
        mTitle_Type = null;
        mSetting_Type = null;
        mTitle = null;
        mSubTitle = null;
        mCheckBox = null;
        mSwitchBtn = null;
        mAppsClockListItem = null;
        mShowType = null;
        mSelections = null;
        mCurrentSelection = null;
    }
}
