package com.samsung.android.gearoplugin.util;

/**
 * How the backup screens show one backed up app: its title and description strings (-1 for no
 * description), its place in the list and its icon.
 */
public class BNR_APP_DISPLAY {
    public int mTitleID;
    public int mSubTextID;
    public int mDisplayPriority;
    public int mIconID;

    public BNR_APP_DISPLAY(int titleId, int subTextId, int displayPriority, int iconId) {
        mTitleID = titleId;
        mSubTextID = subTextId;
        mDisplayPriority = displayPriority;
        mIconID = iconId;
    }
}
