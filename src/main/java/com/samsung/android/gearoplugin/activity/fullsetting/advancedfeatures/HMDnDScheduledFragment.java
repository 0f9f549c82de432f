/*
 * Shows the watch's scheduled Do not disturb switch with three read-only rows for its days, start
 * time and end time. Toggling the switch sends action 21 with the dndScheduled group. The value
 * rows have no click listener, so they only mirror what updateUI copies from the advanced features
 * object after each reload.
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
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;

/**
 * Scheduled Do not disturb of the watch: the switch (dndScheduled/enabled) and the days and times
 * of the schedule as the watch reports them.
 */
public class HMDnDScheduledFragment extends GearSettingFragment {
    private AdvancedFeatures mSetting;
    private Switch mScheduledSwitch;
    private TextView mDay;
    private TextView mStartTime;
    private TextView mEndTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_dnd_scheduled_title);
        mScheduledSwitch = addSwitchRow(R.string.gear_dnd_scheduled_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(21, "enabled", "dndScheduled", String.valueOf(isChecked));
            }
        });
        // A null listener leaves these rows without a click handler. The returned summary text
        // views are kept so that updateUI can fill them once the watch's values are loaded.
        mDay = addValueRow(getString(R.string.gear_dnd_days_title), null);
        mStartTime = addValueRow(getString(R.string.gear_dnd_start_time_title), null);
        mEndTime = addValueRow(getString(R.string.gear_dnd_end_time_title), null);
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "advancedfeatures";
    }

    @Override
    protected void updateSettingValue() {
        mSetting = HostManagerInterface.getInstance().getAdvancedFeatures();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        setSwitchFromWatch(mScheduledSwitch, mSetting.getIsDndScheduledEnabled());
        // The day and time strings are shown exactly as the settings object returns them, with no
        // formatting here.
        mDay.setText(mSetting.getDnDDate());
        mStartTime.setText(mSetting.getDnDStartTime());
        mEndTime.setText(mSetting.getDnDEndTime());
    }
}
