package com.samsung.android.gearoplugin.activity;

import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * The settings tab of the root screen; the cards log their clicks under its name.
 */
public class HMSettingTab extends BaseFragment {
}
