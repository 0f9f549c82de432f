/*
 * Holds the dial options and the name of the selected group, and resolves the selected dial by
 * that group name.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class Dials {
    private static final String TAG = Dials.class.getSimpleName();
    private String mSelectedGroup;
    private final ArrayList<Dial> mDialList;

    public Dials() {
        mSelectedGroup = "";
        mDialList = new ArrayList<Dial>();
    }

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
        return mSelectedGroup;
    }

    public void setSelectedGroup(String selectedGroup) {
        Log.i(TAG, "setSelectedGroup() : " + selectedGroup);
        mSelectedGroup = selectedGroup;
    }

    /**
     * Returns the first dial whose group equals the selected group. Both start as empty strings,
     * so a fresh Dials with one newly created Dial added returns that dial before any group is
     * set; it returns null with a log when nothing matches.
     */
    public synchronized Dial getSelectedDial(){
        for(Dial dial : mDialList){
            if (dial.getGroup().equals(mSelectedGroup)) {
                return dial;
            }
        }
        Log.e(TAG, "No matched dial!!!");
        return null;
    }

    public synchronized ArrayList<Dial> getDialList() {
        return mDialList;
    }

}
