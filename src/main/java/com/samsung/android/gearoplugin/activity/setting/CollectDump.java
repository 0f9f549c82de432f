/*
 * Shows a single button that asks the host manager to gather logs for the watch currently
 * connected, then confirms with a short toast.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Hidden diagnostics screen (five quick taps in About): "Collect dump" asks the watch for its
 * logs, which the host manager gathers with the phone's.
 */
public class CollectDump extends BaseFragment {
    private static final String TAG = CollectDump.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.collect_dump, container, false);
        getActivity().setTitle(R.string.collect_dump_title);
        // The button only issues the request; nothing on this screen follows its progress.
        root.findViewById(R.id.collect_dump_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at each tap rather than once, so the request goes to whichever watch
                // is current at that moment.
                String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
                Log.d(TAG, "collect dump of " + deviceId);
                HostManagerInterface.getInstance().registerGearLogs(deviceId);
                // Shown right after the request is made, without waiting for any result.
                Toast.makeText(getActivity(), R.string.collect_dump_started, Toast.LENGTH_SHORT).show();
            }
        });
        return root;
    }
}
