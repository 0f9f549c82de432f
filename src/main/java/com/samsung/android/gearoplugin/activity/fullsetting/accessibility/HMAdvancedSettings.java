/*
 * Builds the advanced accessibility screen. One link row opens the two finger triple tap screen,
 * and two switches carry mute all sounds and mono audio. Each change goes out through settingSync
 * as it happens. updateSettingValue pulls the Accessibility object so updateUI can set both
 * switches from it, and finishes the activity when that object is missing.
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
 * Advanced accessibility settings: the two finger triple tap shortcut, mute all sounds and mono audio.
 */
public class HMAdvancedSettings extends GearSettingFragment {
    private static final String TAG = HMAdvancedSettings.class.getSimpleName();
    private Accessibility mSetting;
    private Switch mMuteAllSoundsSwitch;
    private Switch mMonoAudioSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_accessibility_advanced_title);
        addLinkRow(R.string.gear_two_finger_triple_tap_title, HMTwoFingerTripleTap.class);
        // Both switches pass 41 and accessibilitySetting and differ only in the second argument;
        // the checked state is sent as "true" or "false".
        mMuteAllSoundsSwitch = addSwitchRow(R.string.gear_mute_all_sounds_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "muteAllSounds", "accessibilitySetting", String.valueOf(isChecked));
            }
        });
        mMonoAudioSwitch = addSwitchRow(R.string.gear_mono_audio_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(41, "monoAudio", "accessibilitySetting", String.valueOf(isChecked));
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
        // This reads the same Accessibility object as the other accessibility screens. A null
        // result with an attached activity closes the screen, while a detached fragment is left
        // untouched.
        mSetting = HostManagerInterface.getInstance().getAccessibility();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // Both getters read mSetting, so it must be non-null here, as the first branch of
        // updateSettingValue ensures.
        setSwitchFromWatch(mMuteAllSoundsSwitch, mSetting.getMuteAllSounds());
        setSwitchFromWatch(mMonoAudioSwitch, mSetting.getMonoAudio());
    }
}
