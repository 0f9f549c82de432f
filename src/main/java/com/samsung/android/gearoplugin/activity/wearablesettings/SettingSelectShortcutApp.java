/*
 * Shows a list of watch apps from which the user picks a shortcut app. Each onStart fetches the
 * app list for the current device from the HostManagerInterface singleton and closes the host
 * activity if that fails. It then sorts the list alphabetically, drops non-displayable entries,
 * and reads the current choice, title and location from the host activity's intent to build the
 * adapter. The adapter handles the pick and returns the result, so this fragment only prepares the
 * data and the action bar.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SettingSelectShortcutApp extends BaseFragment {
    private static final String PACKAGE_NAME_NOTIFICATIONS = "com.samsung.wnotification2";
    private static final String TAG = SettingSelectShortcutApp.class.getSimpleName();

    private String mActionBarTitle;
    /**
     * Row index to scroll to when the list is shown; -1 means no scroll.
     */
    private int mChoosePosition = -1;
    private String mCurrentShortcutAppClassName;
    private String mLocation;
    /**
     * Also handed to the adapter as its backing list, so the sorting and filtering done here are
     * exactly what the rows show.
     */
    private ArrayList<MyAppsSetup> mMyAppsSetupList = null;
    private SettingSelectShortcutAppAdapter mSettingSelectShortcutAppAdapter;
    private ListView mSettingSelectShortcutAppListView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_select_shorcut_app, container, false);
    }

    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");
        HostManagerInterface hostManagerInterface = HostManagerInterface.getInstance();
        // Without the interface there is nothing to list, so the whole host activity is closed
        // rather than showing an empty screen.
        if (hostManagerInterface == null) {
            getActivity().finish();
            return;
        }
        String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        this.mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceId);
        if (this.mMyAppsSetupList == null) {
            getActivity().finish();
            return;
        }
        // An empty result gets one more fetch; that retry may return null, which is why the next
        // two steps check for null again.
        if (this.mMyAppsSetupList.size() < 1) {
            Log.e(TAG, "mMyAppsSetupList size is " + this.mMyAppsSetupList.size());
            this.mMyAppsSetupList = hostManagerInterface.getMyAppsSetup(deviceId);
        }
        if (this.mMyAppsSetupList != null) {
            Collections.sort(this.mMyAppsSetupList, HostManagerUtils.sortMyAppsSetupListIntoAlphabetComparator);
        }
        if (this.mMyAppsSetupList != null) {
            Iterator it = this.mMyAppsSetupList.iterator();
            // Every non-displayable entry is removed. Removal goes through the iterator, so the
            // loop can keep calling next() without a ConcurrentModificationException.
            while (it.hasNext()) {
                MyAppsSetup myApp = (MyAppsSetup) it.next();
                if (myApp.isNotDisplayable()) {
                    it.remove();
                }
            }
        }
        // Any of these three extras may be absent, leaving its field null; with a null current
        // class name the adapter checks no row.
        Intent receivedIntent = getActivity().getIntent();
        this.mCurrentShortcutAppClassName = receivedIntent.getStringExtra("currentShortcutAppClassName");
        this.mActionBarTitle = receivedIntent.getStringExtra("actionBarTitle");
        this.mLocation = receivedIntent.getStringExtra("location");
        Log.d(TAG, "mCurrentShortcutAppClassName : " + this.mCurrentShortcutAppClassName + " / mActionBarTitle : " + this.mActionBarTitle + " / mLocation : " + this.mLocation);
        this.mSettingSelectShortcutAppAdapter = new SettingSelectShortcutAppAdapter(getActivity(), R.layout.item_icon_text_radiobox, this.mMyAppsSetupList, this.mCurrentShortcutAppClassName, this.mLocation);
        this.mSettingSelectShortcutAppListView = (ListView) getActivity().findViewById(R.id.setting_select_shortcut_app_listview);
        // onStart runs again each time the fragment returns, so a freshly fetched list and a new
        // adapter replace the previous ones here.
        this.mSettingSelectShortcutAppListView.setAdapter(this.mSettingSelectShortcutAppAdapter);
        this.mSettingSelectShortcutAppListView.setItemsCanFocus(true);
        if (!(this.mSettingSelectShortcutAppAdapter == null || this.mChoosePosition == -1)) {
            this.mSettingSelectShortcutAppListView.setSelectionFromTop(this.mChoosePosition, 0);
        }
        customizeActionBar();
    }

    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears action bar buttons left by other screens and shows the title passed in the intent,
     * which may be null.
     */
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(mActionBarTitle);
    }
}
