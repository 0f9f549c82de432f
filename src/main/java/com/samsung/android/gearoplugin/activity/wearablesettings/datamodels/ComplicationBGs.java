/*
 * Holds the known complication backgrounds and picks the selected one by comparing ids with the
 * background id held by the SettingsParser singleton.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class ComplicationBGs {
    private static final String TAG = ComplicationBGs.class.getSimpleName();

    private ArrayList<ComplicationBG> mComplicationBGs = new ArrayList<ComplicationBG>();

    /**
     * Returns the list itself, not a copy; adding to it is the only way entries get in.
     */
    public ArrayList<ComplicationBG> getComplicationBGsList() {
        return this.mComplicationBGs;
    }

    public ComplicationBG getSelectedComplicationBG() {
        Log.i(TAG, "getSelectedComplicationBG()");
        // The selected id comes from global parser state, not from this object. The first entry
        // whose id equals it is returned, otherwise null.
        Background BGInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo();

        for (ComplicationBG complicationBG : mComplicationBGs) {
            if (complicationBG.getId().equals(BGInfo.getSelectedComplicationBGId())) {
                return complicationBG;
            }
        }

        Log.e(TAG, "getSelectedComplicationBG() - No selected complicationBG!!!");
        return null;
    }
}
