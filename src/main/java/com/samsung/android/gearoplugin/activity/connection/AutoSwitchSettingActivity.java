/*
 * Shows and edits the host manager's auto switch preference for the current watch. onResume loads
 * the stored string into the switch and attaches the listener that writes each change back. A
 * click anywhere on the row toggles the switch and so goes through the same listener.
 */
package com.samsung.android.gearoplugin.activity.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * "Auto switch": whether the phone connects by itself to whichever of its watches is worn. The
 * value is the host manager's global preference auto_switch_setting_value ("true"/"false").
 */
public class AutoSwitchSettingActivity extends BaseFragment {
    private static final String TAG = AutoSwitchSettingActivity.class.getSimpleName();
    static final String PREF_FILE = "HOSTMANAGER_GLOBAL_PREFERENCE";

    private Switch mAutoSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.auto_switch_setting, container, false);
        getActivity().setTitle(R.string.auto_switch_title);
        mAutoSwitch = (Switch) root.findViewById(R.id.auto_switch_switch);
        root.findViewById(R.id.auto_switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle changes the checked state and so fires the listener set in onResume.
                mAutoSwitch.toggle();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each resume, so the saved value goes to the watch that is current at that time.
        final String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        String value = HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, PREF_FILE,
                GlobalConst.HM_AUTO_SWITCH_KEY);
        // The listener is removed while loading so that setting the stored value does not write it
        // straight back.
        mAutoSwitch.setOnCheckedChangeListener(null);
        // parseBoolean gives false for anything but "true" in any letter case, including a missing
        // value.
        mAutoSwitch.setChecked(Boolean.parseBoolean(value));
        mAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "auto switch " + isChecked);
                // The value is stored as the text "true" or "false".
                HostManagerInterface.getInstance().setPreferenceWithFilename(deviceId, PREF_FILE,
                        GlobalConst.HM_AUTO_SWITCH_KEY, String.valueOf(isChecked));
            }
        });
    }
}
