/*
 * Keeps one list of date buttons, empty at construction. The getter returns that list itself and
 * holds the lock only while it returns.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import java.util.ArrayList;

public class DateButtons {
    private ArrayList<DateButton> mDateButtons;

    public DateButtons() {
        mDateButtons = new ArrayList<DateButton>();
    }

    public synchronized ArrayList<DateButton> getDateButtonList() {
        return mDateButtons;
    }
}
