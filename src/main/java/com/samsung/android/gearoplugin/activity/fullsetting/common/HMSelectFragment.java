/*
 * Radio list of what a double press of the watch key opens. It is rebuilt from the advanced
 * features on each refresh, with one button per option and the option's position as its id. A user
 * choice sends that id as the index attribute (action 24). updateUI sets FROM_WHERE to 1 while it
 * rebuilds the list and checks the current index, so the refresh is not sent back.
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
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;

import java.util.ArrayList;

/**
 * Choice of what a double press of the watch key opens; the chosen index is written to the index
 * attribute of advancedFeatures/doublePress (action 24).
 */
public class HMSelectFragment extends GearSettingFragment {
    private AdvancedFeatures mSetting;
    private RadioGroup mRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gear_setting_radio_list, container, false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.gear_setting_radio_group);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.gear_double_press_title);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Refreshes and NO_ID, which the group reports when nothing is checked, are not
                // sent. The id is the option's position, so the first option sends "0".
                if (FROM_WHERE == 0 && checkedId != View.NO_ID) {
                    HostManagerInterface.getInstance().settingSyncWithAttribute(24, "doublePress",
                            "advancedFeatures", "index", String.valueOf(checkedId));
                }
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
        // Null advanced features finish the screen, so updateUI can read mSetting without checks.
        mSetting = HostManagerInterface.getInstance().getAdvancedFeatures();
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
        // The old buttons are dropped so that repeated refreshes do not stack duplicate options.
        mRadioGroup.removeAllViews();
        ArrayList<String> list = mSetting.getDoublePressList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(getActivity());
                button.setId(i);
                button.setText(list.get(i));
                mRadioGroup.addView(button);
            }
            // The index selects the button whose id equals that position; an index with no
            // matching button checks none.
            mRadioGroup.check(mSetting.getmDoublePressFeaturesIndex());
        }
        // The caller's value is restored, so a refresh started by the handler stays marked as one
        // until the handler resets it.
        FROM_WHERE = saved;
    }
}
