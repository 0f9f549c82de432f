package com.samsung.android.hostmanager.wearablesettings;

import java.util.ArrayList;

/**
 * A part of a settings item drawn by the app itself, e.g. a "listview" of font names, with the
 * index of the selected entry.
 */
public class SettingsItemDynamicFragment {
    private final String mViewType;
    private final int mSelected;
    private final ArrayList<String> mViewItem;

    public SettingsItemDynamicFragment(String viewType, int selected, ArrayList<String> viewItem) {
        mViewType = viewType;
        mSelected = selected;
        mViewItem = viewItem;
    }
}
