package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * "Background data": whether watch apps may use the phone's network while they run in the
 * background (push messages and syncs). Turning it off saves battery. The value is the
 * "backgrounddata" item of the watch's settings setup, sent to the watch when changed, and kept
 * per watch in the "background_data_pref" preferences for showing it here (on by default).
 */
public class HMBackgroundData extends BaseFragment {
    private static final String TAG = HMBackgroundData.class.getSimpleName();
    static final String SETTING_NAME = "backgrounddata";
    static final String PREF_NAME = "background_data_pref";

    private Switch mSwitch;
    private String mDeviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.background_data, container, false);
        getActivity().setTitle(R.string.background_data_title);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mSwitch = (Switch) root.findViewById(R.id.background_data_switch);
        root.findViewById(R.id.background_data_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.toggle();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(pref.getBoolean(String.valueOf(mDeviceId), true));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "background data " + isChecked);
                pref.edit().putBoolean(String.valueOf(mDeviceId), isChecked).apply();
                HostManagerInterface.getInstance().setSettingsSetup(mDeviceId, SETTING_NAME, String.valueOf(isChecked));
            }
        });
    }
}
