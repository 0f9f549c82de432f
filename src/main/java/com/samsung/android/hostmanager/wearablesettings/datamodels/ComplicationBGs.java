/*
 * Wraps one list of ComplicationBG; the getter returns the list itself, so callers add to it
 * directly.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import java.util.ArrayList;

public class ComplicationBGs {
    private ArrayList<ComplicationBG> mComplicationBGs = new ArrayList<ComplicationBG>();

    public ArrayList<ComplicationBG> getComplicationBGsList() {
        return this.mComplicationBGs;
    }
}
