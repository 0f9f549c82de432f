/*
 * Radio list of vibration intensities, rebuilt from the sound settings on every refresh with one
 * button per entry and the entry's position as its view id. The group's listener sends the checked
 * id as the index attribute through settingSyncWithAttribute (action 4), except while FROM_WHERE
 * is 1. updateUI sets FROM_WHERE to 1 while it rebuilds the list and checks the button from the
 * watch. A static action id is reset to 0 whenever the view is created and is read through
 * getActionId.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.hostmanager.aidl.SoundSetting;

import java.util.ArrayList;

/**
 * Radio list of the watch's vibration intensities; the chosen index is written to the index
 * attribute of soundSetting/vibrationIntensity (action 4).
 */
public class HMRadioButtonListFragment extends GearSettingFragment {
    /**
     * Base action id of the setting group of the list on screen (0 sound, 10 display, 20 advanced
     * features, 40 accessibility); the second level activity resyncs that group on restart.
     */
    private static int sActionId = 0;
    private SoundSetting mSetting;
    private RadioGroup mRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gear_setting_radio_list, container, false);
        // The static field is shared by all instances, so the view created last decides what
        // getActionId returns.
        sActionId = 0;
        mRadioGroup = (RadioGroup) root.findViewById(R.id.gear_setting_radio_group);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.gear_vibration_intensity_title);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports NO_ID to this listener, so that value is skipped here along
                // with refreshes.
                if (FROM_WHERE == 0 && checkedId != View.NO_ID) {
                    // The checked id equals the list position, so picking the third entry sends
                    // "2".
                    HostManagerInterface.getInstance().settingSyncWithAttribute(4, "vibrationIntensity",
                            "soundSetting", "index", String.valueOf(checkedId));
                }
            }
        });
        return root;
    }

    /**
     * Returns the current value of the static field, which onCreateView sets to 0.
     */
    public static int getActionId() {
        return sActionId;
    }

    @Override
    protected String getSettingCategory() {
        return "sound";
    }

    @Override
    protected void updateSettingValue() {
        mSetting = HostManagerInterface.getInstance().getSoundSetting();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        int saved = FROM_WHERE;
        FROM_WHERE = 1;
        // Unchecking before the old buttons are removed clears the group's remembered id.
        // Otherwise the check call below would return early when the watch's index equals the
        // previous id, and the new button would stay unchecked.
        mRadioGroup.clearCheck();
        mRadioGroup.removeAllViews();
        ArrayList<String> list = mSetting.getVibrationIntensityList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(getActivity());
                // Ids start at 0 and follow list order, which lets the listener send the id as the
                // index.
                button.setId(i);
                button.setText(list.get(i));
                mRadioGroup.addView(button);
            }
            // An index that matches no button leaves every button unchecked.
            mRadioGroup.check(mSetting.getVibrationIntensityIndex());
        }
        // The saved value is restored rather than set to 0, so FROM_WHERE stays 1 when this runs
        // inside the handler's update refresh.
        FROM_WHERE = saved;
    }
}
