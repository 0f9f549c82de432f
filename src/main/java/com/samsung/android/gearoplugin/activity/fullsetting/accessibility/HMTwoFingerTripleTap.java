/*
 * Builds the two finger triple tap screen. One switch turns the shortcut on, and four more choose
 * what it can toggle: voice assistant, dark screen, greyscale and negative colours. Every switch
 * sends its state through settingSync with 41 and the group twoFingerTripleTap. updateUI reads
 * each value back from the Accessibility object fetched in updateSettingValue. A missing object
 * with an attached activity closes the screen.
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
 * The two finger triple tap shortcut of the watch and what it may toggle.
 */
public class HMTwoFingerTripleTap extends GearSettingFragment {
    private static final String TAG = HMTwoFingerTripleTap.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mTwoFingerTripleTapEnabledSwitch;
    private Switch mTwoFingerTripleTapVoiceAssistantSwitch;
    private Switch mTwoFingerTripleTapDarkScreenSwitch;
    private Switch mTwoFingerTripleTapGreyscaleSwitch;
    private Switch mTwoFingerTripleTapNegativeColorsSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_two_finger_triple_tap_title);
        // The enable switch uses the bare key enabled under the group twoFingerTripleTap; its
        // value is sent as "true" or "false".
        mTwoFingerTripleTapEnabledSwitch = addSwitchRow(R.string.gear_two_finger_triple_tap_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "enabled", "twoFingerTripleTap", String.valueOf(isChecked));
            }
        });
        // voiceAssistant, greyscale and negativeColors are the same keys the other accessibility
        // screens send under accessibilitySetting. The third argument, twoFingerTripleTap, is what
        // keeps these shortcut entries apart from the general settings.
        mTwoFingerTripleTapVoiceAssistantSwitch = addSwitchRow(R.string.gear_voice_assistant_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "voiceAssistant", "twoFingerTripleTap", String.valueOf(isChecked));
            }
        });
        mTwoFingerTripleTapDarkScreenSwitch = addSwitchRow(R.string.gear_dark_screen_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "darkScreen", "twoFingerTripleTap", String.valueOf(isChecked));
            }
        });
        mTwoFingerTripleTapGreyscaleSwitch = addSwitchRow(R.string.gear_greyscale_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "greyscale", "twoFingerTripleTap", String.valueOf(isChecked));
            }
        });
        mTwoFingerTripleTapNegativeColorsSwitch = addSwitchRow(R.string.gear_negative_colors_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "negativeColors", "twoFingerTripleTap", String.valueOf(isChecked));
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
        // Each call replaces mSetting with the object returned now, and all five switches are then
        // set from that one object.
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            // Only reached with a null object and an attached activity; a detached fragment does
            // nothing.
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Each switch is set from the getter for its own shortcut entry, such as
        // getGreyscaleInTwoFingerTripleTap rather than getGreyscale. Using the general getter
        // would show the greyscale value of the visibility screen here. All five calls need a
        // non-null mSetting.
        setSwitchFromWatch(mTwoFingerTripleTapEnabledSwitch, mSetting.getTwoFingerTripleTapEnabled());
        setSwitchFromWatch(mTwoFingerTripleTapVoiceAssistantSwitch, mSetting.getVoiceAssistantInTwoFingerTripleTap());
        setSwitchFromWatch(mTwoFingerTripleTapDarkScreenSwitch, mSetting.getDarkScreenInTwoFingerTripleTap());
        setSwitchFromWatch(mTwoFingerTripleTapGreyscaleSwitch, mSetting.getGreyscaleInTwoFingerTripleTap());
        setSwitchFromWatch(mTwoFingerTripleTapNegativeColorsSwitch, mSetting.getNegativeColorsInTwoFingerTripleTap());
    }
}
