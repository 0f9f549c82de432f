/*
 * Builds the advanced features screen of the watch. Four link rows open the Do not disturb, screen
 * capture, quick settings and double press screens, and four switches carry wake-up gesture, touch
 * wake-up, water lock and touch sensitivity. Each toggle goes out through settingSync with 21 and
 * the group advancedFeatures, unlike the 41 and accessibilitySetting of the accessibility screens.
 * updateSettingValue fetches an AdvancedFeatures object, then either copies its four values onto
 * the switches through updateUI or finishes the activity when it is null.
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
import com.samsung.android.gearoplugin.activity.fullsetting.common.HMSelectFragment;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;

/**
 * Advanced features of the watch: Do not disturb, screen capture, quick settings and the wake-up and water lock switches (action 21).
 */
public class HMAdvancedFeaturesFragment extends GearSettingFragment {
    private static final String TAG = HMAdvancedFeaturesFragment.class.getSimpleName();
    private AdvancedFeatures mSetting;
    private Switch mWakeUpGestureSwitch;
    private Switch mTouchWakeUpSwitch;
    private Switch mWaterLockModeSwitch;
    private Switch mTouchSensitivitySwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_advanced_features_title);
        addLinkRow(R.string.gear_dnd_title, HMDnDModeFragment.class);
        addLinkRow(R.string.gear_screen_capture_title, HMScreenCaptureFragment.class);
        addLinkRow(R.string.gear_quick_settings_title, HMQuickSettingsFragment.class);
        // The double press row opens HMSelectFragment from the common package rather than a class
        // of this package.
        addLinkRow(R.string.gear_double_press_title, HMSelectFragment.class);
        // The switch keys are wakeUpGesture, touchWakeUp, waterLockMode and touchSensitivity, and
        // each value is sent as "true" or "false".
        mWakeUpGestureSwitch = addSwitchRow(R.string.gear_wake_up_gesture_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(21, "wakeUpGesture", "advancedFeatures", String.valueOf(isChecked));
            }
        });
        mTouchWakeUpSwitch = addSwitchRow(R.string.gear_touch_wake_up_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(21, "touchWakeUp", "advancedFeatures", String.valueOf(isChecked));
            }
        });
        mWaterLockModeSwitch = addSwitchRow(R.string.gear_water_lock_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(21, "waterLockMode", "advancedFeatures", String.valueOf(isChecked));
            }
        });
        mTouchSensitivitySwitch = addSwitchRow(R.string.gear_touch_sensitivity_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(21, "touchSensitivity", "advancedFeatures", String.valueOf(isChecked));
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        // This differs from the "accessibility" category returned by the accessibility screens.
        return "advancedfeatures";
    }

    @Override
    protected void updateSettingValue() {
        // A null AdvancedFeatures with an attached activity finishes the screen; with no activity
        // nothing changes except that mSetting is left null.
        mSetting = HostManagerInterface.getInstance().getAdvancedFeatures();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // The getters are not named alike, getIsWakeupGesture beside isTouchWakeUp and the others,
        // so each switch is paired with its value by hand. All four calls need a non-null
        // mSetting.
        setSwitchFromWatch(mWakeUpGestureSwitch, mSetting.getIsWakeupGesture());
        setSwitchFromWatch(mTouchWakeUpSwitch, mSetting.isTouchWakeUp());
        setSwitchFromWatch(mWaterLockModeSwitch, mSetting.isWaterLockMode());
        setSwitchFromWatch(mTouchSensitivitySwitch, mSetting.isTouchSensitivity());
    }
}
