package com.samsung.android.gearoplugin.activity.connection;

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
 * "Connections": the remote connection of the watch, which keeps it in touch with the phone over
 * Wi-Fi or mobile networks when Bluetooth is out of reach. The switch shows the watch's setting
 * and a change is sent through the host manager. The screen stays open while the watch
 * disconnects, since it is where the connection is set up.
 */
public class ConnectionsGroupActivity extends BaseFragment {
    private static final String TAG = ConnectionsGroupActivity.class.getSimpleName();

    private Switch mRemoteConnectionSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.connections_group, container, false);
        getActivity().setTitle(R.string.connections_title);
        mRemoteConnectionSwitch = (Switch) root.findViewById(R.id.remote_connection_switch);
        root.findViewById(R.id.remote_connection_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoteConnectionSwitch.toggle();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        mRemoteConnectionSwitch.setOnCheckedChangeListener(null);
        mRemoteConnectionSwitch.setChecked(HostManagerInterface.getInstance().getThreeGSettingValue(deviceId));
        mRemoteConnectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "remote connection " + isChecked);
                HostManagerInterface.getInstance().request3GConnectionSetting(isChecked);
            }
        });
    }
}
