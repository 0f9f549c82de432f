/*
 * Builds the screen where the user picks which phone settings sync to the watch: a Do Not Disturb
 * sync switch and a Wi-Fi profile sync switch. onCreateView inflates the layout. onStart then
 * looks up both rows, loads their saved states, chooses which rows and summary texts to show, and
 * wires the click and switch listeners. The Do Not Disturb state is read only while the host
 * manager service is available; otherwise connectHostManager queues a callback that loads it once
 * connected. Changes are saved as per-device preferences keyed by the current device ID and, when
 * turned on, are sent on to the watch.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.HMRootActivity;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSyncPhoneSettingFragment extends BaseFragment implements ActionBarHelper.ActionBarListener {

    private static final String TAG = HMSyncPhoneSettingFragment.class.getSimpleName();

    /**
     * Row with two actions: clicking the row opens the Do Not Disturb detail screen, and its
     * switch turns the sync on or off. It is hidden when isSupportSyncDoNotDisturb returns false.
     */
    private SettingDoubleTextWithSwitchItem mSyncDoNotDisturb;
    /**
     * Clicking anywhere on this row toggles it. Its checked state mirrors the
     * sync_wifi_profiles_available preference.
     */
    private SettingDoubleTextWithSwitchItem mSyncWifiProfilesLayout;

    private View mRootView;

    private HostManagerInterface mHostManagerInterface = HostManagerInterface.getInstance();

    /**
     * Filled in onStart and read by the listeners, the connect callback and
     * isSupportSyncDoNotDisturb, so all of them rely on onStart having run first.
     */
    private String mDeviceId;
    /**
     * Reassigned in onStart, once the fragment is attached to its activity.
     */
    private Context mContext = getActivity();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.sync_phone_settings, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        mContext = getActivity();
        // Both rows are looked up through the activity rather than mRootView, so they must already
        // be in the activity's view hierarchy by onStart.
        mSyncDoNotDisturb = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.sync_do_not_disturb);
        mSyncWifiProfilesLayout = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.syncWifiProfilesLinear);
        boolean isWifiSync;
        String isWifiSyncStr = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(mContext), "sync_wifi_profiles_available");
        // Defaults to enabled, and a missing or empty preference keeps it that way. Otherwise the
        // text is parsed: "true" in any letter case gives true, and any other text gives false.
        isWifiSync = true;
        if (isWifiSyncStr != null && !isWifiSyncStr.isEmpty()) {
            isWifiSync = Boolean.valueOf(isWifiSyncStr);
        }
        mSyncWifiProfilesLayout.setChecked(isWifiSync);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // show or hide sync do not disturb sub menu
        if (!isSupportSyncDoNotDisturb()) {
            mSyncDoNotDisturb.setVisibility(View.GONE);
            getActivity().findViewById(R.id.sync_do_not_disturb_divider).setVisibility(View.GONE);
            // The Wi-Fi row is restyled with rounded corners because the row above it is now
            // hidden.
            mSyncWifiProfilesLayout.setBackgroundWithRoundedCorner(3);
        }

        // check sync do not disturb
        BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
        // The stored Do Not Disturb value, which defaults to true, is read only while the service
        // is available. If it is not, connectHostManager defers the read to its connection
        // callback.
        if (null != baseHostManagerInterface && baseHostManagerInterface.IsAvailable()) {
            mSyncDoNotDisturb.setChecked(HostManagerInterface.getInstance().getHMPrefBoolean(mDeviceId, "sync_do_not_disturb_value", true));
        } else {
            connectHostManager();
        }

        mSyncDoNotDisturb.setSwitchClickable(true);
        mSyncDoNotDisturb.setSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
                if (null != baseHostManagerInterface && baseHostManagerInterface.IsAvailable()) {
                    HostManagerInterface.getInstance().PMlogging(TAG, "Sync Do Not Disturb : " + isChecked);
                    // Stores the new choice for this device before any sync request goes out.
                    // Turning it on sends request 25 with "fullsync"; turning it off sends request
                    // 26 with "syncdndoff".
                    HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference", "sync_do_not_disturb_value", isChecked);
                    if (isChecked) {
                        HostManagerInterface.getInstance().settingSync(25, null, null, "fullsync");
                    } else {
                        HostManagerInterface.getInstance().settingSync(26, null, null, "syncdndoff");

                        AdvancedFeatures advancedFeatures = HostManagerInterface.getInstance().getAdvancedFeatures();
                        // lastModified is written only when both the features object and its DnD
                        // timestamp exist; otherwise the earlier stored value stays.
                        if (advancedFeatures != null && advancedFeatures.getDnDLastModified() != null) {
                            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_hm_shared_preference", "lastModified", advancedFeatures.getDnDLastModified());
                        }
                    }
                } else {
                    // When the service is unavailable the toggle is not saved. The switch shows
                    // the new state until the connection callback reloads the stored value into
                    // it.
                    com.samsung.android.gearoplugin.util.Log.d(TAG, "Hostmanager is null");
                    connectHostManager();
                }
            }
        });

        mSyncDoNotDisturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row body, as opposed to its switch, opens the Do Not Disturb detail
                // screen.
                Navigator.startSecondLvlFragment(getActivity(), HMSyncDnDFragment.class);
            }
        });

        // set sync do not disturb page settings
        mSyncDoNotDisturb.setSubText(R.string.sync_don_not_disturb_subtext);
        mSyncDoNotDisturb.setDividerVisibility(View.VISIBLE);

        // set sync wifi profiles summary string
        if (!Utilities.isSupportFeatureWearable(mDeviceId, "voicecall")) {
        }

        boolean isChinaModel = Utilities.isChinaModel();
        boolean isWifiProfileSyncSupported = false;
        // Counts as supported on Samsung phones, except China models below Android M. For example,
        // a Samsung China model on API 22 gets false and so shows the China non-Samsung summary.
        if (HostManagerUtils.isSamsungDevice() && (!isChinaModel || (isChinaModel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))) {
            isWifiProfileSyncSupported = true;
        }
        if (isChinaModel) {
            mSyncWifiProfilesLayout.setText(R.string.sync_wifi_profiles_title_chn);
            mSyncWifiProfilesLayout.setSubText(isWifiProfileSyncSupported ? R.string.sync_wifi_profiles_subtext_chn : R.string.sync_wifi_profiles_subtext_chn_nonsamsung);
        } else {
            mSyncWifiProfilesLayout.setSubText(isWifiProfileSyncSupported ? R.string.sync_wifi_profiles_subtext : R.string.sync_wifi_profiles_subtext_nonsamsung);
        }

        mSyncWifiProfilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row keeps no separate state: the new value is the inverse of what the switch
                // shows now.
                boolean isChecked = !mSyncWifiProfilesLayout.isChecked();
                mSyncWifiProfilesLayout.setChecked(isChecked);

                String btAddress = HostManagerUtils.getCurrentDeviceID(mContext);
                if (mHostManagerInterface != null) {
                    // The preference is updated on every toggle, but the Wi-Fi AP data message is
                    // sent to the watch only when turning on.
                    mHostManagerInterface.updatePreference(btAddress, "sync_wifi_profiles_available", String.valueOf(isChecked));
                    if (isChecked) {
                        mHostManagerInterface.sendJSONDataFromApp(btAddress, GlobalConst.JSON_MESSAGE_SYNC_WIFI_AP_DATA_FROM_APPSIDE, "true");
                    }
                    // Logs event G011 with the direction of the change. isChecked is the new
                    // state, so true gives off_to_on.
                    LoggerUtil.insertLog(mContext, "G011", isChecked ? "off_to_on" : "on_to_off");
                }
            }
        });

        // The action bar helper may be absent, so the title is also set directly on the activity.
        if (mActionBarHelper != null) {
            mActionBarHelper.setActionBarTitle(getString(R.string.setting_sync_phone_settings_new));
            mActionBarHelper.setActionBarListener(this);
        }
        getActivity().setTitle(getString(R.string.setting_sync_phone_settings_new));
    }

    protected void connectHostManager() {
        com.samsung.android.gearoplugin.util.Log.d(TAG, "gearoplugin " + "connectHostManager");
        // Queues a callback to run when the host manager connects; init below then starts the
        // connection.
        HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                com.samsung.android.gearoplugin.util.Log.d(TAG, "gearoplugin " + "onConnected!");
                boolean isChecked = false;
                if (mSyncDoNotDisturb != null) {
                    // Reloads the stored value into the switch, defaulting to true, and takes it
                    // as the value to write back.
                    mSyncDoNotDisturb.setChecked(HostManagerInterface.getInstance().getHMPrefBoolean(mDeviceId, "sync_do_not_disturb_value", true));
                    isChecked = mSyncDoNotDisturb.isChecked();
                }
                // Writes the value to the bnr_hm_shared_preference file. If the row view is null,
                // false is written.
                HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(mDeviceId, "bnr_hm_shared_preference", "sync_do_not_disturb_value", isChecked);
            }
        }, 0);
        HostManagerInterface.getInstance().init(getActivity());
    }

    public boolean isSupportSyncDoNotDisturb() {
        // All three conditions must hold: a Samsung phone, Android P or later, and the watch
        // reporting support.dnd.sync for mDeviceId. onStart sets mDeviceId just before calling
        // this.
        if (HostManagerUtils.isSamsungDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Utilities.isSupportFeatureWearable(mDeviceId, "support.dnd.sync")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void closeScreen() {
        // Asks ActivityStackManager to finish its tracked activities, passing HMRootActivity's
        // simple name, then finishes the activity that hosts this fragment.
        ActivityStackManager.getInstance().finishAllActivity(HMRootActivity.class.getSimpleName());
        getActivity().finish();
    }
}
