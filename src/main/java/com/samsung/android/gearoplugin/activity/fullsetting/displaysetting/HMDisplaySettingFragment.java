/*
 * Menu screen of the display settings with three rows, each opening a second level screen: auto
 * low brightness, background style and font. On each refresh it loads the display setting only so
 * it can close the screen when none is available. updateUI has nothing to draw because the rows
 * hold no values.
 */
package com.samsung.android.gearoplugin.activity.fullsetting.displaysetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.fullsetting.common.GearSettingFragment;
import com.samsung.android.hostmanager.aidl.DisplaySetting;

/**
 * Display settings of the watch: auto low brightness, background style and font.
 */
public class HMDisplaySettingFragment extends GearSettingFragment {
    private static final String TAG = HMDisplaySettingFragment.class.getSimpleName();
    private DisplaySetting mSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateRowList(inflater, container, R.string.gear_display_setting_title);
        // Link rows hide their switch and, when tapped, start the given fragment through the
        // navigator.
        addLinkRow(R.string.auto_low_brightness_title_text, HMAutoBrightnessFragment.class);
        addLinkRow(R.string.gear_background_style_title, HMBackgroundStyleFragment.class);
        addLinkRow(R.string.gear_font_title, HMFontListFragment.class);
        return root;
    }

    @Override
    protected String getSettingCategory() {
        return "display";
    }

    @Override
    protected void updateSettingValue() {
        // The loaded object is stored but never shown; its only effect here is that a null result
        // finishes the screen.
        mSetting = HostManagerInterface.getInstance().getDisplaySetting();
        if (mSetting != null && getActivity() != null) {
            updateUI();
        } else if (mSetting == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI() {

    }
}
