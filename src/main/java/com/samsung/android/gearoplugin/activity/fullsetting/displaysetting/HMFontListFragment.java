/*
 * Radio list of the fonts that the host manager reports for the current device, with one button
 * per font and its list position as the view id. Choosing a button looks up that font and sends
 * its package name (action 11). updateUI sets FROM_WHERE to 1 while it rebuilds and checks no
 * button, so no selection is sent during a refresh.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.displaysetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.FontsSetup;

import java.util.ArrayList;

/**
 * Radio list of the fonts on the watch; choosing one sends its package as the display font
 * (displaySetting/font, action 11).
 */
public class HMFontListFragment extends GearSettingFragment {
    private ArrayList<FontsSetup> mFonts;
    private RadioGroup mRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gear_setting_radio_list, container, false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.gear_setting_radio_group);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.gear_font_title);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id is used as an index into mFonts, so it is range-checked; NO_ID (-1) and
                // ids beyond the list are ignored. For example, id 2 with three fonts sends the
                // package of the third font.
                if (FROM_WHERE == 0 && mFonts != null && checkedId >= 0 && checkedId < mFonts.size()) {
                    HostManagerInterface.getInstance().settingSync(11, "font", "displaySetting",
                            mFonts.get(checkedId).getPackageName());
                }
            }
        });
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "display";
    }

    @Override
    protected void updateSettingValue() {
        // The font list is requested by the id of the current device, which is read through the
        // activity.
        mFonts = HostManagerInterface.getInstance().getFontsSetup(HostManagerUtils.getCurrentDeviceID(getActivity()));
        if (mFonts != null && getActivity() != null) {
            updateUI();
        } else if (mFonts == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {
        int saved = FROM_WHERE;
        FROM_WHERE = 1;
        // Buttons are rebuilt on every refresh, so after this loop their ids match positions in
        // the latest mFonts.
        mRadioGroup.removeAllViews();
        for (int i = 0; i < mFonts.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(i);
            button.setText(mFonts.get(i).getName());
            mRadioGroup.addView(button);
        }
        FROM_WHERE = saved;
    }
}
