/*
 * Builds the visibility enhancement screen with three switches: zoom, greyscale and negative
 * colours. Each toggle is sent at once through settingSync with 41 and the group
 * accessibilitySetting. updateSettingValue reads the Accessibility object so updateUI can set all
 * three switches, and closes the activity when the object is missing.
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
 * Visibility enhancements of the watch: zoom, greyscale and negative colours.
 */
public class HMVisibilityEnhancement extends GearSettingFragment {
    private static final String TAG = HMVisibilityEnhancement.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mZoomSwitch;
    private Switch mGreyscaleSwitch;
    private Switch mNegativeColorsSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_visibility_enhancement_title);
        mZoomSwitch = addSwitchRow(R.string.gear_zoom_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state is sent as the string "true" or "false" produced by
                // String.valueOf.
                HostManagerInterface.getInstance().settingSync(41, "zoom", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        mGreyscaleSwitch = addSwitchRow(R.string.gear_greyscale_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // greyscale and negativeColors also exist under twoFingerTripleTap. The group
                // accessibilitySetting marks these as the general settings, which getGreyscale and
                // getNegativeColors read back.
                HostManagerInterface.getInstance().settingSync(41, "greyscale", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        mNegativeColorsSwitch = addSwitchRow(R.string.gear_negative_colors_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "negativeColors", "accessibilitySetting", String.valueOf(isChecked));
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
        // A null object with an attached activity finishes the screen; with no activity neither
        // branch runs.
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Getters are paired with switches by hand, and all three calls need a non-null mSetting.
        // Swapping a pair would show one setting's value on another's switch, while the listeners
        // would still send to the right key.
        setSwitchFromWatch(mZoomSwitch, mSetting.getZoom());
        setSwitchFromWatch(mGreyscaleSwitch, mSetting.getGreyscale());
        setSwitchFromWatch(mNegativeColorsSwitch, mSetting.getNegativeColors());
    }
}
