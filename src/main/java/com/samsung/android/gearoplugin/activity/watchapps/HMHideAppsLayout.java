/*
 * Builds a multi-choice list from the apps passed in the launching intent and pre-checks each row
 * from that app's current hide state. On Done it copies the check marks back into the same
 * MyAppsSetup objects, sends the whole list to the host manager and finishes. Row i always shows
 * mApps.get(i), and save relies on that shared index to map checks back to apps.
 */
package com.samsung.android.gearoplugin.activity.watchapps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * "Hide apps": the watch apps of the "watch_app_hide_list" extra with a check for each hidden one.
 * Done stores the hide state of every app in the watch's app setup, and the watch follows it.
 */
public class HMHideAppsLayout extends BaseFragment {
    private static final String TAG = HMHideAppsLayout.class.getSimpleName();

    /**
     * Filled in onCreateView; save changes these objects in place before sending them.
     */
    private ArrayList<MyAppsSetup> mApps;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.watch_apps_check_list, container, false);
        getActivity().setTitle(R.string.watch_apps_hide_title);
        mApps = getActivity().getIntent().getParcelableArrayListExtra("watch_app_hide_list");
        // A missing extra becomes an empty list, so the screen shows no rows and Done sends an
        // empty list.
        if (mApps == null) {
            mApps = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (MyAppsSetup app : mApps) {
            names.add(app.getName());
        }
        mListView = (ListView) root.findViewById(R.id.watch_apps_check_listview);
        // In multiple-choice mode the ListView keeps the check state itself, and save reads it
        // back with isItemChecked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // Must run after setAdapter, because setting an adapter clears the list's checked states.
        // Example: hide states false, true, false check only row 1.
        for (int i = 0; i < mApps.size(); i++) {
            mListView.setItemChecked(i, mApps.get(i).getHideState());
        }
        Button done = (Button) root.findViewById(R.id.watch_apps_check_button);
        done.setText(R.string.watch_apps_hide_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens only on Done; leaving the screen any other way sends nothing.
                save();
                getActivity().finish();
            }
        });
        return root;
    }

    private void save() {
        for (int i = 0; i < mApps.size(); i++) {
            // Every app is written, checked or not, so unchecking a row un-hides that app.
            mApps.get(i).setHideState(mListView.isItemChecked(i));
        }
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        Log.d(TAG, "save hide state of " + mApps.size() + " apps");
        // The full list goes out in one call, not only the apps whose state changed.
        HostManagerInterface.getInstance().setMyAppsSetup(deviceId, mApps);
    }
}
