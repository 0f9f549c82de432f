/*
 * Keeps the list of date buttons and picks the selected one by comparing each button's id with the
 * selected date button id, read from the background info of the parser singleton's clock preview
 * settings.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings.datamodels;

import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.util.Log;

import java.util.ArrayList;

public class DateButtons {
    private static final String TAG = DateButtons.class.getSimpleName();
    private ArrayList<DateButton> mDateButtons;

    public DateButtons() {
        mDateButtons = new ArrayList<DateButton>();
    }

    public synchronized ArrayList<DateButton> getDateButtonList() {
        return mDateButtons;
    }

    /**
     * Returns the first button whose id equals that selected id, or logs and returns null when
     * none matches, including when the list is empty.
     */
    public synchronized DateButton getSelectedDateButton() {
        Log.i(TAG, "getSelectedDateButton()");
        Background BGInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo();
        for (DateButton dateBtn : mDateButtons) {
            if (dateBtn.getId().equals(BGInfo.getSelectedDateButtonId())) {
                return dateBtn;
            }
        }
        Log.e(TAG, "getSelectedDateButton() - No selected dateButton!!!");
        return null;
    }
}
