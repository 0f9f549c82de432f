/*
 * Builds the top accessibility screen of the watch settings. Four link rows open the sub-screens,
 * and one switch carries the voice assistant setting. updateSettingValue fetches the Accessibility
 * object from HostManagerInterface, then either fills the switch through updateUI or closes the
 * activity when no object is returned.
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
 * Accessibility settings of the watch: visibility enhancements, vibration watch, notification reminder and the advanced settings (action 41).
 */
public class HMAccessilbilityFragment extends GearSettingFragment {
    private static final String TAG = HMAccessilbilityFragment.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mVoiceAssistantSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_accessibility_title);
        addLinkRow(R.string.gear_visibility_enhancement_title, HMVisibilityEnhancement.class);
        addLinkRow(R.string.gear_vibration_watch_title, HMVibrationWatch.class);
        addLinkRow(R.string.gear_notification_reminder_title, HMNotificationReminder.class);
        addLinkRow(R.string.gear_accessibility_advanced_title, HMAdvancedSettings.class);
        mVoiceAssistantSwitch = addSwitchRow(R.string.gear_voice_assistant_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent on each toggle, with the value as the string "true" or "false". The pair
                // voiceAssistant and accessibilitySetting keeps this entry apart from the
                // voiceAssistant entry under twoFingerTripleTap.
                HostManagerInterface.getInstance().settingSync(41, "voiceAssistant", "accessibilitySetting", String.valueOf(isChecked));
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
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        // A null result with an attached activity finishes the screen; without an activity neither
        // branch runs and mSetting may stay null.
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Reads mSetting without a null check, so it relies on updateSettingValue having stored a
        // non-null object first.
        setSwitchFromWatch(mVoiceAssistantSwitch, mSetting.getVoiceAssistant());
    }
}
