/*
 * Screen with one switch that turns the watch's Do not disturb on at once, and a row that opens
 * the schedule screen. A user toggle sends the new state through settingSync with action 21. On
 * each resume and each update message from the watch, updateSettingValue reloads the advanced
 * features, and updateUI sets the switch without sending the value back.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;

/**
 * Do not disturb on the watch: turn it on now (dndTurnOnNow/enabled) or on a schedule.
 */
public class HMDnDModeFragment extends GearSettingFragment {
    private static final String TAG = HMDnDModeFragment.class.getSimpleName();
    private AdvancedFeatures mSetting;
    private Switch mDndTurnOnNowEnabledSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_dnd_title);
        mDndTurnOnNowEnabledSwitch = addSwitchRow(R.string.gear_dnd_turn_on_now_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The boolean is sent as the text "true" or "false". The wrapper that addSwitchRow
                // puts around this listener calls it only while FROM_WHERE is 0, so refreshes from
                // the watch never reach here.
                HostManagerInterface.getInstance().settingSync(21, "enabled", "dndTurnOnNow", String.valueOf(isChecked));
            }
        });
        addLinkRow(R.string.gear_dnd_scheduled_title, HMDnDScheduledFragment.class);
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "advancedfeatures";
    }

    @Override
    protected void updateSettingValue() {
        mSetting = HostManagerInterface.getInstance().getAdvancedFeatures();
        // Without a setting object the screen is finished instead of drawn. When the fragment has
        // no activity, neither branch runs.
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        setSwitchFromWatch(mDndTurnOnNowEnabledSwitch, mSetting.getIsTurnOnNowEnabled());
    }
}
