/*
 * Builds its rows at run time from the quick setting list that the host manager returns, with one
 * switch per item titled by the item's name. A user toggle updates that item's added flag and
 * sends action 65 for it. updateUI rebuilds the rows only when there are none or the list length
 * has changed; otherwise it just resets each switch from the watch's values.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;

import java.util.List;

/**
 * The watch's quick settings panel: one row per quick setting, switched on when it is on the
 * panel. A change marks the item and sends the edited panel to the watch (action 65).
 */
public class HMQuickSettingsFragment extends GearSettingFragment {
    private List<QuickSettingItem> mItems;
    private Switch[] mSwitches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the array for each new view makes updateUI build rows into the freshly inflated
        // container instead of reusing switches that belong to an old view.
        mSwitches = null;
        return inflateRowList(inflater, container, R.string.gear_quick_settings_title);
    }

    @Override
    protected String getSettingCategory() {
        return "advancedfeatures";
    }

    @Override
    protected void updateSettingValue() {
        mItems = HostManagerInterface.getInstance().getQuickSetting();
        if (mItems != null && getActivity() != null) {
            updateUI();
        } else if (mItems == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Rows are rebuilt only when none exist or the item count differs from the switch count.
        // For example, 5 items followed by 5 items keeps the same rows, while 5 followed by 6
        // clears the container and adds 6 rows.
        if (mSwitches == null || mSwitches.length != mItems.size()) {
            mRowContainer.removeAllViews();
            mSwitches = new Switch[mItems.size()];
            for (int i = 0; i < mItems.size(); i++) {
                final QuickSettingItem item = mItems.get(i);
                // The row is created with the generic screen title and retitled with the item name
                // just below, because addSwitchRow accepts only a string resource.
                mSwitches[i] = addSwitchRow(R.string.gear_quick_settings_title, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The item in the local list is marked before the send, so the in-memory
                        // list matches the switch.
                        item.setAdded(isChecked);
                        HostManagerInterface.getInstance().settingSync(65, item.getName(), "editQuickSettings",
                                String.valueOf(isChecked));
                    }
                });
                ((TextView) ((View) mSwitches[i].getParent()).findViewById(R.id.gear_setting_row_title))
                        .setText(item.getName());
            }
        }
        for (int i = 0; i < mItems.size(); i++) {
            // isAdded is turned into "true" or "false" text because setSwitchFromWatch parses a
            // string.
            setSwitchFromWatch(mSwitches[i], String.valueOf(mItems.get(i).isAdded()));
        }
    }
}
