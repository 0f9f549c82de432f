/*
 * Builds one multi-choice list from two intent extras, apps first and fonts after, with two
 * parallel lists beside it holding each row's package name and uninstall type. Pressing Uninstall
 * walks the rows in order. For every checked row it calls uninstallApp for the current watch with
 * that row's package and type, then it finishes the activity.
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
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * "Uninstall": the removable watch apps ("watch_app_uninstall_list") and downloaded fonts
 * ("font_app_uninstall_list"), each with a check; Uninstall asks the host manager to remove the
 * checked ones from the watch (app type 3, font type 4).
 */
public class HMWatchAppsUninstall extends BaseFragment {
    private static final String TAG = HMWatchAppsUninstall.class.getSimpleName();
    /**
     * The type passed to uninstallApp for rows from the app extra; FROM_FONT is passed for rows
     * from the font extra.
     */
    private static final int FROM_WATCH_APP = 3;
    private static final int FROM_FONT = 4;

    /**
     * mPackages, mTypes and the adapter's names grow together, so index i in each describes row i.
     */
    private final ArrayList<String> mPackages = new ArrayList<>();
    private final ArrayList<Integer> mTypes = new ArrayList<>();
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.watch_apps_check_list, container, false);
        getActivity().setTitle(R.string.watch_apps_uninstall_title);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<MyAppsSetup> apps = getActivity().getIntent().getParcelableArrayListExtra("watch_app_uninstall_list");
        // A missing extra adds no rows; the font extra is still read.
        if (apps != null) {
            for (MyAppsSetup app : apps) {
                names.add(app.getName());
                mPackages.add(app.getPackageName());
                mTypes.add(FROM_WATCH_APP);
            }
        }
        // Fonts are appended after all apps. Example: two apps and one font give types 3, 3 and 4
        // at rows 0 to 2.
        ArrayList<FontsSetup> fonts = getActivity().getIntent().getParcelableArrayListExtra("font_app_uninstall_list");
        if (fonts != null) {
            for (FontsSetup font : fonts) {
                names.add(font.getName());
                mPackages.add(font.getPackageName());
                mTypes.add(FROM_FONT);
            }
        }
        mListView = (ListView) root.findViewById(R.id.watch_apps_check_listview);
        // The ListView holds the check state, and uninstallChecked reads it back by position.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        Button uninstall = (Button) root.findViewById(R.id.watch_apps_check_button);
        uninstall.setText(R.string.watch_apps_uninstall_button);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are sent before finish; with nothing checked, no request is made and
                // the screen still closes.
                uninstallChecked();
                getActivity().finish();
            }
        });
        return root;
    }

    private void uninstallChecked() {
        // The device id is read once and used for every request.
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        for (int i = 0; i < mPackages.size(); i++) {
            // The loop bound equals the number of rows, so every row is examined.
            if (mListView.isItemChecked(i)) {
                Log.d(TAG, "uninstall " + mPackages.get(i));
                // One request per checked row, in list order.
                HostManagerInterface.getInstance().uninstallApp(deviceId, mPackages.get(i), mTypes.get(i));
            }
        }
    }
}
