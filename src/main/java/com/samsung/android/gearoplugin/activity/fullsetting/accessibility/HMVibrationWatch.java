/*
 * Builds the vibration watch screen with a single switch. A toggle sends vibrationWatch under
 * accessibilitySetting through settingSync. updateSettingValue loads the Accessibility object so
 * updateUI can set the switch, and finishes the activity when none is returned.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.accessibility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.hostmanager.aidl.Accessibility;

/**
 * Vibration watch: the watch tells the time by vibrating.
 */
public class HMVibrationWatch extends GearSettingFragment {
    private static final String TAG = HMVibrationWatch.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mVibrationWatchSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_vibration_watch_title);
        // The row label and the screen title use the same string, and the state is sent as "true"
        // or "false".
        mVibrationWatchSwitch = addSwitchRow(R.string.gear_vibration_watch_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "vibrationWatch", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "accessibility";
    }

    @Override
    protected void updateSettingValue() {
        // A null object closes the screen only while an activity is attached; otherwise mSetting
        // is left null and nothing else happens.
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Needs a non-null mSetting, which only the first branch of updateSettingValue guarantees
        // before calling here.
        setSwitchFromWatch(mVibrationWatchSwitch, mSetting.getVibrationWatch());
    }
}
