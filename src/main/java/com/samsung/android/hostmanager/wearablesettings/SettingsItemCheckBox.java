package com.samsung.android.hostmanager.wearablesettings;

/**
 * Check box of a watch face setting: its id, the two labels (checked / unchecked) and the state
 * "yes" or "no".
 */
public class SettingsItemCheckBox {
    private String mID = null;
    private String[] mItem = {};
    private String mChecked = null;

    public String getId() {
        return mID;
    }

    public void setId(String id) {
        mID = id;
    }

    public String[] getItem() {
        return mItem;
    }

    public void setItem(String[] item) {
        mItem = item.clone();
    }

    public String getChecked() {
        return mChecked;
    }

    public void setChecked(String checked) {
        mChecked = checked;
    }
}
