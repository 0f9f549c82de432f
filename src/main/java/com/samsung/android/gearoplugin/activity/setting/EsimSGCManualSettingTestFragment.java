/*
 * Builds a column of switches at runtime, one per server flag, inside the generic settings list
 * layout. Each switch starts from its stored preference and pushes that value into the in-memory
 * model right away. On every change it updates both the model and the preference, so the two stay
 * in step. The intent chooses the title and whether all ten flags or only the first one are shown.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Test screen of the eSIM lookup server answer: switches for the flags of an
 * EsimSGCManualSettingTestModel, kept in the "esim_sgc_manual_setting" preferences. The quick
 * (button) mode offers the version control switch only; the hidden full mode offers every flag.
 */
public class EsimSGCManualSettingTestFragment extends BaseFragment {
    static final String PREF_NAME = "esim_sgc_manual_setting";
    /**
     * Order matters: quick mode shows only the first key, so the version control flag must stay
     * first.
     */
    private static final String[] FULL_KEYS = {"disable_version_control", "es_support", "online_support",
            "qr_support", "offline_support", "callforking", "extended_auth_support",
            "one_number_query_allowed", "manage_subscription_support", "unsubscribe_support"};

    private final EsimSGCManualSettingTestModel mModel = new EsimSGCManualSettingTestModel();
    private SharedPreferences mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gear_setting_list, container, false);
        LinearLayout list = (LinearLayout) root.findViewById(R.id.gear_setting_list_container);
        // A null title keeps whatever title the activity already has.
        String title = getActivity().getIntent().getStringExtra(EsimSettingsTestFragment.TITLE_NAME);
        if (title != null) {
            getActivity().setTitle(title);
        }
        // Without the extra, the screen opens in quick mode.
        boolean fullMode = getActivity().getIntent().getBooleanExtra("full_mode", false);
        mPref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Quick mode gives 1 switch and full mode gives 10, one per key in order.
        int count = fullMode ? FULL_KEYS.length : 1;
        for (int i = 0; i < count; i++) {
            final String key = FULL_KEYS[i];
            Switch sw = new Switch(getActivity());
            sw.setText(key);
            // A key that was never stored reads as false.
            sw.setChecked(mPref.getBoolean(key, false));
            // The model is filled from stored values at build time, before any listener exists, so
            // it matches the preferences even if nothing is touched.
            setModel(key, sw.isChecked());
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setModel(key, isChecked);
                    // apply writes in the background; the model has already been updated.
                    mPref.edit().putBoolean(key, isChecked).apply();
                }
            });
            list.addView(sw);
        }
        return root;
    }

    /**
     * Maps a preference key to its model setter; an unknown key changes nothing.
     */
    private void setModel(String key, boolean value) {
        switch (key) {
            case "disable_version_control": mModel.setDisableVersionControl(value); break;
            case "es_support": mModel.setEsSupport(value); break;
            case "online_support": mModel.setOnlineSupport(value); break;
            case "qr_support": mModel.setQrSupport(value); break;
            case "offline_support": mModel.setOfflineSupport(value); break;
            case "callforking": mModel.setCallforking(value); break;
            case "extended_auth_support": mModel.setExtendedAuthSupport(value); break;
            case "one_number_query_allowed": mModel.setOneNumberQueryAllowed(value); break;
            case "manage_subscription_support": mModel.setManageSubscriptionSupport(value); break;
            case "unsubscribe_support": mModel.setUnSubscribeSupport(value); break;
            default: break;
        }
    }
}
