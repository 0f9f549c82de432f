/*
 * Sound settings screen with link rows to the volume and vibration intensity screens, plus three
 * switches for vibration with sound, long vibration and touch sounds. Each user toggle sends its
 * key in the soundSetting group with action 1, with the value as "true" or "false". On resume and
 * on each update from the watch, updateSettingValue reloads the sound settings. updateUI then
 * copies the three values onto the switches through setSwitchFromWatch, which keeps those changes
 * from being sent back.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.soundsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.common.HMRadioButtonListFragment;
import com.samsung.android.hostmanager.aidl.SoundSetting;

/**
 * Sound settings of the watch: volume, vibration with sound and touch sounds; each change is sent with settingSync (action 1).
 */
public class HMSoundSettingFragment extends GearSettingFragment {
    private static final String TAG = HMSoundSettingFragment.class.getSimpleName();
    private SoundSetting mSetting;
    private Switch mVibrateWithSoundSwitch;
    private Switch mLongVibrationSwitch;
    private Switch mTouchSoundSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_sound_setting_title);
        addLinkRow(R.string.volume, HMVolumeFragment.class);
        // The intensity list screen writes its choice with its own action id, 4, not the action 1
        // used by the switches here.
        addLinkRow(R.string.gear_vibration_intensity_title, HMRadioButtonListFragment.class);
        // The switch fields are kept so that updateUI can set them. The wrapper from addSwitchRow
        // calls these listeners only while FROM_WHERE is 0.
        mVibrateWithSoundSwitch = addSwitchRow(R.string.gear_vibrate_with_sound_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(1, "vibrateWithSound", "soundSetting", String.valueOf(isChecked));
            }
        });
        mLongVibrationSwitch = addSwitchRow(R.string.gear_long_vibration_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(1, "longVibration", "soundSetting", String.valueOf(isChecked));
            }
        });
        mTouchSoundSwitch = addSwitchRow(R.string.gear_touch_sound_title, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HostManagerInterface.getInstance().settingSync(1, "touchSound", "soundSetting", String.valueOf(isChecked));
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        // A close request from the watch for "sound" or "all" finishes this screen.
        return "sound";
    }

    @Override
    protected void updateSettingValue() {
        // A null sound setting finishes the screen, so updateUI never reads a null mSetting.
        mSetting = HostManagerInterface.getInstance().getSoundSetting();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        // These getters return text, and any value other than "true" (in any case) shows the
        // switch as off.
        setSwitchFromWatch(mVibrateWithSoundSwitch, mSetting.isVibWithSound());
        setSwitchFromWatch(mLongVibrationSwitch, mSetting.isLongvibration());
        setSwitchFromWatch(mTouchSoundSwitch, mSetting.isTouchSound());
    }
}
