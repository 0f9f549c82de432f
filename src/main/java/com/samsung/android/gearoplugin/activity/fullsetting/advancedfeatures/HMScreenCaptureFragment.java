/*
 * Single switch screen for whether the watch allows screen capture. A user toggle sends action 21
 * with the screenCapture key in the advancedFeatures group. Every reload copies isScreenCapture
 * back onto the switch without triggering a send.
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
 * Whether the watch allows screen capture (advancedFeatures/screenCapture).
 */
public class HMScreenCaptureFragment extends GearSettingFragment {
    private static final String TAG = HMScreenCaptureFragment.class.getSimpleName();
    private AdvancedFeatures mSetting;
    private Switch mScreenCaptureSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_screen_capture_title);
        mScreenCaptureSwitch = addSwitchRow(R.string.gear_screen_capture_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user toggles arrive here, and the value is sent as "true" or "false".
                HostManagerInterface.getInstance().settingSync(21, "screenCapture", "advancedFeatures", String.valueOf(isChecked));
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "advancedfeatures";
    }

    @Override
    protected void updateSettingValue() {
        // This runs on every resume and on each update message from the watch; a null result
        // finishes the screen.
        mSetting = HostManagerInterface.getInstance().getAdvancedFeatures();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // isScreenCapture returns text, which setSwitchFromWatch parses, so any value other than
        // "true" (in any case) leaves the switch off.
        setSwitchFromWatch(mScreenCaptureSwitch, mSetting.isScreenCapture());
    }
}
