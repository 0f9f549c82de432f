package com.samsung.android.hostmanager.wearablesettings;

/**
 * Switch of a watch face setting: its id, the two labels (on / off) and the state "yes" or "no".
 */
public class SettingsItemSwitchBtn {
    private String mID = null;
    private String[] mItem = new String[0];
    private String mSwitchChecked = null;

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

    public String getSwitchChecked() {
        return mSwitchChecked;
    }

    public void setSwitchChecked(String switchChecked) {
        mSwitchChecked = switchChecked;
    }
}
